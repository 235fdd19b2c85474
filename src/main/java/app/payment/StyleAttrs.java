package app.payment;

import android.graphics.Bitmap;

/**
 * The attributes that the app's own views read from their layout tags. The instance side draws
 * the current frame of a GIF decoder into a bitmap from the pool.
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

    public static final class EditTextStyleable {
        /**
         * 0: the button text (android:text), 1: its colour (buttonLabelColor).
         */
        public static final int[] BottomButtonView = tw.com.quavazo.android.pi.R.styleable.BottomButtonView;
        /**
         * 0: the button text (android:text), 1: its colour (buttonLabelColor).
         */
        public static final int[] OvalButtonView = tw.com.quavazo.android.pi.R.styleable.OvalButtonView;
        /**
         * 0: the backspace key's image (android:src), 1: the text of a key (android:text).
         */
        public static final int[] NumberKeyView = tw.com.quavazo.android.pi.R.styleable.NumberKeyView;
    }
}
