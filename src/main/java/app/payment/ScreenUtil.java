package app.payment;

import android.content.res.Resources;

/**
 * The display's metrics, read once.
 */
public final class ScreenUtil {

    public static final class Metrics {
        public static float density = Resources.getSystem().getDisplayMetrics().density;
    }
}
