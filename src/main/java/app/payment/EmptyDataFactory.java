/*
 * Converter whose four getters each return null, for places that need a converter but do no
 * encoding or decoding.
 */
package app.payment;

import java.io.File;

// shared instance that provides no encoders or decoders
public final class EmptyDataFactory<T, Z> implements Converter<T, Z> {
    private static final Converter<?, ?> EMPTY_INSTANCE = new EmptyDataFactory<>();

    public static <T, Z> Converter<T, Z> getInstance() {
        // The cast is unchecked; one object serves every type pair because nothing in it uses T or
        // Z.
        return (Converter<T, Z>)EMPTY_INSTANCE;
    }

    @Override
    public final StreamEncoder<T> getSourceEncoder() {
        return null;
    }

    @Override
    public final StreamEncoder<Z> getEncoder() {
        return null;
    }

    @Override
    public final Codec<T, Z> getSourceDecoder() {
        return null;
    }

    @Override
    public final Codec<File, Z> getCacheDecoder() {
        return null;
    }
}
