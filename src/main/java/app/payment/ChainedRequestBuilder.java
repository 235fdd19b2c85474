package app.payment;

import android.content.Context;

/**
 * A request builder whose options return the builder itself, so a chain of them keeps its type:
 * {@link #load} sets the model, {@link #sourceEncoder(Encoder)} the source encoder,
 * {@link #decoder} the decoder, {@link #skipMemoryCache} skips the memory cache,
 * {@link #diskCacheStrategy(DiskCacheMode)} the disk cache strategy, {@link #override} the size,
 * {@link #signature} the signature and {@link #into(Target)} starts the load.
 */
public class ChainedRequestBuilder<A, T, Z, R> extends RequestBuilder<A, T, Z, R> {

    ChainedRequestBuilder(Context context, Class<A> modelClass, LoadProvider<A, T, Z, R> loadProvider, Class<R> transcodeClass,
            BitmapUtil glide, ImageRequestManager requestManager) {
        super(context, modelClass, loadProvider, transcodeClass, glide, requestManager);
    }

    @Override
    public ChainedRequestBuilder<A, T, Z, R> load(A model) {
        super.load(model);
        return this;
    }

    public ChainedRequestBuilder<A, T, Z, R> sourceEncoder(Encoder<T> sourceEncoder) {
        super.sourceEncoder(sourceEncoder);
        return this;
    }

    @Override
    public ChainedRequestBuilder<A, T, Z, R> decoder(Codec<T, Z> decoder) {
        super.decoder(decoder);
        return this;
    }

    @Override
    public ChainedRequestBuilder<A, T, Z, R> skipMemoryCache(boolean skipMemoryCache) {
        super.skipMemoryCache(skipMemoryCache);
        return this;
    }

    public ChainedRequestBuilder<A, T, Z, R> diskCacheStrategy(DiskCacheMode strategy) {
        diskCacheStrategy(strategy.strategy());
        return this;
    }

    @Override
    public ChainedRequestBuilder<A, T, Z, R> override(int width, int height) {
        super.override(width, height);
        return this;
    }

    @Override
    public ChainedRequestBuilder<A, T, Z, R> signature(FileCache.CacheKey signature) {
        super.signature(signature);
        return this;
    }
}
