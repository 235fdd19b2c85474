package app.payment;

import android.util.DisplayMetrics;

/**
 * Screen sizes shared by the whole app. AppUtil.onCreate fills them from the display once, before
 * any screen lays itself out with them.
 */
public final class DeviceMetricsUtil {

    public static float density;
    public static int screenWidth;
    public static int bannerHeight;
    public static int gridItemWidth;
    public static int thumbnailWidth;

    /**
     * A display narrower than 720 pixels is compact: barcodes are drawn at a fixed size there.
     */
    public static boolean isCompact(DisplayMetrics displayMetrics) {
        return displayMetrics.widthPixels < 720;
    }
}
