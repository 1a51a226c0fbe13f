/*
 * Streams a file or folder as a ZIP archive into the response body: writeTo wraps the output
 * stream, lets the handler add entries recursively, then closes the archive so its central
 * directory is written.
 */
package com.branelia.wallsync.server;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipOutputStream;

import org.apache.http.entity.ContentProducer;

final class ZipContentProducer implements ContentProducer
{

    final ZipFolderHandler handler;
    private final File file;

    ZipContentProducer(ZipFolderHandler handler, File file)
    {
        this.handler = handler;
        this.file = file;
    }

    public final void writeTo(OutputStream out) throws IOException
    {
        ZipOutputStream zos = new ZipOutputStream(out);
        // Entries are named from the folder's own name.
        handler.addToZip(zos, this.file, file.getName());
        try {
            zos.close();
        } catch (IOException e) {
            // an error while closing the archive reaches the connection, so the client sees it fail
            throw e;
        }
    }
}
