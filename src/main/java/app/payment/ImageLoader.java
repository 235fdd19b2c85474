package app.payment;

import android.content.Context;

/**
 * The image loader under its obfuscated name, kept as the code names it: ˊ gives the request
 * starter of a context (ˏ(Class) then picks the model class), ˏ the loader with its bitmap pool
 * ˎˏ, ॱ the request manager, and ˋ clears a target. Everything goes to {@link BitmapUtil}.
 */
public final class ImageLoader {
    public final ForwardingBitmapPool ˎˏ;
    private final Context context;

    private ImageLoader(Context context) {
        this.context = context;
        this.ˎˏ = new ForwardingBitmapPool(BitmapUtil.get(context).bitmapPool);
    }

    public static ImageLoader ˊ(Context context) {
        return new ImageLoader(context);
    }

    public static ImageLoader ˏ(Context context) {
        return new ImageLoader(context);
    }

    public static ImageRequestManager ॱ(Context context) {
        return BitmapUtil.with(context);
    }

    public static void ˋ(Target<?> target) {
        BitmapUtil.clear(target);
    }

    /**
     * A drawable request for models of the class.
     */
    public <T> DrawableRequest<T> ˏ(Class<T> modelClass) {
        return new DrawableRequest<T>(BitmapUtil.with(context), modelClass);
    }
}
