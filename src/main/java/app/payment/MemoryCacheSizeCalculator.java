/*
 * Sizes the image memory cache and the Bitmap pool once, in the constructor, and exposes the
 * results as final fields. The sizes come from the app's memory class and the screen's pixel area.
 * Both start as whole-screen multiples and are shrunk together to a share of the memory class when
 * they would not fit.
 */
package app.payment;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;

/**
 * 圖片內存緩存大小計算
 *
 */
public final class MemoryCacheSizeCalculator {

    private final Context context;

    /**
     * 內存緩存大小
     */
    public final int memoryCacheSize;
    /**
     * Bitmap池大小
     */
    public final int bitmapPoolSize;

    public MemoryCacheSizeCalculator(Context context) {
        this(context, (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE),
                new ScreenDimensions(context.getResources().getDisplayMetrics()));
    }

    private MemoryCacheSizeCalculator(Context context, ActivityManager activityManager, ScreenDimensions screenDimensions) {
        this.context = context;

        // Memory class is given in megabytes. Two 10-bit shifts multiply it by 1048576, so 64
        // becomes 67108864 bytes.
        int memoryClass = (activityManager.getMemoryClass() << 10 << 10);
        // KitKat and later ask the system; earlier releases count as low-memory only below
        // Honeycomb.
        boolean isLowMemoryDevice = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
                activityManager.isLowRamDevice() : Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
        // 可用的最大內存
        int maxSize = Math.round(memoryClass * (isLowMemoryDevice ? 0.33f : 0.4f));

        // 一屏ARGB_8888圖片的大小; Bitmap池取4屏, 內存緩存取2屏
        int screenSize = screenDimensions.getWidth() * screenDimensions.getHeight() << 2;
        // Example: a 1080x1920 screen gives screenSize 8294400, pool 33177600 and cache 16588800,
        // a total of 49766400. With memory class 64 on a device that is not low-RAM, maxSize is
        // 26843546, so the branch runs: one sixth rounds to 4473924, giving cache 8947848 and pool
        // 17895696.
        int bitmapPoolSize = screenSize << 2;
        int memoryCacheSize = screenSize << 1;
        if (bitmapPoolSize + memoryCacheSize > maxSize) {
            // 6等分: 內存緩存取2份, Bitmap池取4份
            bitmapPoolSize = Math.round(maxSize / 6F);
            memoryCacheSize = (bitmapPoolSize << 1);
            bitmapPoolSize = (bitmapPoolSize << 2);
        }

        this.bitmapPoolSize = bitmapPoolSize;
        this.memoryCacheSize = memoryCacheSize;

        if (Log.isLoggable("MemorySizeCalculator", Log.DEBUG)) {
            Formatter.formatFileSize(this.context, this.memoryCacheSize);
            Formatter.formatFileSize(this.context, this.bitmapPoolSize);
            Formatter.formatFileSize(this.context, maxSize);
            activityManager.getMemoryClass();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                activityManager.isLowRamDevice();
            }
        }
    }

    /**
     * Reports raw pixel width and height from the DisplayMetrics given at construction.
     */
    static final class ScreenDimensions implements DimensionsProvider {
        private final DisplayMetrics displayMetrics;

        public ScreenDimensions(DisplayMetrics displayMetrics) {
            this.displayMetrics = displayMetrics;
        }

        @Override
        public final int getWidth() {
            return this.displayMetrics.widthPixels;
        }

        @Override
        public final int getHeight() {
            return this.displayMetrics.heightPixels;
        }
    }

    interface DimensionsProvider {
        int getWidth();
        int getHeight();
    }
}
