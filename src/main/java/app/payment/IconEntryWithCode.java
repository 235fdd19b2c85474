package app.payment;

import android.support.annotation.DrawableRes;

/**
 * One cell of an icon grid: its logo and the code its click is handled by.
 */
public final class IconEntryWithCode {

    @DrawableRes
    public int iconRes;
    public int code;

    public IconEntryWithCode(@DrawableRes int iconRes, int code) {
        this.iconRes = iconRes;
        this.code = code;
    }
}
