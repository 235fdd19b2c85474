package app.payment;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The thumbnails made so far, by file path, in memory: at most an eighth of the heap, the least
 * recently used dropped first. The screen that shows them creates the shared instance.
 */
public final class BitmapCache {
    public static BitmapCache instance;
    public final LruCache<String, Bitmap> memoryCache;

    public BitmapCache() {
        int maxKilobytes = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        memoryCache = new LruCache<String, Bitmap>(maxKilobytes) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return Math.max(1, ImageCacheCleaner.sizeOf(bitmap) / 1024);
            }
        };
    }
}
