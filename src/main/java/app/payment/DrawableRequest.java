package app.payment;

/**
 * A drawable request under its obfuscated name, kept as the code names it. ˊ sets the model;
 * ॱʼ, ॱʻ and ॱͺ are the stream loader, the file-descriptor loader and the request manager, from
 * which the bitmap form ({@link BitmapRequest}) is built.
 */
public final class DrawableRequest<T> extends ImageRequestBuilder<T> {
    public final SizedLoader<T, java.io.InputStream> ॱʼ;
    public final SizedLoader<T, android.os.ParcelFileDescriptor> ॱʻ;
    public final ImageRequestManager ॱͺ;

    DrawableRequest(ImageRequestManager requestManager, Class<T> modelClass) {
        super(modelClass, BitmapUtil.getModelLoader(modelClass, requestManager.context),
                BitmapUtil.buildModelLoader(modelClass, requestManager.context), requestManager.context,
                requestManager.bitmapUtil, requestManager);
        this.ॱʼ = streamLoader;
        this.ॱʻ = fileLoader;
        this.ॱͺ = optionsApplier;
    }

    public DrawableRequest<T> ˊ(T model) {
        load(model);
        return this;
    }
}
