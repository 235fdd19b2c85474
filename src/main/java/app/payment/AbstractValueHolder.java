package app.payment;

import android.content.Context;

/**
 * A value loaded once and kept (ValueHolder keeps it in a field): get loads it through the
 * loader while none is kept, and hands back the kept value after that.
 */
public abstract class AbstractValueHolder<T> {

    protected AbstractValueHolder(byte unused) {
    }

    protected abstract T getValue();

    protected abstract void setValue(T value);

    public final synchronized T get(Context context, ContextLoader<T> loader) {
        T value = getValue();
        if (value == null) {
            value = loader.load(context);
            setValue(value);
        }
        return value;
    }
}
