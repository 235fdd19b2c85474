/*
 * Serves Integer-keyed ParcelFileDescriptor loads by giving the ResourceUriLoader base a Uri-keyed
 * descriptor loader. The Factory builds that loader from LoadOptions, while the one-argument
 * constructor gets it from BitmapUtil.
 */
package app.payment;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

public final class UriFileDescriptorLoader extends ResourceUriLoader<ParcelFileDescriptor> implements DescriptorLoader {
    /**
     * 建立 {@link UriFileDescriptorLoader} 的工廠。
     */
    public static final class Factory implements LoaderFactory<Integer, ParcelFileDescriptor> {
        @Override
        public final SizedLoader<Integer, ParcelFileDescriptor> create(Context context, LoadOptions factory) {
            // The Integer model is handled by the base class, which uses the Uri-keyed loader
            // built here.
            return new UriFileDescriptorLoader(context, factory.build(Uri.class, ParcelFileDescriptor.class));
        }
    }

    public UriFileDescriptorLoader(Context context) {
        this(context, BitmapUtil.buildModelLoader(Uri.class, context));
    }

    public UriFileDescriptorLoader(Context context, SizedLoader<Uri, ParcelFileDescriptor> modelLoader) {
        super(context, modelLoader);
    }
}
