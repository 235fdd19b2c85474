package app.payment;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

/**
 * Loaders of String models.
 */
public final class StringLoaders {

    private StringLoaders() {
    }

    /**
     * Loads a string as a Uri: a path ("/sdcard/a.jpg") as a file, anything with a scheme
     * ("https://...", "content://...") as it is. An empty string has nothing to load.
     */
    public static class BaseUrlLoader<T> implements SizedLoader<String, T> {
        private final SizedLoader<Uri, T> uriLoader;

        public BaseUrlLoader(SizedLoader<Uri, T> uriLoader) {
            this.uriLoader = uriLoader;
        }

        @Override
        public AssetLoaderBase.Fetcher<T> buildLoadData(String model, int width, int height) {
            if (TextUtils.isEmpty(model)) {
                return null;
            }
            Uri uri;
            if (model.startsWith("/")) {
                uri = Uri.fromFile(new File(model));
            } else {
                uri = Uri.parse(model);
                if (uri.getScheme() == null) {
                    uri = Uri.fromFile(new File(model));
                }
            }
            return uriLoader.buildLoadData(uri, width, height);
        }
    }
}
