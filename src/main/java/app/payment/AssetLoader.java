/*
 * Fetcher that reads a value from one fixed asset path through two subclass hooks. loadData calls
 * loadFromAssets and keeps the result, and cleanup later hands that kept result to releaseData.
 * The asset path also serves as the fetcher's id, and cancel does nothing.
 */
package app.payment;

import android.content.res.AssetManager;

import java.io.IOException;

public abstract class AssetLoader<T> implements AssetLoaderBase.Fetcher<T> {
    /**
     * Last value returned by loadFromAssets, which cleanup releases; it stays null until a load
     * returns.
     */
    private T data;
    private final AssetManager assetManager;
    private final String assetPath;

    public AssetLoader(final AssetManager assetManager, final String assetPath) {
        this.assetManager = assetManager;
        this.assetPath = assetPath;
    }

    @Override
    public final T loadData(final int i) throws IOException {
        // The int argument is not used; each call reloads and overwrites the kept value, so
        // cleanup releases only the latest result.
        return data = loadFromAssets(assetManager, assetPath);
    }

    @Override
    public final void cleanup() {
        if (data == null) return;
        // An IOException from releaseData is swallowed, so cleanup reports no I/O failure to its
        // caller.
        try {
            releaseData(data);
        } catch (IOException ignore) {
        }
    }

    @Override
    public final String getId() {
        return assetPath;
    }

    @Override
    public final void cancel() {
        // empty
    }

    protected abstract T loadFromAssets(AssetManager assetManager, String path) throws IOException;
    protected abstract void releaseData(T data) throws IOException;
}
