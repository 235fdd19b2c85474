package app.payment;

import android.content.Context;

/**
 * A request with all its options, under its obfuscated name and method names, kept as the code
 * names them: ˋ(model) sets the model, ˏ(encoder) the source encoder, ˎ(decoder) the decoder,
 * ˎ(skip) skips the memory cache, ˏ(strategy) the disk cache strategy, ˋ(width, height) the
 * size, ॱ(key) the signature and ˏ(target) starts the load.
 */
public class ChainedRequestBuilder<A, T, Z, R> extends RequestBuilder<A, T, Z, R> {

    ChainedRequestBuilder(Context context, Class<A> modelClass, LoadProvider<A, T, Z, R> loadProvider, Class<R> transcodeClass,
            BitmapUtil glide, ImageRequestManager requestManager) {
        super(context, modelClass, loadProvider, transcodeClass, glide, requestManager);
    }

    public ChainedRequestBuilder<A, T, Z, R> ˋ(A model) {
        load(model);
        return this;
    }

    public ChainedRequestBuilder<A, T, Z, R> ˏ(Encoder<T> sourceEncoder) {
        sourceEncoder(sourceEncoder);
        return this;
    }

    public ChainedRequestBuilder<A, T, Z, R> ˎ(Codec<T, Z> decoder) {
        decoder(decoder);
        return this;
    }

    public ChainedRequestBuilder<A, T, Z, R> ˎ(boolean skipMemoryCache) {
        skipMemoryCache(skipMemoryCache);
        return this;
    }

    public ChainedRequestBuilder<A, T, Z, R> ˏ(DiskCacheMode strategy) {
        diskCacheStrategy(strategy.strategy());
        return this;
    }

    public ChainedRequestBuilder<A, T, Z, R> ˋ(int width, int height) {
        override(width, height);
        return this;
    }

    public ChainedRequestBuilder<A, T, Z, R> ॱ(FileCache.CacheKey signature) {
        signature(signature);
        return this;
    }

    public Target<R> ˏ(Target<R> target) {
        return into(target);
    }
}
