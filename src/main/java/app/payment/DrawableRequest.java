package app.payment;

/**
 * A request that shows its model as a drawable. {@link #load} sets the model;
 * {@link #inputStreamLoader}, {@link #fileDescriptorLoader} and {@link #imageRequestManager} are
 * the stream loader, the file-descriptor loader and the request manager, from which the bitmap
 * form ({@link BitmapRequest}) is built.
 */
public final class DrawableRequest<T> extends ImageRequestBuilder<T> {
    public final SizedLoader<T, java.io.InputStream> inputStreamLoader;
    public final SizedLoader<T, android.os.ParcelFileDescriptor> fileDescriptorLoader;
    public final ImageRequestManager imageRequestManager;

    DrawableRequest(ImageRequestManager requestManager, Class<T> modelClass) {
        super(modelClass, BitmapUtil.getModelLoader(modelClass, requestManager.context),
                BitmapUtil.buildModelLoader(modelClass, requestManager.context), requestManager.context,
                requestManager.bitmapUtil, requestManager);
        this.inputStreamLoader = streamLoader;
        this.fileDescriptorLoader = fileLoader;
        this.imageRequestManager = optionsApplier;
    }

    @Override
    public DrawableRequest<T> load(T model) {
        super.load(model);
        return this;
    }
}
