package app.payment;

import android.content.Context;

import java.io.InputStream;
import java.net.URL;

public final class UrlStreamLoader extends BaseUrlLoader.StreamLoader<InputStream> {
    public UrlStreamLoader(final SizedLoader<GlideUrl, InputStream> sizedLoader) {
        super(sizedLoader);
    }

    /**
     * Handles a URL key by delegating to the loader that options build for GlideUrl to
     * InputStream.
     */
    public static final class Factory implements LoaderFactory<URL, InputStream> {
        @Override
        public final SizedLoader<URL, InputStream> create(final Context context, final LoadOptions options) {
            return new UrlStreamLoader(options.build(GlideUrl.class, InputStream.class));
        }
    }
}
