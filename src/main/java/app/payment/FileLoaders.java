package app.payment;

import android.net.Uri;

import java.io.File;

/**
 * Loaders of File models.
 */
public final class FileLoaders {

    private FileLoaders() {
    }

    /**
     * Loads a file through the Uri loader, as a file:// Uri.
     */
    public static class INModelLoader<T> implements SizedLoader<File, T> {
        private final SizedLoader<Uri, T> uriLoader;

        public INModelLoader(SizedLoader<Uri, T> uriLoader) {
            this.uriLoader = uriLoader;
        }

        @Override
        public AssetLoaderBase.Fetcher<T> buildLoadData(File model, int width, int height) {
            return uriLoader.buildLoadData(Uri.fromFile(model), width, height);
        }
    }
}
