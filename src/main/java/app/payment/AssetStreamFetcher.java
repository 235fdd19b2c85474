/*
 * Opens the asset at the path given to the AssetLoader base as an InputStream, and closes that
 * stream when the base hands it back for release.
 */
package app.payment;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * 負責擷取來自 {@link AssetManager} 的資源輸入流。
 */
public final class AssetStreamFetcher extends AssetLoader {

    public AssetStreamFetcher(AssetManager assets, String assetPath) {
        super(assets, assetPath);
    }

    @Override
    protected final Object loadFromAssets(AssetManager assets, String path) throws IOException {
        return assets.open(path);
    }

    @Override
    protected final void releaseData(Object data) throws IOException {
        ((InputStream) data).close();
    }
}
