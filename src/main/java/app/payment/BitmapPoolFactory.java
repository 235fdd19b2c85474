/*
 * Parsing and drawing are split. The static parseHeader scans the bytes once and records each
 * frame's position, size, disposal, delay and data offset in a GifHeader without decoding pixels.
 * setData then pairs that header with the same bytes and allocates the working canvas. Callers
 * call advance and then getNextFrame, which LZW-decodes frames on demand. canvas, savedCanvas and
 * lastDrawn carry the composed image from frame to frame, so frames drawn in order cost one decode
 * each, while a jump redraws from the first frame.
 */
package app.payment;

import android.graphics.Bitmap;

import java.util.Arrays;

/**
 * Reads GIF files and draws their frames one after the other. parseHeader reads the frame list;
 * the decoder then draws the frame at currentFrame into a bitmap from the bitmap provider,
 * applying each frame's disposal to the canvas it leaves for the next one.
 */
public final class BitmapPoolFactory {
    /**
     * GIF LZW codes are at most 12 bits, so the table holds at most 4096 entries; this sizes the
     * prefix, suffix and pixel stack arrays.
     */
    private static final int MAX_STACK_SIZE = 4096;
    private static final int MIN_FRAME_DELAY = 20;
    private static final int DEFAULT_FRAME_DELAY = 100;

    /**
     * Hands out bitmaps for frames and takes them back.
     */
    public interface BitmapPoolListener {
        Bitmap obtain(int width, int height, Bitmap.Config config);

        void release(Bitmap bitmap);
    }

    public GifHeader header;
    /**
     * The frame getNextFrame draws; -1 before the first.
     */
    public int currentFrame = -1;
    private final BitmapPoolListener bitmapProvider;
    private byte[] data;
    /**
     * Holds one ARGB value per screen pixel, row by row with header.width per row, and keeps the
     * composed image between frames.
     */
    private int[] canvas;
    /**
     * A copy of canvas taken before a frame with disposal 3 draws, and restored before the next
     * frame draws. It is allocated on first need.
     */
    private int[] savedCanvas;
    /**
     * getNextFrame compares this with currentFrame to tell sequential drawing from a jump.
     */
    private int lastDrawn = -1;

    public BitmapPoolFactory(BitmapPoolListener bitmapProvider) {
        this.bitmapProvider = bitmapProvider;
    }

    /**
     * Must come before advance and getNextFrame. It resets the position so the next advance lands
     * on frame 0.
     */
    public void setData(GifHeader header, byte[] data) {
        this.header = header;
        this.data = data;
        this.currentFrame = -1;
        this.lastDrawn = -1;
        this.canvas = new int[header.width * header.height];
        this.savedCanvas = null;
    }

    public byte[] getData() {
        return data;
    }

    public int getFrameCount() {
        return header.frameCount;
    }

    /**
     * The number of loops the file asks for; 0 means forever.
     */
    public int getLoopCount() {
        return header.loopCount;
    }

    /**
     * Returns -1 for an index outside the frame list.
     */
    public int getDelay(int n) {
        return n >= 0 && n < header.frameCount ? header.frames.get(n).delay : -1;
    }

    /**
     * Moves to the next frame, back to the first after the last.
     */
    public void advance() {
        // With 3 frames, currentFrame goes -1, 0, 1, 2, 0. With no frames it stays -1, so
        // getNextFrame returns null.
        currentFrame = header.frameCount > 0 ? (currentFrame + 1) % header.frameCount : -1;
    }

    /**
     * Draws the current frame, or returns null when the file has no readable frame.
     */
    public synchronized Bitmap getNextFrame() {
        if (header == null || header.frameCount <= 0 || currentFrame < 0) {
            return null;
        }
        // Only lastDrawn == currentFrame - 1 continues on the existing canvas. After wrapping from
        // frame 4 to 0, the loop runs zero times and drawFrame(0) clears the canvas. A jump from 1
        // to 5 replays frames 0 to 4 first.
        if (currentFrame <= lastDrawn || lastDrawn < currentFrame - 1) {
            // Out of order: frames build on each other, so start again from the first.
            Arrays.fill(canvas, 0);
            for (int i = 0; i < currentFrame; i++) {
                drawFrame(i);
            }
        }
        if (!drawFrame(currentFrame)) {
            return null;
        }
        // If the provider returns null, a new bitmap is made. Either way the caller gets a copy,
        // and canvas stays behind for the next frame.
        Bitmap result = bitmapProvider.obtain(header.width, header.height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(header.width, header.height, Bitmap.Config.ARGB_8888);
        }
        result.setPixels(canvas, 0, header.width, 0, 0, header.width, header.height);
        return result;
    }

