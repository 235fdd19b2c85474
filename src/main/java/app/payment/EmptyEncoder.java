/*
 * No-op Encoder with one shared instance for every type argument: it writes nothing, returns false
 * and has an empty id.
 */
package app.payment;

import java.io.OutputStream;

public final class EmptyEncoder<T> implements Encoder<T> {

    private static final EmptyEncoder<?> EMPTY = new EmptyEncoder<>();

    /**
     * The unchecked cast holds because this encoder never touches its data.
     */
    @SuppressWarnings("unchecked")
    public static <T> Encoder<T> empty() {
        return (Encoder<T>) EMPTY;
    }

    @Override
    public final boolean encode(T data, OutputStream os) {
        return false;
    }

    @Override
    public final String getId() {
        return "";
    }
}
