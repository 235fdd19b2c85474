/*
 * Mutable holder of a single value: getValue returns whatever setValue last stored, or null before
 * any set.
 */
package app.payment;

public final class ValueHolder<T> extends AbstractValueHolder<T> {

    private T value;

    public ValueHolder() {
        this((byte) 0);
    }

    private ValueHolder(byte b) {
        super((byte) 0);
    }

    @Override
    protected final T getValue() {
        return this.value;
    }

    @Override
    protected final void setValue(T value) {
        this.value = value;
    }
}
