package app.payment;

import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import java.io.InputStream;

/**
 * A request that loads its model as a bitmap, whose options return the request itself:
 * {@link #centerCrop()} crops to the centre, {@link #skipMemoryCache()} skips the memory cache,
 * {@link #diskCacheStrategy(DiskCacheMode)} sets the disk cache strategy, {@link #dontAnimate()}
 * turns the animation off and {@link #into(Target)} starts the load.
 */
public final class BitmapRequest<ModelType> extends ImageBitmapLoadProvider<ModelType> {

    public BitmapRequest(RequestBuilder<ModelType, ?, ?, ?> requestBuilder, SizedLoader<ModelType, InputStream> streamLoader,
            SizedLoader<ModelType, ParcelFileDescriptor> fileDescriptorLoader, ImageRequestManager requestManager) {
        super(requestBuilder, streamLoader, fileDescriptorLoader, requestManager);
    }

    @Override
    public BitmapRequest<ModelType> centerCrop() {
        super.centerCrop();
        return this;
    }

    public BitmapRequest<ModelType> skipMemoryCache() {
        skipMemoryCache(true);
        return this;
    }

    public BitmapRequest<ModelType> diskCacheStrategy(DiskCacheMode strategy) {
        diskCacheStrategy(strategy.strategy());
        return this;
    }

    @Override
    public BitmapRequest<ModelType> dontAnimate() {
        super.dontAnimate();
        return this;
    }
}
