/*
 * Buffers byte records in a QueueFile kept in a working file, then on writeText copies that whole
 * file into a named file under an output directory and starts an empty queue. Output files stay in
 * that directory until callers list them with getFiles or getPendingFiles and remove them with
 * deleteFiles. openOutput supplies the output stream, so subclasses can change the written format.
 */
package app.payment;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * {@link java.io.File} 佇列實作
 */
public class FileQueue implements LocalFileStore {

    private final File baseDir;
    private final String dirName;
    private final File workingFile;
    private QueueFile queueFile;
    private final Context context;

    private File outputDir;

    /**
     * The output directory is created when absent; the mkdirs result is not checked.
     */
    public FileQueue(Context context, File baseDir, String queueName, String dirName) throws IOException {
        this.context = context;
        this.baseDir = baseDir;
        this.dirName = dirName;

        workingFile = new File(this.baseDir, queueName);
        queueFile = new QueueFile(workingFile);

        outputDir = new File(this.baseDir, this.dirName);
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }
    }

    @Override
    public final void writeBytes(byte[] data) throws IOException {
        queueFile.add(data, data.length);
    }

    @Override
    public final int getCount() {
        return queueFile.dataLength();
    }

    /**
     * The queue is closed first so the copy reads the working file as written. A new QueueFile is
     * then opened on the same path whether or not the copy worked, so after a failure the old
     * records are still in the working file.
     */
    @Override
    public final void writeText(String name) throws IOException {
        // queue輸出成一個檔案
        queueFile.close();

        File src = workingFile;
        File dest = new File(outputDir, name);

        FileInputStream is = null;
        OutputStream os = null;
        boolean copied = false;
        try {
            is = new FileInputStream(src);
            os = openOutput(dest); // 轉給指定輸出設備
            IoUtils.copy(is, os, new byte[1024]);
            // Closing writes the rest of the output, so a failing close is an incomplete copy.
            os.close();
            copied = true;
        } finally {
            IoUtils.closeQuietly(is);
            IoUtils.closeQuietly(os);
            // The working file is deleted only after a complete copy; a partial copy is removed.
            if (copied) {
                src.delete();
            } else {
                dest.delete();
            }

            // queue輸出後就清空
            queueFile = new QueueFile(workingFile);
        }
    }

    /**
     * Override point for the output format; this version writes the queued bytes unchanged.
     */
    public OutputStream openOutput(File dest) throws IOException {
        return new FileOutputStream(dest);
    }

    @Override
    public final List<File> getFiles() {
        // The loop stops after the first entry, so the list holds at most one file: the first that
        // listFiles returns, in no set order.
        List<File> files = new ArrayList<File>();
        for (File f : outputDir.listFiles()) {
            files.add(f);
            if (files.size() > 0) {
                break;
            }
        }
        return files;
    }

    @Override
    public final void deleteFiles(List<File> files) {
        for (File f : files) {
            (new Object[1])[0] = f.getName();
            IoUtils.notifyChanged(context);
            f.delete();
        }
    }

    @Override
    public final List<File> getPendingFiles() {
        return Arrays.asList(outputDir.listFiles());
    }

    @Override
    public final void clearAll() {
        // A failing close is ignored so that the working file is deleted either way.
        try {
            queueFile.close();
        } catch (IOException ignored) {

        }
        workingFile.delete();
    }

    @Override
    public final boolean isEnabled() {
        return this.queueFile.isEmpty();
    }

    @Override
    public final boolean checkLimit(int size, int byteCapacity) {
        // Worked case: with dataLength 100, size 20 and byteCapacity 124, 100 + 4 + 20 = 124 fits
        // and returns true; with byteCapacity 123 it returns false.
        if ((queueFile.dataLength() + 4) + size <= byteCapacity) {
            return true;
        }
        return false;
    }
}
