package app.payment;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

/**
 * Loads a ParcelFileDescriptor for an Integer model by delegating to a Uri loader.
 */
public final class UriFileDescriptorLoader extends ResourceUriLoader<ParcelFileDescriptor> implements LifecycleListener<Integer> {
    /**
     * 建立 {@link UriFileDescriptorLoader} 的工廠。
     */
    public static final class Factory implements ModelLoaderFactory<Integer, ParcelFileDescriptor> {
        @Override
        public final Lifecycle<Integer, ParcelFileDescriptor> create(Context context, MultiModelLoaderFactory factory) {
            // Wraps the factory's Uri-to-ParcelFileDescriptor loader.
            return new UriFileDescriptorLoader(context, factory.build(Uri.class, ParcelFileDescriptor.class));
        }
    }

    public UriFileDescriptorLoader(Context context) {
        // Without a factory, the Uri loader comes from BitmapUtil.buildModelLoader.
        this(context, BitmapUtil.buildModelLoader(Uri.class, context));
    }

    public UriFileDescriptorLoader(Context context, Lifecycle<Uri, ParcelFileDescriptor> modelLoader) {
        super(context, modelLoader);
    }
}
