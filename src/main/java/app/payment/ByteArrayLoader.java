/*
 * Turns a byte-array model into a fetcher that streams those bytes. The nested Factory hands out a
 * new loader on every create call, and the requested width and height are not used when building
 * the fetcher.
 */
package app.payment;

import android.content.Context;

import java.io.InputStream;

public final class ByteArrayLoader implements SizedLoader {
    private final String id;

    public static final class Factory implements LoaderFactory<byte[], InputStream> {
        @Override
        public final SizedLoader<byte[], InputStream> create(Context context, LoadOptions loadOptions) {
            return new ByteArrayLoader();
        }
    }

    public ByteArrayLoader() {
        this("");
    }

    @Deprecated
    private ByteArrayLoader(String id) {
        this.id = id;
    }

    @Override
    public final AssetLoaderBase.Fetcher buildLoadData(Object model, int width, int height) {
        // The model must be a byte[]; any other type throws ClassCastException here.
        byte[] bytes = (byte[]) model;
        return new ByteArrayStreamLoader.ByteArrayFetcher(bytes, this.id);
    }
}
