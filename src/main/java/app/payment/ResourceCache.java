package app.payment;

/**
 * Resources are keyed by FileCache.CacheKey. A RemovalListener can be set to hear about
 * removed entries.
 */
public interface ResourceCache {
    void clearMemory();

    NumberKeyView.Recyclable<?> put(FileCache.CacheKey key,
                                     NumberKeyView.Recyclable<?> result);

    NumberKeyView.Recyclable<?> remove(FileCache.CacheKey key);

    void setRemovalListener(RemovalListener listener);

    void trimMemory(int level);

    public interface RemovalListener {
        void onResourceRemoved(NumberKeyView.Recyclable<?> resource);
    }
}
