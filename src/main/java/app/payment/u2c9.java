package app.payment;

import android.content.Context;

/**
 * The image loader under its obfuscated name, kept as the code names it: ˊ gives the request
 * starter of a context (ˏ(Class) then picks the model class), ˏ the loader with its bitmap pool
 * ˎˏ, ॱ the request manager, and ˋ clears a target. Everything goes to {@link BitmapUtil}.
 */
public final class u2c9 {
    public final u1420 ˎˏ;
    private final Context context;

    private u2c9(Context context) {
        this.context = context;
        this.ˎˏ = new u1420(BitmapUtil.get(context).bitmapPool);
    }

    public static u2c9 ˊ(Context context) {
        return new u2c9(context);
    }

    public static u2c9 ˏ(Context context) {
        return new u2c9(context);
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
    public <T> u2c8<T> ˏ(Class<T> modelClass) {
        return new u2c8<T>(BitmapUtil.with(context), modelClass);
    }
}
