package app.payment;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

/**
 * Loads a ParcelFileDescriptor for a String model by delegating to a Uri loader.
 */
public final class StringDescriptorLoader extends StringLoaders.BaseUrlLoader<ParcelFileDescriptor> implements DescriptorLoader<String> {
    public StringDescriptorLoader(Context context) {
        this(BitmapUtil.buildUriLoader(Uri.class, context));
    }

    public StringDescriptorLoader(Lifecycle<Uri, ParcelFileDescriptor> uriLoader) {
        super(uriLoader);
    }

    /**
     * Builds the loader from the Uri-to-ParcelFileDescriptor loader the multi-factory provides.
     */
    public static final class Factory implements ModelLoaderFactory<String, ParcelFileDescriptor> {
        @Override
        public final Lifecycle<String, ParcelFileDescriptor> create(Context context, MultiModelLoaderFactory multiFactory) {
            return new StringDescriptorLoader(multiFactory.build(Uri.class, ParcelFileDescriptor.class));
        }
    }
}
