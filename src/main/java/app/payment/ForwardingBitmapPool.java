/*
 * Passes each BitmapPool call with its arguments unchanged to the pool given at construction and
 * returns that pool's result; it keeps no state of its own.
 */
package app.payment;

import android.graphics.Bitmap;

/**
 * A bitmap pool that hands every call to another pool: that of the image loader.
 */
public final class ForwardingBitmapPool implements BitmapPool {
    /**
     * Set once and never null-checked; a null pool makes the first call throw
     * NullPointerException.
     */
    private final BitmapPool pool;

    public ForwardingBitmapPool(BitmapPool pool) {
        this.pool = pool;
    }

    @Override
    public boolean put(Bitmap bitmap) {
        return pool.put(bitmap);
    }

    @Override
    public Bitmap get(int width, int height, Bitmap.Config config) {
        return pool.get(width, height, config);
    }

    @Override
    public Bitmap getDirty(int width, int height, Bitmap.Config config) {
        return pool.getDirty(width, height, config);
    }

    @Override
    public void clearMemory() {
        pool.clearMemory();
    }

    @Override
    public void trimMemory(int level) {
        pool.trimMemory(level);
    }
}
