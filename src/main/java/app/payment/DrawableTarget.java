/*
 * Image view target that puts each delivered Drawable into the wrapped ImageView through
 * setImageDrawable.
 */
package app.payment;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public final class DrawableTarget extends ImageViewTarget<Drawable> {
	public DrawableTarget(final ImageView imageView) {
		super(imageView);
	}
	
	@Override
	protected final void setResource(final Drawable drawable) {
		this.view.setImageDrawable(drawable);
	}
}
