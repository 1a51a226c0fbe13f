/*
 * Sends part of a file as an Apache HttpClient request body, starting at startOffset and ending at
 * length, and records an MD5 of the bytes it sends. getContent and getContentLength describe that
 * slice to the client, and writeTo streams it while updating a digest. When a transfer reaches the
 * end of the file, writeTo writes a "md5Key=hex/" record to md5.txt under AppConfig.crashDir,
 * unless Md5RecordStore.readCacheKeys already lists md5Key there. The digest covers only the bytes
 * sent, so with a nonzero offset it is the hash of the tail, not of the whole file.
 */
package com.branelia.wallsync.files;

import com.branelia.wallsync.net.AppConfig;
import com.branelia.wallsync.net.Md5Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.apache.http.entity.FileEntity;

public final class PartialFileEntity extends FileEntity
{
    /**
     * length is the end position counted from the start of the file (0 or less means no cap),
     * startOffset is the first byte sent, and md5Key names the record kept in md5.txt.
     */
    long          length;
    long          startOffset;
    private String md5Key;

    public PartialFileEntity(File file, String contentType, long startOffset, long length, String md5Key)
    {
        super(file, contentType);
        this.startOffset = startOffset;
        this.length = length;
        this.md5Key = md5Key;
    }

    @Override
    public final InputStream getContent() throws IOException
    {
        // The parent's stream starts at byte 0, so skipping startOffset lines it up with the bytes
        // that writeTo sends.
        InputStream content = super.getContent();
        content.skip(this.startOffset);
        return content;
    }

    @Override
    public final long getContentLength()
    {
        long fileLength = super.getContentLength();
        // The length is the smaller of length and the file size, minus the offset. A length of 0
        // or less means the whole file. For a 1000-byte file with offset 200: length 600 gives
        // 400, and length 0 gives 800.
        return ((this.length > 0L) && (this.length < fileLength) ? this.length : fileLength) - this.startOffset;
    }

    @Override
    public final void writeTo(OutputStream outStream) throws IOException
    {
        if (outStream == null)
            throw new IllegalArgumentException("Output stream may not be null");
        InputStream in = new FileInputStream(this.file);
        in.skip(this.startOffset);
        try
        {
            MessageDigest md5;
            try
            {
                md5 = MessageDigest.getInstance("Md5");
            }
            catch (NoSuchAlgorithmException e)
            {
                e.printStackTrace();
                md5 = null;
            }

            // Reads come in 64 KiB chunks, and each read asks for no more than the remaining
            // count, so the last chunk never runs past the content length.
            byte[] buffer = new byte[65536];
            // Only the declared content length is sent, however long the file is past it.
            long remaining = getContentLength();
            // md5.txt holds "key=hex/" records of already hashed uploads
            File md5File = new File(AppConfig.crashDir + "md5.txt");
            List allKeys = Md5RecordStore.readCacheKeys(md5File);
            int count;
            // length() is 0 both for a missing file and for an empty one; both cases take the last
            // branch, which creates or overwrites md5.txt instead of appending to it.
            if (md5File.length() > 0L)
            {
                // A key that is already recorded is sent without hashing, and no record is added.
                if (allKeys.contains(this.md5Key))
                {
                    while (remaining > 0 && (count = in.read(buffer, 0, (int) Math.min(buffer.length, remaining))) != -1)
                    {
                        remaining -= count;
                        outStream.write(buffer, 0, count);
                    }
                }
                else
                {
                    // For a 1000-byte file with offset 200 and length 0, 800 bytes are sent and
                    // the next read hits the end, so a record is written. With length 600, only
                    // 400 bytes are sent, the next read still finds data, and nothing is recorded.
                    while (remaining > 0 && (count = in.read(buffer, 0, (int) Math.min(buffer.length, remaining))) != -1)
                    {
                        remaining -= count;
                        md5.update(buffer, 0, count);
                        outStream.write(buffer, 0, count);
                    }
                    // Read returns -1 here only when the loop sent the file up to its end, so the
                    // record is written only once the remainder has been sent.
                    if (in.read(buffer) == -1)
                    {
                        String hex = Md5Util.toHex(md5.digest());
                        FileOutputStream recordStream = new FileOutputStream(md5File, true);
                        recordStream.write((this.md5Key + "=" + hex + "/").getBytes());
                        recordStream.flush();
                        recordStream.close();
                    }
                }
            }
            else
            {
                while (remaining > 0 && (count = in.read(buffer, 0, (int) Math.min(buffer.length, remaining))) != -1)
                {
                    remaining -= count;
                    md5.update(buffer, 0, count);
                    outStream.write(buffer, 0, count);
                }
                if (in.read(buffer) == -1)
                {
                    String hex = Md5Util.toHex(md5.digest());
                    FileOutputStream recordStream = new FileOutputStream(md5File);
                    recordStream.write((this.md5Key + "=" + hex + "/").getBytes());
                    recordStream.flush();
                    recordStream.close();
                }
            }
            outStream.flush();
        }
        finally
        {
            // Both streams are closed here, the caller's outStream included, so nothing can be
            // written to it after writeTo returns.
            in.close();
            outStream.close();
        }
    }
}
