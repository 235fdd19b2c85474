/*
 * Loads ParcelFileDescriptors for String models by handing a Uri-to-descriptor loader to its
 * BaseUrlLoader superclass. The Context constructor gets that loader from BitmapUtil, and the
 * nested Factory builds one from the LoadOptions it receives.
 */
package app.payment;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

public final class StringDescriptorLoader extends StringLoaders.BaseUrlLoader<ParcelFileDescriptor> implements DescriptorLoader<String> {
    public StringDescriptorLoader(Context context) {
        this(BitmapUtil.buildModelLoader(Uri.class, context));
    }

    public StringDescriptorLoader(SizedLoader<Uri, ParcelFileDescriptor> uriLoader) {
        super(uriLoader);
    }

    public static final class Factory implements LoaderFactory<String, ParcelFileDescriptor> {
        @Override
        public final SizedLoader<String, ParcelFileDescriptor> create(Context context, LoadOptions multiFactory) {
            return new StringDescriptorLoader(multiFactory.build(Uri.class, ParcelFileDescriptor.class));
        }
    }
}
