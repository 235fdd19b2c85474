/*
 * Supplies the two Uri-specific steps of a Uri fetcher: opening a local Uri as a read-only file
 * descriptor, and closing that descriptor when the data is released.
 */
package app.payment;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Opens a local Uri (file, content, android.resource) as a file descriptor.
 */
public final class DescriptorUriFetcher extends UriFetcher<ParcelFileDescriptor> {

    public DescriptorUriFetcher(Context context, Uri uri) {
        super(context, uri);
    }

    @Override
    protected ParcelFileDescriptor openData(Uri uri, ContentResolver contentResolver) throws FileNotFoundException {
        // A null descriptor from the resolver becomes a FileNotFoundException, so callers get an
        // exception rather than null data.
        android.content.res.AssetFileDescriptor descriptor = contentResolver.openAssetFileDescriptor(uri, "r");
        if (descriptor == null) {
            throw new FileNotFoundException("No file descriptor for " + uri);
        }
        // Only the plain file descriptor inside the asset descriptor is handed on, and closeData
        // later closes it.
        return descriptor.getParcelFileDescriptor();
    }

    @Override
    protected void closeData(ParcelFileDescriptor data) throws IOException {
        data.close();
    }
}
