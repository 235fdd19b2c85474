/*
 * Holds the memory cache, bitmap pool and decode format it is built with, plus a Handler bound to
 * the main Looper, whose posted work runs on the UI thread.
 */
package app.payment;

import android.os.Handler;
import android.os.Looper;

public final class MainThreadPoster {
    private final ResourceCache memoryCache;
    private final BitmapPool bitmapPool;
    private final DecodeFormat decodeFactory;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public MainThreadPoster(ResourceCache memoryCache, BitmapPool bitmapPool, DecodeFormat decodeFactory) {
        this.memoryCache = memoryCache;
        this.bitmapPool = bitmapPool;
        this.decodeFactory = decodeFactory;
    }
}
