package app.payment;

/**
 * A request whose model is decoded into a bitmap, with the bitmap options: centre crop and the
 * chained options of {@link RequestBuilder}.
 */
public class BaseLoadProvider<ModelType, TranscodeType>
        extends RequestBuilder<ModelType, StreamDescriptorHolder, android.graphics.Bitmap, TranscodeType> {

    BaseLoadProvider(LoadProvider<ModelType, StreamDescriptorHolder, android.graphics.Bitmap, TranscodeType> loadProvider,
            Class<TranscodeType> transcodeClass, RequestBuilder<ModelType, ?, ?, ?> other) {
        super(loadProvider, transcodeClass, other);
    }

    /**
     * Scales the bitmap to fill the target and crops what overflows around the centre.
     */
    public BaseLoadProvider<ModelType, TranscodeType> centerCrop() {
        transform(new CenterCropTransform(glide.bitmapPool));
        return this;
    }

    @Override
    public BaseLoadProvider<ModelType, TranscodeType> dontAnimate() {
        super.dontAnimate();
        return this;
    }

    @Override
    public BaseLoadProvider<ModelType, TranscodeType> diskCacheStrategy(DiskCacheStrategy strategy) {
        super.diskCacheStrategy(strategy);
        return this;
    }

    @Override
    public BaseLoadProvider<ModelType, TranscodeType> skipMemoryCache(boolean skip) {
        super.skipMemoryCache(skip);
        return this;
    }
}
