package app.payment;

import android.content.Context;

/**
 * A request that loads models through a given loader into data of a given class and decodes it
 * into resources of another.
 */
public final class ModelLoaderRequest<A, T, Z> extends ChainedRequestBuilder<A, T, Z, Z> {

    public ModelLoaderRequest(Context context, BitmapUtil glide, Class<A> modelClass, SizedLoader<A, T> modelLoader, Class<T> dataClass,
            Class<Z> resourceClass, ImageRequestManager requestManager) {
        super(context, modelClass, buildProvider(glide, modelLoader, dataClass, resourceClass), resourceClass, glide,
                requestManager);
    }

    private static <A, T, Z> LoadProvider<A, T, Z, Z> buildProvider(BitmapUtil glide, SizedLoader<A, T> modelLoader,
            Class<T> dataClass, Class<Z> resourceClass) {
        glide.registerCodecs();
        return new Resources2.FixedLoadProvider<>(modelLoader, glide.transcoderRegistry.get(resourceClass, resourceClass),
                glide.dataProviderRegistry.find(dataClass, resourceClass));
    }
}
