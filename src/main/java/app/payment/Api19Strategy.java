/*
 * Pools bitmaps under keys of byte size and config and hands them back for reuse. put files a
 * bitmap in the grouped map and counts its size in the sorted sizes of its config. get and pop
 * take one out and lower that count, so the two maps move together. Keys are pooled objects
 * compared by size and config alone.
 */
package app.payment;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

/**
 * Matches pooled bitmaps by byte size and config, as bitmaps can be reconfigured to any size that
 * fits their memory from API 19. A request takes the smallest pooled bitmap of its config that is
 * at least as large and at most eight times as large, reconfigured to the asked size.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
final class Api19Strategy implements PoolStrategy {
    /**
     * A 10,000-byte request can take a pooled bitmap of at most 80,000 bytes; anything larger is
     * passed over.
     */
    private static final int MAX_SIZE_MULTIPLE = 8;
    private final KeyPool keyPool = new KeyPool();
    private final GroupedLinkedMap<Key, Bitmap> groupedMap = new GroupedLinkedMap<Key, Bitmap>();
    /**
     * Per config, the number of pooled bitmaps of each byte size, sorted so findBestKey can find
     * the smallest size at or above a request.
     */
    private final Map<Bitmap.Config, NavigableMap<Integer, Integer>> sortedSizes = new HashMap<>();

    @Override
    public void put(Bitmap bitmap) {
        int size = ImageCacheCleaner.sizeOf(bitmap);
        Key key = keyPool.get(size, bitmap.getConfig());
        groupedMap.put(key, bitmap);
        NavigableMap<Integer, Integer> sizes = sizesFor(bitmap.getConfig());
        Integer current = sizes.get(key.size);
        sizes.put(key.size, current == null ? 1 : current + 1);
    }

    @Override
    public Bitmap get(int width, int height, Bitmap.Config config) {
        // For example 100 by 100 in ARGB_8888 is 100 * 100 * 4 = 40,000 bytes.
        int size = width * height * bytesPerPixel(config);
        Key bestKey = findBestKey(keyPool.get(size, config), size, config);
        Bitmap result = groupedMap.get(bestKey);
        if (result != null) {
            // Counted off by bestKey.size, the pooled size, before reconfigure changes the bitmap.
            decrementBitmapOfSize(bestKey.size, result);
            if (result.getWidth() != width || result.getHeight() != height || result.getConfig() != config) {
                // A null config becomes ARGB_8888, matching the four bytes per pixel that
                // bytesPerPixel counted for it.
                result.reconfigure(width, height, config != null ? config : Bitmap.Config.ARGB_8888);
            }
        }
        return result;
    }

    private Key findBestKey(Key key, int size, Bitmap.Config config) {
        Integer possibleSize = sizesFor(config).ceilingKey(size);
        // With 40,000 pooled in this config, a 10,000-byte request takes it, as 40,000 is within
        // 80,000. A 400-byte request keeps its exact key, as 40,000 is over 3,200. A ceiling equal
        // to the size also keeps the requested key.
        if (possibleSize != null && possibleSize != size && possibleSize <= size * MAX_SIZE_MULTIPLE) {
            // The requested key is given back to the key pool before a key for the larger size is
            // taken.
            key.offer();
            return keyPool.get(possibleSize, config);
        }
        return key;
    }

    @Override
    public Bitmap pop() {
        Bitmap removed = groupedMap.removeLast();
        if (removed != null) {
            decrementBitmapOfSize(ImageCacheCleaner.sizeOf(removed), removed);
        }
        return removed;
    }

    private void decrementBitmapOfSize(Integer size, Bitmap removed) {
        NavigableMap<Integer, Integer> sizes = sizesFor(removed.getConfig());
        Integer current = sizes.get(size);
        if (current == null) {
            return;
        }
        // The last bitmap of a size removes the entry, so ceilingKey stops offering that size.
        if (current == 1) {
            sizes.remove(size);
        } else {
            sizes.put(size, current - 1);
        }
    }

    /**
     * Makes a config's sorted map the first time it is asked for, a null config included.
     */
    private NavigableMap<Integer, Integer> sizesFor(Bitmap.Config config) {
        NavigableMap<Integer, Integer> sizes = sortedSizes.get(config);
        if (sizes == null) {
            sizes = new TreeMap<>();
            sortedSizes.put(config, sizes);
        }
        return sizes;
    }

    @Override
    public String getBitmapKey(Bitmap bitmap) {
        return describe(ImageCacheCleaner.sizeOf(bitmap), bitmap.getConfig());
    }

    @Override
    public String getKey(int width, int height, Bitmap.Config config) {
        return describe(width * height * bytesPerPixel(config), config);
    }

    @Override
    public int getSize(Bitmap bitmap) {
        return ImageCacheCleaner.sizeOf(bitmap);
    }

    @Override
    public String toString() {
        return "Api19Strategy{groupedMap=" + groupedMap + ", sortedSizes=" + sortedSizes + "}";
    }

    private static String describe(int size, Bitmap.Config config) {
        return "[" + size + "](" + config + ")";
    }

    private static int bytesPerPixel(Bitmap.Config config) {
        if (config == Bitmap.Config.ALPHA_8) {
            return 1;
        } else if (config == Bitmap.Config.RGB_565 || config == Bitmap.Config.ARGB_4444) {
            return 2;
        }
        return 4;
    }

    static final class KeyPool extends ObjectPool {
        @Override
        protected ScrollWebView.ScrollCallback create() {
            return new Key(this);
        }

        /**
         * Takes a key from the pool and overwrites both fields, so whatever it held before does
         * not matter.
         */
        Key get(int size, Bitmap.Config config) {
            Key result = (Key) obtain();
            result.size = size;
            result.config = config;
            return result;
        }
    }

    /**
     * Equal by size and config, so a key made for a request finds the group that put filed under
     * another key object.
     */
    static final class Key implements ScrollWebView.ScrollCallback {
        private final KeyPool pool;
        int size;
        Bitmap.Config config;

        Key(KeyPool pool) {
            this.pool = pool;
        }

        void offer() {
            onScroll();
        }

        /**
         * Goes back to the pool while it holds fewer than 20 keys.
         */
        @Override
        public void onScroll() {
            if (pool.queue.size() < 20) {
                pool.queue.offer(this);
            }
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof Key) {
                Key other = (Key) o;
                return size == other.size && config == other.config;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return 31 * size + (config != null ? config.hashCode() : 0);
        }

        @Override
        public String toString() {
            return describe(size, config);
        }
    }
}