    private boolean drawFrame(int index) {
        GifFrame frame = header.frames.get(index);
        // The previous frame's disposal is applied before this one draws: 2 clears its rectangle
        // to transparent, 3 restores the canvas saved before it, and any other value leaves it in
        // place.
        if (index == 0) {
            Arrays.fill(canvas, 0);
        } else {
            GifFrame previous = header.frames.get(index - 1);
            if (previous.dispose == 2) {
                fill(previous, 0);
            } else if (previous.dispose == 3 && savedCanvas != null) {
                System.arraycopy(savedCanvas, 0, canvas, 0, canvas.length);
            }
        }
        // The snapshot is taken before drawing so the following frame can undo this one.
        if (frame.dispose == 3) {
            if (savedCanvas == null) {
                savedCanvas = new int[canvas.length];
            }
            System.arraycopy(canvas, 0, savedCanvas, 0, canvas.length);
        }
        lastDrawn = index;
        // A frame's own color table replaces the global one. With neither, or with undecodable
        // data, the frame is reported as not drawn.
        int[] colors = frame.lct != null ? frame.lct : header.globalColorTable;
        if (colors == null) {
            return false;
        }
        byte[] pixels = decodePixels(frame);
        if (pixels == null) {
            return false;
        }
        int pass = 1;
        int inc = 8;
        int iline = 0;
        for (int i = 0; i < frame.ih; i++) {
            int line = i;
            if (frame.interlace) {
                if (iline >= frame.ih) {
                    pass++;
                    switch (pass) {
                        case 2:
                            iline = 4;
                            break;
                        case 3:
                            iline = 2;
                            inc = 4;
                            break;
                        case 4:
                            iline = 1;
                            inc = 2;
                            break;
                        default:
                            break;
                    }
                }
                line = iline;
                iline += inc;
            }
            // Rows are offset by the frame's position, and rows below the screen are skipped. dlim
            // cuts each row at the screen's right edge, while sx still starts each source row at i
            // * iw.
            line += frame.iy;
            if (line >= header.height) {
                continue;
            }
            int k = line * header.width;
            int dx = k + frame.ix;
            int dlim = Math.min(dx + frame.iw, k + header.width);
            int sx = i * frame.iw;
            while (dx < dlim) {
                int index2 = pixels[sx++] & 0xFF;
                // A transparent index leaves the canvas pixel alone so the earlier image shows
                // through. An index past the color table draws transparent.
                if (!frame.transparency || index2 != frame.transIndex) {
                    canvas[dx] = index2 < colors.length ? colors[index2] : 0;
                }
                dx++;
            }
        }
        return true;
    }

    private void fill(GifFrame frame, int color) {
        for (int y = frame.iy; y < Math.min(frame.iy + frame.ih, header.height); y++) {
            int start = y * header.width + frame.ix;
            int end = Math.min(start + frame.iw, (y + 1) * header.width);
            for (int i = start; i < end; i++) {
                canvas[i] = color;
            }
        }
    }

