/*
 * Supplies the stream-specific open and close steps to UriFetcher: open through the
 * ContentResolver, close by closing the stream.
 */
package app.payment;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens a local Uri (file, content, android.resource) as a stream.
 */
public final class UriStreamFetcher extends UriFetcher<InputStream> {

    public UriStreamFetcher(Context context, Uri uri) {
        super(context, uri);
    }

    @Override
    protected InputStream openData(Uri uri, ContentResolver contentResolver) throws FileNotFoundException {
        InputStream stream = contentResolver.openInputStream(uri);
        // ContentResolver.openInputStream can return null. Throwing here gives the caller an
        // exception instead of a null stream.
        if (stream == null) {
            throw new FileNotFoundException("No stream for " + uri);
        }
        return stream;
    }

    @Override
    protected void closeData(InputStream data) throws IOException {
        data.close();
    }
}
