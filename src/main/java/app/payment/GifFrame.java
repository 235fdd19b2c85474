package app.payment;

/**
 * One image of a GIF: where it sits on the canvas, how it is drawn and disposed of, how long it
 * stays, and where its compressed pixels start in the file.
 */
public final class GifFrame {
    public int ix;
    public int iy;
    public int iw;
    public int ih;
    public boolean interlace;
    public boolean transparency;
    /**
     * 1 leave in place, 2 clear to the background, 3 restore what was there before.
     */
    public int dispose;
    public int transIndex;
    /**
     * Milliseconds.
     */
    public int delay;
    public int bufferFrameStart;
    /**
     * The local color table, or null to use the global one.
     */
    public int[] lct;
}
