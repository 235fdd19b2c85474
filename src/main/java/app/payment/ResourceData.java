package app.payment;

import android.graphics.Bitmap;

/**
 * A decoded image that is either a still bitmap or an animated GIF; exactly one of the two
 * resources is set.
 */
public final class ResourceData {
    public final NumberKeyView.Recyclable<Bitmap> bitmapResource;
    public final NumberKeyView.Recyclable<GifDrawable> gifResource;

    public ResourceData(NumberKeyView.Recyclable<Bitmap> bitmapResource, NumberKeyView.Recyclable<GifDrawable> gifResource) {
        if (bitmapResource != null && gifResource != null) {
            throw new IllegalArgumentException("Can only contain either a bitmap resource or a gif resource, not both");
        }
        if (bitmapResource == null && gifResource == null) {
            throw new IllegalArgumentException("Must contain either a bitmap resource or a gif resource");
        }
        this.bitmapResource = bitmapResource;
        this.gifResource = gifResource;
    }
}
