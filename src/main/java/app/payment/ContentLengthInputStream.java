package app.payment;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Wraps a response body stream whose length the server announced. Reaching the end of the stream
 * before that many bytes were read throws IOException, so a cut connection is not taken for a
 * complete image. A negative length (unknown) turns the check off.
 */
public final class ContentLengthInputStream extends FilterInputStream {
    private final long contentLength;
    private long readSoFar;

    public ContentLengthInputStream(InputStream in, long contentLength) {
        super(in);
        this.contentLength = contentLength;
    }

    @Override
    public synchronized int available() throws IOException {
        if (contentLength < 0) {
            return super.available();
        }
        return (int) Math.max(contentLength - readSoFar, super.available());
    }

    @Override
    public synchronized int read() throws IOException {
        int value = super.read();
        checkReadSoFarOrThrow(value >= 0 ? 1 : -1);
        return value;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    @Override
    public synchronized int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        return checkReadSoFarOrThrow(super.read(buffer, byteOffset, byteCount));
    }

    private int checkReadSoFarOrThrow(int read) throws IOException {
        if (read >= 0) {
            readSoFar += read;
        } else if (contentLength >= 0 && contentLength - readSoFar > 0) {
            throw new IOException("Failed to read all expected data, expected: " + contentLength
                    + ", but read: " + readSoFar);
        }
        return read;
    }
}
