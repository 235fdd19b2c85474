package app.payment;

import android.graphics.Bitmap;

/**
 * How a bitmap pool matches requests to pooled bitmaps and which bitmap it evicts first.
 */
public interface PoolStrategy {
    void put(Bitmap bitmap);

    Bitmap get(int width, int height, Bitmap.Config config);

    /**
     * Removes and returns the bitmap to evict, or null when empty.
     */
    Bitmap pop();

    String getBitmapKey(Bitmap bitmap);

    String getKey(int width, int height, Bitmap.Config config);

    int getSize(Bitmap bitmap);
}
