package app.payment;

import android.support.annotation.DrawableRes;

/**
 * One cell of a logo grid that is paid to: the receiver's name, its code and its logo.
 */
public final class IconItem2 {

    public String name;
    public String code;
    @DrawableRes
    public int iconRes;

    public IconItem2(String name, String code, @DrawableRes int iconRes) {
        this.name = name;
        this.code = code;
        this.iconRes = iconRes;
    }
}
