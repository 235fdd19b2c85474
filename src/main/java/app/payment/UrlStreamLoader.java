package app.payment;

import android.content.Context;

import java.io.InputStream;
import java.net.URL;

public final class UrlStreamLoader extends BaseUrlLoader.StreamLoader<InputStream> {
    public UrlStreamLoader(final SizedLoader<UrlModel, InputStream> sizedLoader) {
        super(sizedLoader);
    }

    /**
     * Handles a URL key by delegating to the loader that options build for UrlModel to
     * InputStream.
     */
    public static final class Factory implements LoaderFactory<URL, InputStream> {
        @Override
        public final SizedLoader<URL, InputStream> create(final Context context, final LoadOptions options) {
            return new UrlStreamLoader(options.build(UrlModel.class, InputStream.class));
        }
    }
}
