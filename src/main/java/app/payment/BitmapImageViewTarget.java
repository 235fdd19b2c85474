package app.payment;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * A bitmap target of an image view under its obfuscated name, kept as the code names it; ᐝ shows
 * the bitmap and may be overridden to show it otherwise.
 */
public class BitmapImageViewTarget extends BitmapTarget {

    public BitmapImageViewTarget(ImageView view) {
        super(view);
    }

    @Override
    protected final void setResource(Bitmap bitmap) {
        ᐝ(bitmap);
    }

    protected void ᐝ(Bitmap bitmap) {
        view.setImageBitmap(bitmap);
    }
}
