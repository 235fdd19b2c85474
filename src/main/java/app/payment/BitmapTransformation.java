package app.payment;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A transformation of bitmaps that takes its output bitmaps from the pool. A target size of 0 or
 * less means the size of the bitmap itself.
 */
public abstract class BitmapTransformation implements AssetLoaderBase.TransformationFactory<Bitmap> {
    private final BitmapPool bitmapPool;

    public BitmapTransformation(Context context) {
        this(BitmapUtil.get(context).bitmapPool);
    }

    public BitmapTransformation(BitmapPool bitmapPool) {
        this.bitmapPool = bitmapPool;
    }

    @Override
    public final NumberKeyView.Recyclable<Bitmap> transform(NumberKeyView.Recyclable<Bitmap> resource, int outWidth,
            int outHeight) {
        Bitmap toTransform = resource.get();
        int targetWidth = outWidth > 0 ? outWidth : toTransform.getWidth();
        int targetHeight = outHeight > 0 ? outHeight : toTransform.getHeight();
        Bitmap transformed = transform(bitmapPool, toTransform, targetWidth, targetHeight);
        if (toTransform.equals(transformed)) {
            return resource;
        }
        return BaseUrlLoader.ImageDecoderInput.obtain(transformed, bitmapPool);
    }

    protected abstract Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight);
}
