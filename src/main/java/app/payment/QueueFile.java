package app.payment;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A queue of byte records kept in one file: each record is its length (4 bytes) followed by its
 * bytes, appended at the end. Opening an existing file counts the records it holds.
 */
public final class QueueFile implements Closeable {
    private final RandomAccessFile raf;
    private int elementCount;

    public QueueFile(File file) throws IOException {
        this.raf = new RandomAccessFile(file, "rw");
        long position = 0;
        long length = raf.length();
        while (position + 4 <= length) {
            raf.seek(position);
            int size = raf.readInt();
            if (size < 0 || position + 4 + size > length) {
                // A record cut short by a crash is dropped with everything after it.
                raf.setLength(position);
                break;
            }
            position += 4 + size;
            elementCount++;
        }
    }

    /**
     * Appends the first count bytes of data as one record.
     */
    public synchronized void add(byte[] data, int count) throws IOException {
        if (count < 0 || count > data.length) {
            throw new IndexOutOfBoundsException();
        }
        raf.seek(raf.length());
        raf.writeInt(count);
        raf.write(data, 0, count);
        elementCount++;
    }

    /**
     * The bytes the records take in the file, their length headers included.
     */
    public synchronized int dataLength() {
        try {
            return (int) raf.length();
        } catch (IOException e) {
            return 0;
        }
    }

    public synchronized boolean isEmpty() {
        return elementCount == 0;
    }

    @Override
    public synchronized void close() throws IOException {
        raf.close();
    }
}
