package app.payment;

/** A collection of unused segments.
 * This pool is a thread-safe static singleton. */
final class SegmentPool {

    /** The maximum number of bytes to pool. */
    private static final long MAX_SIZE = 64 * 1024;

    /** Singly-linked list of segments. */
    private static Segment next;

    /** Total bytes in this pool. */
    private static long byteCount;

    private SegmentPool() {
    }

    /**
     * Every segment counts as 8192 bytes. take subtracts that amount and recycle adds it back.
     */
    static Segment take() {
        synchronized (SegmentPool.class) {
            if (next != null) {
                Segment result = next;
                next = result.next;
                result.next = null;
                byteCount -= 8192L;
                return result;
            }
        }
        return new Segment(); // Pool is empty.
    }

    static void recycle(Segment segment) {
        // Only detached segments may be pooled. One still linked to a neighbour throws.
        if (segment.next != null || segment.prev != null) throw new IllegalArgumentException();
        if (segment.shared) return;

        synchronized (SegmentPool.class) {
            // The cap allows 64 × 1024 / 8192 = 8 segments. A ninth recycle is simply dropped.
            if (byteCount + 8192L > MAX_SIZE) return; // Pool is full.
            byteCount += 8192L;
            segment.next = next;
            // Reset so that a segment handed out by take starts empty.
            segment.pos = segment.limit = 0;
            next = segment;
        }
    }
}
