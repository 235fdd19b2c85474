/*
 * Base for fetchers that open data behind a content Uri through the ContentResolver. loadData asks
 * the subclass to open the data and keeps it, so cleanup can later hand the same object to
 * closeData. getId uses the Uri's string form as the fetcher's identity.
 */
package app.payment;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;

public abstract class UriFetcher<T> implements AssetLoaderBase.Fetcher<T> {
    private final Context context;
    private T data;
    private final Uri uri;

    protected abstract void closeData(T t) throws IOException;

    protected abstract T openData(Uri uri, ContentResolver contentResolver) throws FileNotFoundException;

    public UriFetcher(Context context, Uri uri) {
        // Keeps the application context rather than the one passed in, so the fetcher never holds
        // on to a short-lived context such as an Activity.
        this.context = context.getApplicationContext();
        this.uri = uri;
    }

    @Override
    public final T loadData(int priority) throws FileNotFoundException {
        ContentResolver contentResolver = this.context.getContentResolver();
        this.data = openData(this.uri, contentResolver);
        return this.data;
    }

    @Override
    public final void cleanup() {
        // Does nothing when nothing was opened. An IOException from closeData is swallowed, so
        // cleanup never throws.
        if (this.data != null) {
            try {
                closeData(this.data);
            } catch (IOException e) {
                // Failures while closing are ignored
            }
        }
    }

    @Override
    public final void cancel() {
    }

    @Override
    public final String getId() {
        return this.uri.toString();
    }
}
