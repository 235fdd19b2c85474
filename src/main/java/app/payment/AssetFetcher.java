/*
 * Opens an asset through the AssetManager as a ParcelFileDescriptor, and closes that descriptor
 * when the loaded data is released. AssetLoader supplies the manager and the path.
 */
package app.payment;

import android.content.res.AssetManager;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

/**
 * Opens a file of the assets as a file descriptor.
 */
public final class AssetFetcher extends AssetLoader<ParcelFileDescriptor> {

    public AssetFetcher(AssetManager assetManager, String assetPath) {
        super(assetManager, assetPath);
    }

    @Override
    protected ParcelFileDescriptor loadFromAssets(AssetManager assetManager, String path) throws IOException {
        return assetManager.openFd(path).getParcelFileDescriptor();
    }

    @Override
    protected void releaseData(ParcelFileDescriptor data) throws IOException {
        data.close();
    }
}
