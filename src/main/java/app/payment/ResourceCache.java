package app.payment;

/**
 * Resources are keyed by DigestHelper.DigestUpdater. A RemovalListener can be set to hear about
 * removed entries.
 */
public interface ResourceCache {
    void clearMemory();

    Resource.ResourceCallback<?> put(DigestHelper.DigestUpdater key,
                                     Resource.ResourceCallback<?> result);

    Resource.ResourceCallback<?> remove(DigestHelper.DigestUpdater key);

    void setRemovalListener(RemovalListener listener);

    void trimMemory(int level);

    public interface RemovalListener {
        void onResourceRemoved(Resource.ResourceCallback<?> resource);
    }
}
