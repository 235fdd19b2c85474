/*
 * Resolves each GlideUrl model to one shared instance through an optional ModelCache, then wraps
 * the result in a UrlFetcher. A factory owns a single cache and gives it to every loader it
 * creates, so all loaders from one factory share lookups. A loader built without a cache passes
 * each model straight through.
 */
package app.payment;

import android.content.Context;

import java.io.InputStream;

/**
 * Passes each GlideUrl through a shared cache so that equal models resolve to one stored instance
 * before a fetcher is built.
 */
public final class CachedUrlLoader implements SizedLoader {
    private final ModelCache<GlideUrl, GlideUrl> cache;

    public CachedUrlLoader() {
        this(null);
    }

    public CachedUrlLoader(ModelCache<GlideUrl, GlideUrl> modelcache) {
        cache = modelcache;
    }

    @Override
    public final AssetLoaderBase.Fetcher buildLoadData(Object s, int i, int j) {
        GlideUrl urlmodel = (GlideUrl) s;
        Object obj = urlmodel;
        if (cache != null) {
            ModelCache<GlideUrl, GlideUrl> modelcache = cache;
            ModelCache.CacheKey cachekey = ModelCache.CacheKey.obtain(urlmodel);
            GlideUrl result = modelcache.cache.map.get(cachekey);
            // The lookup key goes back to the pool right after the read. On a miss, a fresh key is
            // obtained for the put, so the key just returned to the pool is never the one stored
            // in the map.
            ModelCache.CacheKey.pool.offer(cachekey);
            obj = result;
            if (obj == null) {
                modelcache = cache;
                cachekey = ModelCache.CacheKey.obtain(urlmodel);
                modelcache.cache.put(cachekey, urlmodel);
                obj = urlmodel;
            }
        }
        return new UrlFetcher((GlideUrl) obj);
    }

    public static final class CachedUrlLoaderFactory
            implements LoaderFactory<GlideUrl, InputStream> {

        /**
         * Created once per factory and shared by every CachedUrlLoader that the factory's create
         * returns.
         */
        private final ModelCache<GlideUrl, GlideUrl> cache = new ModelCache<>(500);

        @Override
        public final SizedLoader<GlideUrl, InputStream> create(Context context, LoadOptions loadoptions) {
            return new CachedUrlLoader(cache);
        }
    }
}
