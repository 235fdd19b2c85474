/*
 * A node in a circular doubly linked list of byte buffers, whose readable bytes are data[pos,
 * limit). owner allows appending into data; shared marks an array that another segment also reads.
 */
package app.payment;

final class Segment {
    final byte[] data;
    int pos;
    int limit;
    boolean shared;
    boolean owner;
    Segment prev;
    Segment next;

    Segment() {
        this.data = new byte[8192];
        this.owner = true;
        this.shared = false;
    }

    Segment(Segment toShare) {
        this(toShare.data, toShare.pos, toShare.limit);
        // Copies the range and marks the source shared, because both segments now read one array.
        toShare.shared = true;
    }

    Segment(byte[] data, int pos, int limit) {
        this.data = data;
        this.pos = pos;
        this.limit = limit;
        this.owner = false;
        this.shared = true;
    }

    public final Segment pop() {
        // next equals this only when this node is alone in the list, so null is returned then.
        // Either way the node is unlinked.
        Segment result = next != this ? next : null;
        prev.next = next;
        next.prev = prev;
        next = null;
        prev = null;
        return result;
    }

    public final void writeTo(Segment sink, int byteCount) {
        if (!sink.owner) {
            throw new IllegalArgumentException();
        } else {
            // If the bytes do not fit after limit, the readable bytes are moved to the front of
            // the array. For example, with pos 100, limit 8000 and byteCount 200: 8200 exceeds
            // 8192 but 8100 fits, so 7900 bytes move to 0, and the new bytes land at 7900 through
            // 8099.
            if (sink.limit + byteCount > 8192) {
                // Compaction rewrites the array in place, which is refused when another segment
                // shares it.
                if (sink.shared) {
                    throw new IllegalArgumentException();
                }

                if (sink.limit + byteCount - sink.pos > 8192) {
                    throw new IllegalArgumentException();
                }

                System.arraycopy(sink.data, sink.pos, sink.data, 0, sink.limit - sink.pos);
                sink.limit -= sink.pos;
                sink.pos = 0;
            }

            System.arraycopy(data, pos, sink.data, sink.limit, byteCount);
            sink.limit += byteCount;
            pos += byteCount;
        }
    }

}
