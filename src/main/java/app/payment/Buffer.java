package app.payment;

/**
 * Bytes held in a circular list of {@link Segment}s, starting at head; size counts the readable
 * bytes of all segments.
 */
public final class Buffer {
    Segment head;
    long size;
}
