package app.payment;

import android.content.Context;

import java.io.InputStream;

/**
 * Passes each UrlModel through a shared cache so that equal models resolve to one stored instance
 * before a fetcher is built.
 */
public final class CachedUrlLoader implements SizedLoader {
    private final LookupCache<UrlModel, UrlModel> cache;

    public CachedUrlLoader() {
        this(null);
    }

    public CachedUrlLoader(LookupCache<UrlModel, UrlModel> modelcache) {
        cache = modelcache;
    }

    @Override
    public final ResourceLoading.Fetcher buildLoadData(Object s, int i, int j) {
        UrlModel urlmodel = (UrlModel) s;
        Object obj = urlmodel;
        // With no cache, the given model is used as is.
        if (cache != null) {
            LookupCache<UrlModel, UrlModel> modelcache = cache;
            LookupCache.Key cachekey = LookupCache.Key.obtain(urlmodel);
            UrlModel result = (UrlModel) modelcache.cache.entries.get(cachekey);
            // The lookup key goes back to the pool at once. That is why a fresh key is obtained
            // for the put: the stored key must stay with the cache.
            LookupCache.Key.pool.offer(cachekey);
            obj = result;
            if (obj == null) {
                modelcache = cache;
                cachekey = LookupCache.Key.obtain(urlmodel);
                modelcache.cache.put(cachekey, urlmodel);
                obj = urlmodel;
            }
        }
        return new UrlFetcher((UrlModel) obj);
    }

    public static final class CachedUrlLoaderFactory
            implements LoaderFactory<UrlModel, InputStream> {

        /**
         * One cache per factory, shared by every loader the factory creates.
         */
        private final LookupCache<UrlModel, UrlModel> cache = new LookupCache<>(500);

        @Override
        public final SizedLoader<UrlModel, InputStream> create(Context context, LoadOptions loadoptions) {
            return new CachedUrlLoader(cache);
        }
    }
}
