/*
 * Wraps a byte array as a value. Text forms and digests go through an okio ByteString made on each
 * call, and their results are wrapped again. substring copies a range, equality compares contents,
 * and the hash is kept after it is first worked out. write links the bytes into a Buffer's
 * circular segment list.
 */
package app.payment;

import java.io.Serializable;
import java.util.Arrays;

/**
 * An immutable sequence of bytes. The text forms and digests are computed by okio's ByteString.
 */
public class ByteString implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * The constructor stores the array as given, so later changes the caller makes to it show
     * through.
     */
    final byte[] data;
    /**
     * Zero until first computed.
     */
    transient int hashCode;

    public ByteString(byte[] data) {
        this.data = data;
    }

    private okio.ByteString okio() {
        return okio.ByteString.of(data);
    }

    public String utf8() {
        return okio().utf8();
    }

    public String base64() {
        return okio().base64();
    }

    public String hex() {
        return okio().hex();
    }

    public ByteString toAsciiLowercase() {
        return new ByteString(okio().toAsciiLowercase().toByteArray());
    }

    public ByteString toAsciiUppercase() {
        return new ByteString(okio().toAsciiUppercase().toByteArray());
    }

    public ByteString md5() {
        return new ByteString(okio().md5().toByteArray());
    }

    public ByteString sha256() {
        return new ByteString(okio().sha256().toByteArray());
    }

    public ByteString substring(int beginIndex, int endIndex) {
        // Example: on 5 bytes, (1, 3) gives bytes 1 and 2, while (3, 1) or (0, 6) throw.
        if (beginIndex < 0 || endIndex > data.length || endIndex < beginIndex) {
            throw new IllegalArgumentException("beginIndex=" + beginIndex + " endIndex=" + endIndex);
        }
        // Asking for the whole range returns this same object rather than a copy.
        if (beginIndex == 0 && endIndex == data.length) {
            return this;
        }
        return new ByteString(Arrays.copyOfRange(data, beginIndex, endIndex));
    }

    public byte getByte(int pos) {
        return data[pos];
    }

    public int size() {
        return data.length;
    }

    public byte[] toByteArray() {
        // A clone, so callers cannot change this string's bytes through the returned array.
        return data.clone();
    }

    /**
     * Appends these bytes to the buffer as one segment that shares this string's array.
     */
    void write(Buffer buffer) {
        Segment segment = new Segment(data, 0, data.length);
        // In an empty buffer the one segment is its own prev and next, which closes the circle.
        if (buffer.head == null) {
            segment.prev = segment;
            segment.next = segment;
            buffer.head = segment;
        } else {
            // Otherwise the segment goes between the tail (head.prev) and tail.next, so it becomes
            // the new tail.
            Segment tail = buffer.head.prev;
            segment.prev = tail;
            segment.next = tail.next;
            tail.next.prev = segment;
            tail.next = segment;
        }
        buffer.size += data.length;
    }

    public boolean rangeEquals(int offset, ByteString other, int otherOffset, int byteCount) {
        // The roles are swapped, so the other string's bytes are compared against this string's
        // array.
        return other.rangeEquals(otherOffset, data, offset, byteCount);
    }

    public boolean rangeEquals(int offset, byte[] other, int otherOffset, int byteCount) {
        // Bounds are checked by subtraction, so offset plus byteCount cannot overflow; for
        // example, size 4, offset 2 and byteCount 3 fails because 2 > 1.
        return offset >= 0 && offset <= data.length - byteCount && otherOffset >= 0
                && otherOffset <= other.length - byteCount
                && Util.arrayRangeEquals(data, offset, other, otherOffset, byteCount);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        return o instanceof ByteString && ((ByteString) o).size() == data.length
                && ((ByteString) o).rangeEquals(0, data, 0, data.length);
    }

    @Override
    public int hashCode() {
        // An array whose hash comes out 0 is hashed again on every call, since 0 marks a hash not
        // yet computed.
        int result = hashCode;
        return result != 0 ? result : (hashCode = Arrays.hashCode(data));
    }

    @Override
    public String toString() {
        return okio().toString();
    }
}
