package app.payment;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * A bitmap target of an image view; {@link #showBitmap} shows the bitmap and may be overridden to
 * show it otherwise.
 */
public class BitmapImageViewTarget extends BitmapTarget {

    public BitmapImageViewTarget(ImageView view) {
        super(view);
    }

    @Override
    protected final void setResource(Bitmap bitmap) {
        showBitmap(bitmap);
    }

    protected void showBitmap(Bitmap bitmap) {
        view.setImageBitmap(bitmap);
    }
}
