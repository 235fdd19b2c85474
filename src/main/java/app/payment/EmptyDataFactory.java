package app.payment;

import java.io.File;

// shared instance that provides no encoders or decoders
public final class EmptyDataFactory<T, Z> implements ModelLoaderFactory2<T, Z> {
    /**
     * One instance serves every T and Z; the cast below is unchecked, and the instance holds no
     * value of either type.
     */
    private static final ModelLoaderFactory2<?, ?> EMPTY_INSTANCE = new EmptyDataFactory<>();

    public static <T, Z> ModelLoaderFactory2<T, Z> getInstance() {
        return (ModelLoaderFactory2<T, Z>)EMPTY_INSTANCE;
    }

    /**
     * Every getter returns null, so callers must handle a missing encoder or decoder.
     */
    @Override
    public final DataFetcher<T> getSourceEncoder() {
        return null;
    }

    @Override
    public final DataFetcher<Z> getEncoder() {
        return null;
    }

    @Override
    public final ModelLoaderCallback<T, Z> getSourceDecoder() {
        return null;
    }

    @Override
    public final ModelLoaderCallback<File, Z> getFileDecoder() {
        return null;
    }
}
