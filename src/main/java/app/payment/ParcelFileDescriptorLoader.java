/*
 * Loads a ParcelFileDescriptor for a Uri on top of BaseFileLoader, which is given a loader keyed
 * by GlideUrl. The base calls one of two hooks: DescriptorUriFetcher handles general Uris and
 * AssetFetcher handles asset file paths. The Factory builds the delegate loader from LoadOptions,
 * while the one-argument constructor gets it from BitmapUtil.
 */
package app.payment;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

/**
 * A {@link ParcelFileDescriptor} loader for {@link Uri Uris}.
 */
public final class ParcelFileDescriptorLoader extends BaseFileLoader<ParcelFileDescriptor> implements DescriptorLoader<Uri> {
    public static final class Factory implements LoaderFactory<Uri, ParcelFileDescriptor> {
        @Override
        public final SizedLoader<Uri, ParcelFileDescriptor> create(Context context, LoadOptions factory) {
            return new ParcelFileDescriptorLoader(context, factory.build(GlideUrl.class, ParcelFileDescriptor.class));
        }
    }

    public ParcelFileDescriptorLoader(Context context) {
        this(context, BitmapUtil.buildModelLoader(GlideUrl.class, context));
    }

    public ParcelFileDescriptorLoader(Context context, SizedLoader<GlideUrl, ParcelFileDescriptor> modelLoader) {
        super(context, modelLoader);
    }

    @Override
    protected final AssetLoaderBase.Fetcher<ParcelFileDescriptor> buildUriFetcher(Context context, Uri uri) {
        return new DescriptorUriFetcher(context, uri);
    }

    @Override
    protected final AssetLoaderBase.Fetcher<ParcelFileDescriptor> buildAssetFetcher(Context context, String filePath) {
        // The AssetManager comes from the application context rather than from the context passed
        // in.
        return new AssetFetcher(context.getApplicationContext().getAssets(), filePath);
    }
}
