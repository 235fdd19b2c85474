/*
 * Image view target that shows each delivered Bitmap by setting it directly on the wrapped
 * ImageView.
 */
package app.payment;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * A target that receives Bitmap resources.
 */
public class BitmapTarget extends ImageViewTarget<Bitmap> {

    public BitmapTarget(ImageView view) {
        super(view);
    }

    @Override
    protected void setResource(Bitmap bitmap) {
        view.setImageBitmap(bitmap);
    }
}
