/*
 * Pairs a drawable resource id with a colour int, both set by the constructor.
 */
package app.payment;

import android.support.annotation.DrawableRes;

public final class IconItem {

    @DrawableRes
    public int iconRes;
    private int iconColor;

    public IconItem(@DrawableRes int iconRes, int iconColor) {
        this.iconRes = iconRes;
        this.iconColor = iconColor;
    }
}
