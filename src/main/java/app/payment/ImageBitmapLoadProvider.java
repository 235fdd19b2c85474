/*
 * Builds a Bitmap load provider for any model type from a request builder and up to two loaders,
 * one yielding input streams and one yielding parcel file descriptors. A static helper joins both
 * loaders in a CompositeModelLoader. It pairs that loader with the Bitmap-to-Bitmap transcoder and
 * the data provider for StreamDescriptorHolder to Bitmap, both looked up on the builder's glide
 * object. The result goes to the superclass constructor. The constructor then keeps the loaders,
 * that glide object and the request manager in fields.
 */
package app.payment;

import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import java.io.InputStream;

public class ImageBitmapLoadProvider<ModelType> extends BaseLoadProvider<ModelType, Bitmap> {
    private final SizedLoader<ModelType, ParcelFileDescriptor> fileDescriptorLoader;
    private final BitmapUtil glide;
    private final SizedLoader<ModelType, InputStream> streamLoader;
    private final ImageRequestManager provider;

    public ImageBitmapLoadProvider(RequestBuilder<ModelType, ?, ?, ?> requestBuilder, SizedLoader<ModelType, InputStream> streamLoader, SizedLoader<ModelType, ParcelFileDescriptor> fileDescriptorLoader, ImageRequestManager requestListener) {
        // The helper must be static because it runs as a super argument, before any field of this
        // object is set.
        super(createFixedLoadProvider(requestBuilder, streamLoader, fileDescriptorLoader), Bitmap.class, requestBuilder);
        this.streamLoader = streamLoader;
        this.fileDescriptorLoader = fileDescriptorLoader;
        this.glide = requestBuilder.glide;
        this.provider = requestListener;
    }

    // Returns null when neither a stream loader nor a file descriptor loader is given
    private static <ModelType> Resources2.FixedLoadProvider createFixedLoadProvider(RequestBuilder<ModelType, ?, ?, ?> fromBuilder, SizedLoader<ModelType, InputStream> streamLoader, SizedLoader<ModelType, ParcelFileDescriptor> fileDescriptorLoader) {
        BitmapUtil glide = fromBuilder.glide;
        Resources2.FixedLoadProvider loadProvider = null;
        // Either loader alone is enough, and the composite loader is given both references even
        // when one of them is null.
        if (streamLoader != null || fileDescriptorLoader != null) {
            ResourceTranscoder transcoder = glide.transcoderRegistry.get(Bitmap.class, Bitmap.class);
            Converter sourceUnitFactory = glide.dataProviderRegistry.find(StreamDescriptorHolder.class, Bitmap.class);
            CompositeModelLoader modelLoader = new CompositeModelLoader<>(streamLoader, fileDescriptorLoader);
            loadProvider = new Resources2.FixedLoadProvider<>(modelLoader, transcoder, sourceUnitFactory);
        }
        return loadProvider;
    }
}
