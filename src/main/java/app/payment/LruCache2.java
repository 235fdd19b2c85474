package app.payment;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cache that holds entries up to a total size and drops the least recently used ones first.
 * map keeps the entries in access order. Subclasses measure entries with sizeOf (1 each by
 * default) and hear of dropped ones through onItemEvicted.
 */
public class LruCache2<K, V> {
    public final LinkedHashMap<K, V> map = new LinkedHashMap<>(100, 0.75f, true);
    public final int maxSize;
    public int currentSize;

    public LruCache2(int maxSize) {
        this.maxSize = maxSize;
    }

    protected int sizeOf(V item) {
        return 1;
    }

    protected void onItemEvicted(K key, V item) {
    }

    public V get(K key) {
        return map.get(key);
    }

    /**
     * Adds the entry and returns the one it replaced. An item bigger than the whole cache is not
     * kept; it is handed to onItemEvicted at once.
     */
    public V put(K key, V item) {
        int itemSize = sizeOf(item);
        if (itemSize >= maxSize) {
            onItemEvicted(key, item);
            return null;
        }
        V previous = map.put(key, item);
        if (item != null) {
            currentSize += itemSize;
        }
        if (previous != null) {
            currentSize -= sizeOf(previous);
        }
        trimToSize(maxSize);
        return previous;
    }

    public V remove(K key) {
        V value = map.remove(key);
        if (value != null) {
            currentSize -= sizeOf(value);
        }
        return value;
    }

    public void clearMemory() {
        trimToSize(0);
    }

    /**
     * Drops the least recently used entries until the total is at most size.
     */
    protected void trimToSize(int size) {
        while (currentSize > size && !map.isEmpty()) {
            Map.Entry<K, V> last = map.entrySet().iterator().next();
            V toRemove = last.getValue();
            currentSize -= sizeOf(toRemove);
            K key = last.getKey();
            map.remove(key);
            onItemEvicted(key, toRemove);
        }
    }
}
