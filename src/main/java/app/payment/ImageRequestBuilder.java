package app.payment;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import java.io.InputStream;

/**
 * A request that shows its model as a drawable (a still image, or an animation for GIFs). It keeps
 * the model's stream and file-descriptor loaders and the request manager, so the same model can
 * also be loaded as a bitmap ({@link ImageBitmapLoadProvider}) or as a file ({@link TranscodeRequest}).
 */
public class ImageRequestBuilder<ModelType>
        extends RequestBuilder<ModelType, StreamDescriptorHolder, ResourceData, AnimatedDrawable> {
    public final SizedLoader<ModelType, InputStream> streamLoader;
    public final SizedLoader<ModelType, ParcelFileDescriptor> fileLoader;
    public final ImageRequestManager optionsApplier;

    ImageRequestBuilder(Class<ModelType> modelClass, SizedLoader<ModelType, InputStream> streamLoader,
            SizedLoader<ModelType, ParcelFileDescriptor> fileLoader, Context context, BitmapUtil glide,
            ImageRequestManager optionsApplier) {
        super(context, modelClass, buildProvider(glide, streamLoader, fileLoader), AnimatedDrawable.class, glide,
                optionsApplier);
        this.streamLoader = streamLoader;
        this.fileLoader = fileLoader;
        this.optionsApplier = optionsApplier;
    }

    /**
     * Null when the model has neither loader; such a request fails when it starts.
     */
    private static <A> LoadProvider<A, StreamDescriptorHolder, ResourceData, AnimatedDrawable> buildProvider(
            BitmapUtil glide, SizedLoader<A, InputStream> streamLoader, SizedLoader<A, ParcelFileDescriptor> fileLoader) {
        if (streamLoader == null && fileLoader == null) {
            return null;
        }
        glide.registerCodecs();
        ResourceTranscoder<ResourceData, AnimatedDrawable> transcoder =
                glide.transcoderRegistry.get(ResourceData.class, AnimatedDrawable.class);
        Converter<StreamDescriptorHolder, ResourceData> dataLoadProvider =
                glide.dataProviderRegistry.find(StreamDescriptorHolder.class, ResourceData.class);
        return new Resources2.FixedLoadProvider<>(new CompositeModelLoader<>(streamLoader, fileLoader), transcoder,
                dataLoadProvider);
    }

    @Override
    public ImageRequestBuilder<ModelType> load(ModelType model) {
        super.load(model);
        return this;
    }
}
