package app.payment;

import android.graphics.drawable.Drawable;

/**
 * A resource that holds a drawable. Subclasses measure and release what the drawable uses.
 */
public abstract class BaseResource<T extends Drawable> implements NumberKeyView.Recyclable<T> {
    protected final T drawable;

    public BaseResource(T drawable) {
        if (drawable == null) {
            throw new NullPointerException("Drawable must not be null!");
        }
        this.drawable = drawable;
    }

    @Override
    public final T get() {
        return drawable;
    }
}
