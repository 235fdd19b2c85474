/*
 * Presents the first byteCount bytes of a Buffer's segment chain as a ByteString without copying
 * them. The constructor keeps each segment's backing array plus a directory of cumulative end
 * offsets and start positions, and marks those segments shared. getByte, rangeEquals, hashCode and
 * write read the arrays through the directory. Text, digest and substring operations first flatten
 * everything into one contiguous ByteString. Serialization substitutes a flat ByteString.
 */
package app.payment;

import java.util.Arrays;

// 由多個段落組成的ByteString
final class SegmentedByteString extends ByteString {
    /**
     * One backing array per segment, in chain order, held by reference.
     */
    private transient byte[][] segments;
    /**
     * For n segments, indexes 0..n-1 hold the cumulative byte count at each segment's end, and
     * n..2n-1 hold each segment's start position in its array. For example, segments of 5 and 3
     * bytes starting at positions 2 and 0 give {5, 8, 2, 0}.
     */
    private transient int[] directory;
    // 將資料分段
    SegmentedByteString(Buffer buffer, int byteCount) {
        // No flat array is passed up; the overridden methods below read segments and directory
        // instead.
        super(null);
        // Validates byteCount against buffer.size before walking the chain.
        Util.checkOffsetAndCount(buffer.size, 0, byteCount);
        Segment s = buffer.head;
        int segmentCount = 0;
        // 計算分段的數量
        int counted = 0;
        // First pass counts how many segments are needed to cover byteCount. An empty segment
        // inside that range is treated as a broken invariant.
        while (counted < byteCount) {
            if (s.limit == s.pos) {
                throw new AssertionError("s.limit == s.pos");
            }
            counted += s.limit - s.pos;
            segmentCount++;
            s = s.next;
        }
        // 儲存每個段落
        this.segments = new byte[segmentCount][];
        // Twice the segment count: end offsets first, then start positions.
        this.directory = new int[(segmentCount << 1)];
        int i = 0;
        int i2 = 0;
        s = buffer.head;
        while (i < byteCount) {
            this.segments[i2] = s.data;
            i += s.limit - s.pos;
            // The last segment may hold more bytes than requested. Clamping keeps the final end
            // offset equal to byteCount, so size() reports exactly byteCount.
            if (i > byteCount) {
                i = byteCount;
            }
            this.directory[i2] = i;
            this.directory[this.segments.length + i2] = s.pos;
            // Marked shared because this object now references the segment's array.
            s.shared = true;
            i2++;
            s = s.next;
        }
    }

    @Override
    public String utf8() {
        // Flattens to a contiguous array and delegates, so this and the similar overrides below
        // copy every byte on each call.
        return new ByteString(toByteArray()).utf8();
    }

    @Override
    public String base64() {
        return new ByteString(toByteArray()).base64();
    }

    @Override
    public String hex() {
        return new ByteString(toByteArray()).hex();
    }

    @Override
    public ByteString toAsciiLowercase() {
        return new ByteString(toByteArray()).toAsciiLowercase();
    }

    @Override
    public ByteString toAsciiUppercase() {
        return new ByteString(toByteArray()).toAsciiUppercase();
    }

    @Override
    public ByteString md5() {
        return new ByteString(toByteArray()).md5();
    }

    @Override
    public ByteString sha256() {
        return new ByteString(toByteArray()).sha256();
    }

    @Override
    public ByteString substring(int beginIndex, int endIndex) {
        return new ByteString(toByteArray()).substring(beginIndex, endIndex);
    }

