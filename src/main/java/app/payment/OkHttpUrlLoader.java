/*
 * Adapts an OkHttp Call.Factory to the image loader's SizedLoader interface. The nested Factory
 * hands every loader it creates the same Call.Factory, and each load becomes an OkHttpDataFetcher
 * for the given GlideUrl. The requested width and height are not used.
 */
package app.payment;

import android.content.Context;

import java.io.InputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public final class OkHttpUrlLoader implements SizedLoader {
    private final Call.Factory callFactory;

    public OkHttpUrlLoader(Call.Factory factory) {
        this.callFactory = factory;
    }

    @Override
    public final AssetLoaderBase.Fetcher buildLoadData(Object o, int width, int height) {
        // The model must be a GlideUrl; any other type throws ClassCastException here.
        GlideUrl preferences = (GlideUrl) o;
        return new OkHttpDataFetcher(this.callFactory, preferences);
    }

    public static class Factory implements LoaderFactory<GlideUrl, InputStream> {
        /**
         * OkHttpClient created on first use and shared by every Factory built with the no-argument
         * constructor. volatile lets the double-checked locking below publish a fully built
         * client.
         */
        private static volatile Call.Factory defaultCallFactory;
        private Call.Factory callFactory;

        public Factory() {
            this(getDefaultCallFactory());
        }

        private static Call.Factory getDefaultCallFactory() {
            if (defaultCallFactory == null) {
                synchronized (Factory.class) {
                    if (defaultCallFactory == null) {
                        defaultCallFactory = new OkHttpClient();
                    }
                }
            }

            return defaultCallFactory;
        }

        public Factory(Call.Factory preferences) {
            this.callFactory = preferences;
        }

        @Override
        public final SizedLoader<GlideUrl, InputStream> create(Context context, LoadOptions loadOptions) {
            return new OkHttpUrlLoader(this.callFactory);
        }

    }

}