    /**
     * Decodes the LZW-compressed color indexes of one frame.
     */
    private byte[] decodePixels(GifFrame frame) {
        int npix = frame.iw * frame.ih;
        byte[] pixels = new byte[npix];
        short[] prefix = new short[MAX_STACK_SIZE];
        byte[] suffix = new byte[MAX_STACK_SIZE];
        byte[] pixelStack = new byte[MAX_STACK_SIZE + 1];
        // bufferFrameStart points at the minimum code size byte. Values above 11 are rejected,
        // since codes may not grow past 12 bits.
        int pos = frame.bufferFrameStart;
        if (pos >= data.length) {
            return null;
        }
        int dataSize = data[pos++] & 0xFF;
        if (dataSize > 11) {
            return null;
        }
        // With dataSize 8, clear is 256 and end of information is 257. The first free code is 258,
        // and codes start 9 bits wide with mask 511.
        int clear = 1 << dataSize;
        int endOfInformation = clear + 1;
        int available = clear + 2;
        int oldCode = -1;
        int codeSize = dataSize + 1;
        int codeMask = (1 << codeSize) - 1;
        for (int code = 0; code < clear; code++) {
            prefix[code] = 0;
            suffix[code] = (byte) code;
        }
        int datum = 0;
        int bits = 0;
        int count = 0;
        int first = 0;
        int top = 0;
        int pi = 0;
        int blockPos = 0;
        byte[] block = new byte[256];
        int i = 0;
        // Pixels the data never reaches stay index 0. This happens after a zero-length sub-block,
        // a cut file or an end code.
        while (i < npix) {
            if (top == 0) {
                if (bits < codeSize) {
                    // Image data comes in sub-blocks: a count byte, then that many bytes. Bytes
                    // are shifted into datum least significant bit first until a whole code is
                    // available.
                    if (count == 0) {
                        if (pos >= data.length) {
                            break;
                        }
                        count = data[pos++] & 0xFF;
                        if (count <= 0 || pos + count > data.length) {
                            break;
                        }
                        System.arraycopy(data, pos, block, 0, count);
                        pos += count;
                        blockPos = 0;
                    }
                    datum += (block[blockPos++] & 0xFF) << bits;
                    bits += 8;
                    count--;
                    continue;
                }
                int code = datum & codeMask;
                datum >>= codeSize;
                bits -= codeSize;
                // A code beyond the next free entry cannot be valid, so it ends the frame just as
                // the end code does.
                if (code > available || code == endOfInformation) {
                    break;
                }
                // A clear code resets the code width and empties the table down to the root codes.
                if (code == clear) {
                    codeSize = dataSize + 1;
                    codeMask = (1 << codeSize) - 1;
                    available = clear + 2;
                    oldCode = -1;
                    continue;
                }
                // The first code after a clear is output as is, with no new table entry.
                if (oldCode == -1) {
                    pixelStack[top++] = suffix[code];
                    oldCode = code;
                    first = code;
                    continue;
                }
                int inCode = code;
                // A code equal to the next free entry is not in the table yet. Its string is the
                // previous string plus that string's first pixel.
                if (code == available) {
                    pixelStack[top++] = (byte) first;
                    code = oldCode;
                }
                // Walking the prefix chain pushes the string's pixels last first. The pops at the
                // bottom of the loop then emit them in order.
                while (code > clear) {
                    pixelStack[top++] = suffix[code];
                    code = prefix[code];
                }
                first = suffix[code] & 0xFF;
                pixelStack[top++] = (byte) first;
                // Once the table holds 4096 entries, no more are added.
                if (available >= MAX_STACK_SIZE) {
                    continue;
                }
                prefix[available] = (short) oldCode;
                suffix[available] = (byte) first;
                available++;
                // The code width grows by one bit when the next free code needs it: available 512
                // with mask 511 gives width 10 and mask 1023.
                if ((available & codeMask) == 0 && available < MAX_STACK_SIZE) {
                    codeSize++;
                    codeMask += available;
                }
                oldCode = inCode;
            }
            top--;
            pixels[pi++] = pixelStack[top];
            i++;
        }
        return pixels;
    }

    /**
     * Reads the screen size, the color tables, the frames and the loop count of a GIF file. A
     * file that is not a GIF gives a header with status 1 and no frames.
     */
    public static GifHeader parseHeader(byte[] data) {
        GifHeader header = new GifHeader();
        Reader in = new Reader(data);
        // 13 bytes are the 6-byte signature and version plus the 7-byte screen descriptor, so
        // shorter input cannot hold a screen size.
        if (data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
            header.status = 1;
            return header;
        }
        in.pos = 6;
        header.width = in.readShort();
        header.height = in.readShort();
        int packed = in.read();
        boolean hasGlobalColorTable = (packed & 0x80) != 0;
        // The low three bits give the table size as a power of two: 7 gives 2 << 7 = 256 entries.
        int globalColorTableSize = 2 << (packed & 7);
        int bgIndex = in.read();
        in.read();
        if (hasGlobalColorTable) {
            header.globalColorTable = in.readColorTable(globalColorTableSize);
            header.bgColor = bgIndex < header.globalColorTable.length ? header.globalColorTable[bgIndex] : 0;
        }
        boolean done = false;
        // Blocks are read by their introducer byte: 0x2C is an image descriptor, 0x21 an extension
        // followed by a label, and 0x3B the trailer. Any other byte marks the file as bad and
        // stops parsing, keeping the frames read so far.
        while (!done && !in.error()) {
            int code = in.read();
            switch (code) {
                case 0x2C:
                    readImage(header, in);
                    break;
                case 0x21:
                    int label = in.read();
                    if (label == 0xF9) {
                        readGraphicControl(header, in);
                    } else if (label == 0xFF) {
                        readApplication(header, in);
                    } else {
                        in.skipBlocks();
                    }
                    break;
                case 0x3B:
                    done = true;
                    break;
                default:
                    header.status = 1;
                    done = true;
                    break;
            }
        }
        // A cut file keeps its status when at least one frame was read completely.
        if (in.error() && header.frameCount == 0) {
            header.status = 1;
        }
        return header;
    }

