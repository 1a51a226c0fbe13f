/*
 * Answers a request for a folder with a ZIP download: handle maps the URI to a folder under the
 * root directory, gives 404 for paths that leave it or do not exist, and attaches an entity whose
 * producer calls back into addToZip, so the archive is built only when the body is written.
 */
package com.branelia.wallsync.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

public final class ZipFolderHandler implements HttpRequestHandler
{

    private String rootDir;

    public ZipFolderHandler(String rootDir)
    {
        this.rootDir = rootDir;
    }

    /**
     * Canonical paths resolve '..' and links before the prefix test; the added separator keeps a
     * sibling such as root2 from matching root. Any IOException counts as outside.
     */
    private static boolean isInside(File base, File file)
    {
        try
        {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return filePath.equals(basePath) || filePath.startsWith(prefix);
        } catch (IOException e)
        {
            return false;
        }
    }

    final void addToZip(ZipOutputStream zos, File inFile, String path) throws IOException
    {
        if(inFile.isDirectory())
        {
            File files[] = inFile.listFiles();
            // Each folder gets its own entry ending in '/', so empty folders still appear in the
            // archive.
            ZipEntry entry = new ZipEntry((new StringBuilder(String.valueOf(path))).append("/").toString());
            zos.putNextEntry(entry);

            // Children are named path/child, e.g. 'music' and 'a.mp3' give 'music/a.mp3'; an empty
            // path adds no leading slash.
            path = path.length() != 0 ? (new StringBuilder(String.valueOf(path))).append("/").toString() : "";
            if(files != null && files.length > 0)
            {
                int count = files.length;
                for(int k = 0; k < count; k++)
                {
                    File file = files[k];
                    addToZip(zos, file, (new StringBuilder(String.valueOf(path))).append(file.getName()).toString());
                }

            }
        } else
        {
            ZipEntry entry = new ZipEntry(path);
            zos.putNextEntry(entry);
            FileInputStream in = new FileInputStream(inFile);
            // Copies in 1 MiB chunks, flushing after each so compressed data is pushed on to the
            // response stream as the file is read.
            byte buffer[] = new byte[0x100000];
            int len;
            try
            {
                while((len = in.read(buffer)) != -1)
                {
                    zos.write(buffer, 0, len);
                    zos.flush();
                }
            } finally
            {
                in.close();
            }
        }
    }

    public final void handle(HttpRequest request, HttpResponse response, HttpContext context)
    {
        String path = request.getRequestLine().getUri();
        // Drops the last five characters of the URI before using it as a path under the root.
        path = path.substring(0, path.length() - 5);
        File folder = new File(rootDir, path);
        if(!isInside(new File(rootDir, "/"), folder) || !folder.exists())
        {
            response.setStatusCode(404);
            return;
        }
        // The producer runs later, when the entity is written, so a file inside the folder that
        // cannot be opened fails during the transfer, not here.
        ContentProducer producer = new ZipContentProducer(this, folder);
        HttpEntity entity = new EntityTemplate(producer);
        response.setStatusCode(200);
        response.setHeader("Content-Type", "application/octet-stream");
        response.addHeader("Content-Disposition", (new StringBuilder("attachment;filename=")).append(folder.getName()).append(".zip").toString());
        response.addHeader("Location", path);
        response.setEntity(entity);
    }
}
