/*
 * Measures elapsed time: nowNanos takes a timestamp, and elapsedMillis turns the gap since that
 * timestamp into milliseconds on the same clock, chosen by API level.
 */
package app.payment;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.SystemClock;

public final class TimeUtils {
    /**
     * Converts clock units to milliseconds: 1e-6 for nanoseconds on API 17 and up, 1.0 for the
     * millisecond clock before.
     */
    private static final double NANO_SCALE;

    static {
        NANO_SCALE = Build.VERSION_CODES.JELLY_BEAN_MR1 <= Build.VERSION.SDK_INT
                ? 1.0 / Math.pow(10.0, 6.0) : 1.0;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static long nowNanos() {
        // elapsedRealtimeNanos is only available from API 17; older versions fall back to wall-clock millis
        return Build.VERSION_CODES.JELLY_BEAN_MR1 <= Build.VERSION.SDK_INT
                ? SystemClock.elapsedRealtimeNanos()
                : System.currentTimeMillis( );
    }

    /**
     * Expects a value from nowNanos; for example, on API 17+ a gap of 2,500,000 ns gives 2.5.
     */
    public static double elapsedMillis(final long time) {
        return NANO_SCALE * ((Build.VERSION_CODES.JELLY_BEAN_MR1 <= Build.VERSION.SDK_INT ?
                SystemClock.elapsedRealtimeNanos( ) : System.currentTimeMillis( )) - time);
    }
}
