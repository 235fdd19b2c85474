package app.payment;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Sizes that list rows and pictures are laid out with. They are taken when first used, from the
 * display and from the sizes AppUtil.onCreate put in DeviceMetricsUtil.
 */
public final class DisplayDensity {

    public static float density = DeviceMetricsUtil.density;
    public static int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
    /** Banner rows are as tall as the banner. */
    public static int itemHeight = DeviceMetricsUtil.bannerHeight;
    /** Square pictures, three to a row, as wide as a grid item. */
    public static int IMAGE_SIZE = DeviceMetricsUtil.gridItemWidth;

    /**
     * A display narrower than 720 pixels is small: codes are drawn at a fixed small size there.
     */
    public static boolean isSmallScreen(DisplayMetrics displayMetrics) {
        return displayMetrics.widthPixels < 720;
    }
}
