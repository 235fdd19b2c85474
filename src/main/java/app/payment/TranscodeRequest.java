package app.payment;

import java.io.File;

/**
 * A request that loads a model through one given loader into data of a given class. Its
 * asDownload form only downloads: the data is kept in the disk cache and the target receives
 * the cached file.
 */
public class TranscodeRequest<ModelType, DataType, ResourceType>
        extends RequestBuilder<ModelType, DataType, ResourceType, ResourceType> {
    private final SizedLoader<ModelType, DataType> modelLoader;
    private final Class<DataType> dataClass;

    public TranscodeRequest(Class<ResourceType> transcodeClass, RequestBuilder<ModelType, ?, ?, ?> other,
            SizedLoader<ModelType, DataType> modelLoader, Class<DataType> dataClass, Class<ResourceType> resourceClass,
            ImageRequestManager optionsApplier) {
        super(buildProvider(other.glide, modelLoader, dataClass, resourceClass), transcodeClass, other);
        this.modelLoader = modelLoader;
        this.dataClass = dataClass;
    }

    private static <A, T, Z> LoadProvider<A, T, Z, Z> buildProvider(BitmapUtil glide, SizedLoader<A, T> modelLoader,
            Class<T> dataClass, Class<Z> resourceClass) {
        glide.registerCodecs();
        ResourceTranscoder<Z, Z> transcoder = glide.transcoderRegistry.get(resourceClass, resourceClass);
        return new Resources2.FixedLoadProvider<>(modelLoader, transcoder,
                glide.dataProviderRegistry.find(dataClass, resourceClass));
    }

    /**
     * The same model downloaded into the disk cache, at low priority and without the memory cache.
     */
    public RequestBuilder<ModelType, DataType, File, File> asDownload() {
        glide.registerCodecs();
        ResourceTranscoder<File, File> transcoder = IdentityTransformation.get();
        Converter<DataType, File> dataLoadProvider = glide.dataProviderRegistry.find(dataClass, File.class);
        Resources2.FixedLoadProvider<ModelType, DataType, File, File> provider =
                new Resources2.FixedLoadProvider<>(modelLoader, transcoder, dataLoadProvider);
        return new RequestBuilder<ModelType, DataType, File, File>(provider, File.class, this)
                .priority(Priority.LOW)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .skipMemoryCache(true);
    }
}