    @Override
    public byte getByte(int pos) {
        // 檢查位置是否在範圍內
        Util.checkOffsetAndCount((long) this.directory[this.segments.length - 1], (long) pos, 1);
        // Searches the end offsets for pos + 1. On a miss, XOR with -1 recovers the insertion
        // point, which is the first segment whose end exceeds pos. With ends {5, 8}: pos 4 finds
        // key 5 at index 0, and pos 5 misses key 6 with insertion point 1.
        int segment = Arrays.binarySearch(this.directory, 0, this.segments.length, pos + 1);
        // 取得段落
        if (segment < 0) {
            segment ^= -1;
        }
        int segmentOffset = segment == 0 ? 0 : this.directory[segment - 1];
        int segmentPos = this.directory[this.segments.length + segment];
        // The index into the array is pos minus the bytes before this segment, plus the segment's
        // start. With ends {5, 8} and starts {2, 0}, pos 5 reads segments[1][0] and pos 4 reads
        // segments[0][6].
        return this.segments[segment][(pos - segmentOffset) + segmentPos];
    }
    // 取得資料長度
    @Override
    public int size() {
        return this.directory[this.segments.length - 1];
    }
    // 轉byte []
    @Override
    public byte[] toByteArray() {
        byte[] result = new byte[this.directory[this.segments.length - 1]];
        int offset = 0;
        int segmentCount = this.segments.length;
        // 將每個段落取得的資料放入 新的byte []
        for (int s = 0; s < segmentCount; s++) {
            int pos = this.directory[segmentCount + s];
            int limit = this.directory[s];
            // Each segment contributes its end offset minus the previous end, copied from its
            // stored start position.
            int byteCount = limit - offset;
            System.arraycopy(this.segments[s], pos, result, offset, byteCount);
            offset = limit;
        }
        return result;
    }
    // 寫入Buffer
    @Override
    void write(Buffer buffer) {
        int offset = 0;
        int segmentCount = this.segments.length;
        for (int s = 0; s < segmentCount; s++) {
            int pos = this.directory[segmentCount + s];
            int limit = this.directory[s];
            // A new Segment view over the same array, spanning from pos to pos plus this segment's
            // length.
            Segment segment = new Segment(this.segments[s], pos, (pos + limit) - offset);
            if (buffer.head == null) {
                // 新增段落資料
                segment.prev = segment;
                segment.next = segment;
                buffer.head = segment;
            } else {
                // 取得末端
                Segment tail = buffer.head.prev;
                // 設定取得末端的指標給予新資料作為新的末端
                segment.prev = tail;
                segment.next = tail.next;
                // Order matters here. tail.next is still the head, so the head's prev is updated
                // before tail.next is overwritten; swapping the two lines would make the new
                // segment its own prev.
                tail.next.prev = segment;
                tail.next = segment;
            }
            offset = limit;
        }
        // offset ends equal to the last end offset, which is the total number of bytes appended.
        buffer.size += (long) offset;
    }
    // 尋找範圍資料是否相等
    @Override
    public boolean rangeEquals(int offset, ByteString other, int otherOffset, int byteCount) {
        // Checks only that byteCount does not exceed the total size before searching for the
        // starting segment.
        if (0 > this.directory[this.segments.length - 1] - byteCount) {
            return false;
        }
        // 取得段落索引
        int segment = Arrays.binarySearch(this.directory, 0, this.segments.length, offset + 1);
        if (segment < 0) {
            segment ^= -1;
        }
        for (int segment2 = segment; byteCount > 0; segment2++) {
            int segmentOffset;
            if (segment2 == 0) {
                segmentOffset = 0;
            } else {
                segmentOffset = this.directory[segment2 - 1];
            }
            int segmentPos = this.directory[this.segments.length + segment2];
            // The expression reduces to this segment's cumulative end offset, so segmentSize -
            // offset is the number of bytes left in this segment from offset.
            int segmentSize = (this.directory[segment2] - segmentOffset) + segmentOffset;
            int byteCount2 = Math.min(byteCount, segmentSize - offset);
            // Each slice is compared through other's own rangeEquals, so other may itself be
            // segmented.
            if (!other.rangeEquals(otherOffset, this.segments[segment2], (segmentPos + offset) - segmentOffset, byteCount2)) {
                return false;
            }
            offset += byteCount2;
            otherOffset += byteCount2;
            byteCount -= byteCount2;
        }
        return true;
    }
    // 尋找資料是否相等
    @Override
    public boolean rangeEquals(int offset, byte[] other, int otherOffset, int byteCount) {
        // Any out-of-range offset or count on either side returns false rather than throwing.
        if (offset < 0 || offset > this.directory[this.segments.length - 1] - byteCount || otherOffset < 0 || otherOffset > other.length - byteCount) {
            return false;
        }
        // 取得段落索引
        int segment = Arrays.binarySearch(this.directory, 0, this.segments.length, offset + 1);
        if (segment < 0) {
            segment ^= -1;
        }
        for (int segment2 = segment; byteCount > 0; segment2++) {
            int segmentOffset;
            if (segment2 == 0) {
                segmentOffset = 0;
            } else {
                segmentOffset = this.directory[segment2 - 1];
            }
            int segmentPos = this.directory[this.segments.length + segment2];
            int segmentSize = (this.directory[segment2] - segmentOffset) + segmentOffset;
            int byteCount2 = Math.min(byteCount, segmentSize - offset);
            if (!Util.arrayRangeEquals(this.segments[segment2], (offset + segmentPos) - segmentOffset, other, otherOffset, byteCount2)) {
                return false;
            }
            offset += byteCount2;
            otherOffset += byteCount2;
            byteCount -= byteCount2;
        }
        return true;
    }
    // 判斷是否相等
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // 長度是否為長度資料長度，且相等
        if (!(o instanceof ByteString) || ((ByteString) o).size() != this.directory[this.segments.length - 1] || !rangeEquals(0, (ByteString) o, 0, this.directory[this.segments.length - 1])) {
            return false;
        }
        return true;
    }
    // 雜湊值
    @Override
    public int hashCode() {
        // Caches the result in the inherited hashCode field, where zero means not yet computed. A
        // hash that really is 0 is recomputed on every call.
        int result = this.hashCode;
        if (result != 0) {
            return result;
        }
        int result2 = 1;
        int result3 = 0;
        int segmentCount = this.segments.length;
        for (int s = 0; s < segmentCount; s++) {
            byte[] segment = this.segments[s];
            int pos = this.directory[segmentCount + s];
            int limit = this.directory[s];
            // end is the segment's start position plus its length, which is its end offset minus
            // the previous end.
            int end = (limit - result3) + pos;
            while (pos < end) {
                // Same formula as Arrays.hashCode over the concatenated bytes (start at 1,
                // multiply by 31, add each byte), applied segment by segment.
                result2 = (result2 * 31) + segment[pos];
                pos++;
            }
            result3 = limit;
        }
        this.hashCode = result2;
        return result2;
    }
    // 轉成string
    @Override
    public String toString() {
        return new ByteString(toByteArray()).toString();
    }

    /**
     * Java serialization calls writeReplace, so a flat ByteString is written in place of this
     * object, whose fields are transient.
     */
    private Object writeReplace() {
        return new ByteString(toByteArray());
    }
}
