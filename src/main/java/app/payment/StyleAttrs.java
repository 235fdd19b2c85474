package app.payment;

import android.graphics.Bitmap;

/**
 * The instance side draws the current frame of a GIF decoder into a bitmap from the pool.
 */
public final class StyleAttrs implements Codec<BitmapPoolFactory, Bitmap> {
    private final BitmapPool bitmapPool;

    public StyleAttrs(BitmapPool bitmapPool) {
        this.bitmapPool = bitmapPool;
    }

    @Override
    public NumberKeyView.Recyclable<Bitmap> decode(BitmapPoolFactory source, int width, int height) {
        return BaseUrlLoader.ImageDecoderInput.obtain(source.getNextFrame(), bitmapPool);
    }

    @Override
    public String getId() {
        return "GifFrameResourceDecoder.app.payment";
    }
}