    private static void readGraphicControl(GifHeader header, Reader in) {
        // Skips the block size byte. The packed byte holds the disposal method in bits 2 to 4 and
        // the transparency flag in bit 0; disposal 0 is treated as 1.
        in.read();
        int packed = in.read();
        GifFrame frame = new GifFrame();
        frame.dispose = (packed & 0x1C) >> 2;
        if (frame.dispose == 0) {
            frame.dispose = 1;
        }
        frame.transparency = (packed & 1) != 0;
        // The stored delay is in hundredths of a second: 5 gives 50 ms, while 1 gives 10 ms, which
        // is below MIN_FRAME_DELAY and becomes 100 ms.
        int delay = in.readShort() * 10;
        frame.delay = delay < MIN_FRAME_DELAY ? DEFAULT_FRAME_DELAY : delay;
        frame.transIndex = in.read();
        in.read();
        // The control is held in header.currentFrame until the next image descriptor takes it.
        header.currentFrame = frame;
        header.disposalMethod = frame.dispose;
        header.frameDelay = frame.delay;
    }

    private static void readApplication(GifHeader header, Reader in) {
        int size = in.read();
        StringBuilder app = new StringBuilder();
        for (int i = 0; i < size; i++) {
            app.append((char) in.read());
        }
        // Only the NETSCAPE2.0 extension is read. Its sub-block with id 1 carries the loop count,
        // and the rest of each sub-block is skipped by its size, which counts the id byte. The
        // zero-size terminator ends the loop.
        if ("NETSCAPE2.0".equals(app.toString())) {
            int blockSize;
            while ((blockSize = in.read()) > 0 && !in.error()) {
                int id = in.read();
                if (id == 1 && blockSize >= 3) {
                    header.loopCount = in.readShort();
                    in.pos += blockSize - 3;
                } else {
                    in.pos += blockSize - 1;
                }
            }
        } else {
            in.skipBlocks();
        }
    }

    private static void readImage(GifHeader header, Reader in) {
        // An image without a preceding graphic control gets disposal 1 and the default delay.
        GifFrame frame = header.currentFrame != null ? header.currentFrame : new GifFrame();
        if (header.currentFrame == null) {
            frame.dispose = 1;
            frame.delay = DEFAULT_FRAME_DELAY;
        }
        frame.ix = in.readShort();
        frame.iy = in.readShort();
        frame.iw = in.readShort();
        frame.ih = in.readShort();
        int packed = in.read();
        boolean hasLocalColorTable = (packed & 0x80) != 0;
        frame.interlace = (packed & 0x40) != 0;
        header.hasLocalColorTable = hasLocalColorTable;
        if (hasLocalColorTable) {
            frame.lct = in.readColorTable(2 << (packed & 7));
        }
        // Only the offset of the pixel data is kept, and decodePixels reads from the same data
        // array later. The code size byte and the data sub-blocks are skipped here.
        frame.bufferFrameStart = in.pos;
        in.read();
        in.skipBlocks();
        // A frame whose data runs past the end is not added.
        if (in.error()) {
            return;
        }
        header.frames.add(frame);
        header.frameIndex = header.frameCount;
        header.frameCount++;
        // Clearing the pending control makes it apply to one image only.
        header.currentFrame = null;
    }

    private static final class Reader {
        private final byte[] data;
        int pos;

        Reader(byte[] data) {
            this.data = data;
        }

        boolean error() {
            return pos > data.length;
        }

        /**
         * Past the end it returns 0 and moves on, so error() tells a cut file.
         */
        int read() {
            if (pos < data.length) {
                return data[pos++] & 0xFF;
            }
            pos++;
            return 0;
        }

        /**
         * GIF stores 16-bit values low byte first.
         */
        int readShort() {
            return read() | (read() << 8);
        }

        int[] readColorTable(int size) {
            int[] table = new int[size];
            for (int i = 0; i < size; i++) {
                // Each entry is three bytes, red, green and blue, made fully opaque.
                table[i] = 0xFF000000 | (read() << 16) | (read() << 8) | read();
            }
            return table;
        }

        /**
         * Stops at a zero-size terminator or once reading has gone past the end of the data.
         */
        void skipBlocks() {
            int blockSize;
            while ((blockSize = read()) > 0 && !error()) {
                pos += blockSize;
            }
        }
    }
}
