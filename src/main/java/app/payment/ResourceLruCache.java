/*
 * Size-bounded LRU cache of recyclable resources keyed by CacheKey, built on LruCache2. Each
 * entry's weight is its getSize value. Evicted items go to the optional RemovalListener so the
 * owner can reuse or release them, and trimMemory empties or halves the cache under memory
 * pressure.
 */
package app.payment;

import android.annotation.SuppressLint;
import app.payment.FileCache.CacheKey;

public final class ResourceLruCache extends LruCache2 implements ResourceCache {
    private RemovalListener listener;

    @Override
    public final NumberKeyView.Recyclable put(CacheKey key, NumberKeyView.Recyclable resource) {
        CacheKey accessToken = key;
        NumberKeyView.Recyclable notification = resource;
        return (NumberKeyView.Recyclable) super.put(accessToken, notification);
    }

    @Override
    protected final void onItemEvicted(Object key, Object value) {
        NumberKeyView.Recyclable item = (NumberKeyView.Recyclable) value;
        // The listener is optional; with none set, evicted items are simply dropped.
        if (this.listener != null) {
            this.listener.onResourceRemoved(item);
        }

    }

    @Override
    protected final int sizeOf(Object value) {
        NumberKeyView.Recyclable item = (NumberKeyView.Recyclable) value;
        return item.getSize();
    }

    @Override
    public final NumberKeyView.Recyclable remove(CacheKey key) {
        CacheKey accessToken = key;
        return (NumberKeyView.Recyclable) super.remove(accessToken);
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
        // Level 60 and above (TRIM_MEMORY_MODERATE, TRIM_MEMORY_COMPLETE) clears everything.
        // Levels 40 to 59 halve the current size, for example from 8,000,000 to 4,000,000. Lower
        // levels leave the cache alone.
        if (level >= 60) {
            this.clearMemory();
        } else if (level >= 40) {
            this.trimToSize(this.currentSize / 2);
        }

    }

}
