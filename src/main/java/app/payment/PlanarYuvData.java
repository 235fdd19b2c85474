/*
 * Holds a raw image buffer with its width, height, format value and rotation, and rejects buffers
 * with fewer bytes than pixels.
 */
package app.payment;

import android.graphics.Rect;

public final class PlanarYuvData {
    byte[] data;
    int dataFormat;
    int dataHeight;
    int dataWidth;
    /**
     * Never set by the constructor, so it starts out null.
     */
    Rect cropRect;
    int rotation;

    public PlanarYuvData(byte[] data, int dataWidth, int dataHeight, int planarBitCount, int rotation) {
        this.data = data;
        this.dataWidth = dataWidth;
        this.dataHeight = dataHeight;
        this.rotation = rotation;
        this.dataFormat = planarBitCount;
        // Checks only one byte per pixel: a 640x480 frame needs at least 307200 bytes.
        if (dataWidth * dataHeight > data.length) {
            throw new IllegalArgumentException(new StringBuilder("Image data does not match the resolution. ").append(dataWidth).append("x").append(dataHeight).append(" > ").append(data.length).toString());
        }
    }
}
