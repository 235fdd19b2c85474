package app.payment;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Queue;

/**
 * Helpers of the image loader: thread checks before the caches are touched, bitmap sizes, pools
 * and hex digests.
 */
public final class ImageCacheCleaner {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private ImageCacheCleaner() {
    }

    /**
     * Throws unless called on the main thread, the only thread that may change the caches and
     * the requests.
     */
    public static void clean() {
        MainThreadUtil.assertMainThread();
    }

    /**
     * Throws when called on the main thread, where waiting for a load would block the screen.
     */
    public static void assertBackgroundThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalArgumentException("You must call this method on a background thread");
        }
    }

    public static <T> Queue<T> createQueue(int size) {
        return new ArrayDeque<T>(size);
    }

    /**
     * A copy to iterate over while the original may change.
     */
    public static <T> List<T> copyOf(Collection<T> other) {
        return new ArrayList<T>(other);
    }

    /**
     * The bytes the bitmap's pixels take.
     */
    public static int sizeOf(Bitmap bitmap) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                return bitmap.getAllocationByteCount();
            } catch (NullPointerException e) {
                // a recycled bitmap has no buffer any more
            }
        }
        return bitmap.getHeight() * bitmap.getRowBytes();
    }

    public static String toHexString(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 0xFF;
            chars[i * 2] = HEX[v >>> 4];
            chars[i * 2 + 1] = HEX[v & 0x0F];
        }
        return new String(chars);
    }
}
