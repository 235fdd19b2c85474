/*
 * Bitmap target for the store logo: setResource wraps the loaded bitmap in a circular
 * RoundedBitmapDrawable and sets it on the activity's logoImage, the same view that onCreate
 * passes to the constructor.
 */
package app.payment;

import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

final class CoverTarget extends BitmapTarget {

	private StoreDetailActivity activity;

	CoverTarget(StoreDetailActivity activity, ImageView imageView) {
		super(imageView);
		this.activity = activity;
	}

	@Override
	protected final void setResource(Bitmap resource) {
		RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(this.activity.getResources(), resource);
		circularBitmapDrawable.setCircular(true);
		this.activity.logoImage.setImageDrawable(circularBitmapDrawable);
	}

}
