package app.payment;

import android.content.Context;

/**
 * The entry of the image loader: {@link #with} gives the request starter of a context
 * ({@link #from} then picks the model class), {@link #get} the loader with its
 * {@link #bitmapPool}, {@link #requestManager} the request manager, and {@link #clear} clears a
 * target. Everything goes to {@link BitmapUtil}.
 */
public final class ImageLoader {
    public final ForwardingBitmapPool bitmapPool;
    private final Context context;

    private ImageLoader(Context context) {
        this.context = context;
        this.bitmapPool = new ForwardingBitmapPool(BitmapUtil.get(context).bitmapPool);
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    public static ImageLoader get(Context context) {
        return new ImageLoader(context);
    }

    public static ImageRequestManager requestManager(Context context) {
        return BitmapUtil.with(context);
    }

    public static void clear(Target<?> target) {
        BitmapUtil.clear(target);
    }

    /**
     * A drawable request for models of the class.
     */
    public <T> DrawableRequest<T> from(Class<T> modelClass) {
        return new DrawableRequest<T>(BitmapUtil.with(context), modelClass);
    }
}
