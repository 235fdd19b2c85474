/*
 * Loader that turns a Uri into an InputStream; it passes BaseFileLoader a loader for GlideUrl
 * models and supplies two fetcher builders.
 */
package app.payment;

import android.content.Context;
import android.net.Uri;

import java.io.InputStream;

public final class UriStreamLoader extends BaseFileLoader<InputStream> implements SizedLoader<Uri, InputStream> {

    public UriStreamLoader(Context context) {
        // Without an explicit URL loader, one mapping GlideUrl to InputStream is looked up through
        // BitmapUtil.
        this(context, BitmapUtil.getModelLoader(GlideUrl.class, context));
    }

    public UriStreamLoader(Context context, SizedLoader<GlideUrl, InputStream> urlLoader) {
        super(context, urlLoader);
    }

    @Override
    protected final AssetLoaderBase.Fetcher<InputStream> buildUriFetcher(Context context, Uri uri) {
        return new UriStreamFetcher(context, uri);
    }

    @Override
    protected final AssetLoaderBase.Fetcher<InputStream> buildAssetFetcher(Context context, String assetPath) {
        // Asset paths are read through the application context's AssetManager.
        return new AssetStreamFetcher(context.getApplicationContext().getAssets(), assetPath);
    }

    public static final class Factory implements LoaderFactory<Uri, InputStream> {
        @Override
        public final SizedLoader<Uri, InputStream> create(Context context, LoadOptions multiFactory) {
            // The factory gets its URL loader from the supplied LoadOptions.
            return new UriStreamLoader(context, multiFactory.build(GlideUrl.class, InputStream.class));
        }
    }
}
