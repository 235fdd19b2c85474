package app.payment;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

/**
 * A {@link ParcelFileDescriptor} loader for {@link Uri Uris}.
 */
public final class ParcelFileDescriptorLoader extends BaseFileLoader<ParcelFileDescriptor> implements LifecycleListener<Uri> {
    /**
     * Wraps the factory's GlideUrl-to-ParcelFileDescriptor loader.
     */
    public static final class Factory implements ModelLoaderFactory<Uri, ParcelFileDescriptor> {
        @Override
        public final Lifecycle<Uri, ParcelFileDescriptor> create(Context context, MultiModelLoaderFactory factory) {
            return new ParcelFileDescriptorLoader(context, factory.build(GlideUrl.class, ParcelFileDescriptor.class));
        }
    }

    /**
     * Without a factory, the wrapped loader comes from BitmapUtil.buildModelLoader.
     */
    public ParcelFileDescriptorLoader(Context context) {
        this(context, BitmapUtil.buildModelLoader(GlideUrl.class, context));
    }

    public ParcelFileDescriptorLoader(Context context, Lifecycle<GlideUrl, ParcelFileDescriptor> modelLoader) {
        super(context, modelLoader);
    }

    @Override
    protected final Loader.LoadData<ParcelFileDescriptor> buildUriFetcher(Context context, Uri uri) {
        return new UriFetcher(context, uri);
    }

    @Override
    protected final Loader.LoadData<ParcelFileDescriptor> buildAssetFetcher(Context context, String filePath) {
        // Assets are read through the application context, so the fetcher holds no Activity's
        // AssetManager.
        return new AssetFetcher(context.getApplicationContext().getAssets(), filePath);
    }
}
