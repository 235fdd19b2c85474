/*
 * Loads ParcelFileDescriptors for File models by handing a Uri-to-descriptor loader to its
 * INModelLoader superclass. The Context constructor gets that loader from BitmapUtil, and the
 * nested Factory builds one from the LoadOptions it receives.
 */
package app.payment;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;

public final class FileDescriptorLoader extends FileLoaders.INModelLoader<ParcelFileDescriptor> implements DescriptorLoader<File> {
    public FileDescriptorLoader(Context context) {
        this(BitmapUtil.buildModelLoader(Uri.class, context));
    }

    public FileDescriptorLoader(SizedLoader<Uri, ParcelFileDescriptor> uriLoader) {
        super(uriLoader);
    }

    public static final class Factory implements LoaderFactory<File, ParcelFileDescriptor> {
        @Override
        public final SizedLoader<File, ParcelFileDescriptor> create(Context context, LoadOptions multiFactory) {
            return new FileDescriptorLoader(multiFactory.build(Uri.class, ParcelFileDescriptor.class));
        }
    }
}
