/*
 * Process-wide pool of 64 KiB byte buffers. getBytes hands out a pooled buffer or a new one, and
 * recycle takes buffers back for reuse. Each access to the shared queue is synchronized on the
 * queue itself.
 */
package app.payment;

import java.util.Queue;

public final class BytePool {
    private static final BytePool INSTANCE = new BytePool();
    private final Queue<byte[]> pool = ImageCacheCleaner.createQueue(0);

    public static BytePool getInstance() {
        return INSTANCE;
    }

    private BytePool() {
    }

    public final byte[] getBytes() {
        byte[] buffer;
        synchronized (this.pool) {
            buffer = this.pool.poll();
        }
        // An empty pool is not an error: a new 65536-byte array is allocated instead.
        return buffer == null ? new byte[65536] : buffer;
    }

    public final boolean recycle(byte[] buffer) {
        // Only buffers of exactly 65536 bytes are taken back, so getBytes never hands out another
        // size.
        if (buffer.length != 65536) {
            return false;
        }
        boolean add = false;
        synchronized (this.pool) {
            // At most 32 buffers are kept. A 33rd is refused and recycle returns false.
            if (this.pool.size() < 32) {
                add = true;
                this.pool.offer(buffer);
            }
        }
        return add;
    }
}
