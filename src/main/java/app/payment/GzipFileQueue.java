/*
 * Same queue-and-flush behaviour as FileQueue, except that each flushed output file is
 * gzip-compressed.
 */
package app.payment;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

public final class GzipFileQueue extends FileQueue {
    public GzipFileQueue(Context context, File baseDir, String queueName, String dirName) throws IOException {
        super(context, baseDir, queueName, dirName);
    }

    @Override
    public final OutputStream openOutput(File dest) throws IOException {
        // Closing this stream in writeText writes the gzip trailer, which is why that close counts
        // toward a complete copy.
        return new GZIPOutputStream(new FileOutputStream(dest));
    }

}
