package app.payment;

import android.os.Looper;

/**
 * Guards the calls that may only run on the main thread.
 */
public final class MainThreadUtil {

    public static void assertMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalArgumentException("You must call this method on the main thread");
        }
    }
}
