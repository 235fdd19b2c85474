/*
 * Wraps another InputStream so that read and skip never throw. An IOException is stored in the
 * public exception field, and the call returns -1 or 0 as if the stream had ended. Callers must
 * check exception to tell a real end of data from a failure. Instances are reused through a static
 * queue guarded by synchronizing on it: obtain takes or creates one and sets its target, and
 * release clears it and puts it back.
 */
package app.payment;

import java.io.IOException;
import java.io.InputStream;
import java.util.Queue;

public final class PooledInputStream extends InputStream {
    private static final Queue<PooledInputStream> pool = ImageCacheCleaner.createQueue(0);
    public IOException exception;
    private InputStream wrapped;

    /** Takes a stream from the pool, or creates one, wrapping the given stream. */
    public static PooledInputStream obtain(InputStream inputStream) {
        PooledInputStream pooledInputStream;
        synchronized (pool) {
            // Polling under the lock lets several threads obtain streams at once without taking
            // the same pooled instance.
            pooledInputStream = pool.poll();
        }
        if (pooledInputStream == null) {
            pooledInputStream = new PooledInputStream();
        }
        // The previous exception was already cleared by release, so a reused instance starts
        // clean.
        pooledInputStream.wrapped = inputStream;
        return pooledInputStream;
    }

    PooledInputStream() {
    }

    @Override
    public final int available() throws IOException {
        return this.wrapped.available();
    }

    @Override
    public final void close() throws IOException {
        this.wrapped.close();
    }

    @Override
    public final void mark(int readLimit) {
        this.wrapped.mark(readLimit);
    }

    @Override
    public final boolean markSupported() {
        return this.wrapped.markSupported();
    }

    @Override
    public final int read() {
        try {
            return this.wrapped.read();
        } catch (IOException e) {
            this.exception = e;
            // Returning -1 makes the failure look like end of stream, and the cause is kept in
            // exception.
            return -1;
        }
    }

    @Override
    public final int read(byte[] buffer) {
        try {
            return this.wrapped.read(buffer);
        } catch (IOException e) {
            this.exception = e;
            return -1;
        }
    }

    @Override
    public final int read(byte[] buffer, int byteOffset, int byteCount) {
        try {
            return this.wrapped.read(buffer, byteOffset, byteCount);
        } catch (IOException e) {
            this.exception = e;
            return -1;
        }
    }

    @Override
    public final synchronized void reset() throws IOException {
        this.wrapped.reset();
    }

    @Override
    public final long skip(long byteCount) {
        try {
            return this.wrapped.skip(byteCount);
        } catch (IOException e) {
            this.exception = e;
            // Reports zero bytes skipped on failure, with the cause kept in exception.
            return 0;
        }
    }

    /** Clears this stream and returns it to the pool. */
    public final void release() {
        // After release, wrapped is null, so any further call on this instance throws
        // NullPointerException until obtain hands it out again. close does not return the stream
        // to the pool; only this method does.
        this.wrapped = null;
        this.exception = null;
        synchronized (pool) {
            pool.offer(this);
        }
    }
}
