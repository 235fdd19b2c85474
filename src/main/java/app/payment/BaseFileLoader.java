package app.payment;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

/**
 * Loads a Uri: local ones (file, content and android.resource; files under /android_asset/ from
 * the assets) through the fetchers of the subclass, and http and https ones through the loader of
 * {@link GlideUrl} models.
 */
public abstract class BaseFileLoader<T> implements SizedLoader<Uri, T> {
    private static final String ASSET_PREFIX = "/android_asset/";
    private final Context context;
    private final SizedLoader<GlideUrl, T> urlLoader;

    public BaseFileLoader(Context context, SizedLoader<GlideUrl, T> urlLoader) {
        this.context = context;
        this.urlLoader = urlLoader;
    }

    @Override
    public final AssetLoaderBase.Fetcher<T> buildLoadData(Uri model, int width, int height) {
        String scheme = model.getScheme();
        if (ContentResolver.SCHEME_FILE.equals(scheme) || ContentResolver.SCHEME_CONTENT.equals(scheme)
                || ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme)) {
            String path = model.getPath();
            if (ContentResolver.SCHEME_FILE.equals(scheme) && path != null && path.startsWith(ASSET_PREFIX)) {
                return buildAssetFetcher(context, path.substring(ASSET_PREFIX.length()));
            }
            return buildUriFetcher(context, model);
        } else if (urlLoader != null && ("http".equals(scheme) || "https".equals(scheme))) {
            return urlLoader.buildLoadData(new GlideUrl(model.toString()), width, height);
        }
        return null;
    }

    protected abstract AssetLoaderBase.Fetcher<T> buildUriFetcher(Context context, Uri uri);

    protected abstract AssetLoaderBase.Fetcher<T> buildAssetFetcher(Context context, String path);
}
