package app.payment;

import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import java.io.InputStream;

/**
 * A bitmap request under its obfuscated name, kept as the code names it: ˏ() crops to the centre,
 * ʼ() skips the memory cache, ˊ sets the disk cache strategy, ʽ() turns the animation off and
 * ˏ(target) starts the load.
 */
public final class BitmapRequest<ModelType> extends ImageBitmapLoadProvider<ModelType> {

    public BitmapRequest(RequestBuilder<ModelType, ?, ?, ?> requestBuilder, SizedLoader<ModelType, InputStream> streamLoader,
            SizedLoader<ModelType, ParcelFileDescriptor> fileDescriptorLoader, ImageRequestManager requestManager) {
        super(requestBuilder, streamLoader, fileDescriptorLoader, requestManager);
    }

    public BitmapRequest<ModelType> ˏ() {
        centerCrop();
        return this;
    }

    public BitmapRequest<ModelType> ʼ() {
        skipMemoryCache(true);
        return this;
    }

    public BitmapRequest<ModelType> ˊ(DiskCacheMode strategy) {
        diskCacheStrategy(strategy.strategy());
        return this;
    }

    public BitmapRequest<ModelType> ʽ() {
        dontAnimate();
        return this;
    }

    public Target<Bitmap> ˏ(Target<Bitmap> target) {
        return into(target);
    }
}
