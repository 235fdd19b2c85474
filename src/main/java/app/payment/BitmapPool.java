package app.payment;

import android.graphics.Bitmap;

/**
 * Keeps bitmaps that are no longer shown so that later decodes and transformations can reuse them
 * instead of allocating new ones.
 */
public interface BitmapPool {
    /**
     * Takes the bitmap into the pool; false means it was refused and the caller still owns it.
     */
    boolean put(Bitmap bitmap);

    /**
     * A pooled bitmap of exactly this size and config, cleared to transparent, or null.
     */
    Bitmap get(int width, int height, Bitmap.Config config);

    /**
     * Like get, but the pixels keep their old contents.
     */
    Bitmap getDirty(int width, int height, Bitmap.Config config);

    void clearMemory();

    void trimMemory(int level);
}
