package app.payment;

import android.annotation.SuppressLint;
import app.payment.FileCache.CacheKey;
import app.payment.NumberKeyView.Recyclable;

public final class ResourceLruCache extends LruCache2 implements ResourceCache {
    private RemovalListener listener;

    @Override
    public final Recyclable put(CacheKey key, Recyclable resource) {
        CacheKey accessToken = key;
        Recyclable notification = resource;
        return (Recyclable) super.put(accessToken, notification);
    }

    @Override
    protected final void onItemEvicted(Object key, Object value) {
        Recyclable item = (Recyclable) value;
        if (this.listener != null) {
            this.listener.onResourceRemoved(item);
        }

    }

    @Override
    protected final int sizeOf(Object value) {
        Recyclable item = (Recyclable) value;
        return item.getSize();
    }

    @Override
    public final Recyclable remove(CacheKey key) {
        CacheKey accessToken = key;
        return (Recyclable) super.remove(accessToken);
    }

    public ResourceLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    public final void setRemovalListener(RemovalListener removalListener) {
        this.listener = removalListener;
    }

    @Override
    @SuppressLint(value = {"InlinedApi"})
    public final void trimMemory(int level) {
        // Level 60 or above clears everything. Levels 40 to 59 halve the cache, e.g. a current
        // size of 800 is trimmed to 400.
        if (level >= 60) {
            this.clearMemory();
        } else if (level >= 40) {
            this.trimToSize(this.currentSize / 2);
        }

    }

}
