/*
 * Links image-loading events to an ImageView. Start, clear and failure each put the given
 * placeholder or error drawable straight into the view. A ready resource is first offered to the
 * callback, and it reaches the subclass's setResource only when there is no callback or the
 * callback returns false.
 */
package app.payment;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public abstract class ImageViewTarget<Z> extends ViewTarget<ImageView, Z> implements ResourceCallback.DrawableTarget {
   public ImageViewTarget(ImageView view) {
      super(view);
   }

   @Override
   public final Drawable getDrawable() {
      return this.view.getDrawable();
   }

   @Override
   public final void setDrawable(Drawable drawable) {
      this.view.setImageDrawable(drawable);
   }

   @Override
   public final void onLoadCleared(Drawable placeholder) {
      this.view.setImageDrawable(placeholder);
   }

   @Override
   public final void onLoadFailed(Exception e, Drawable errorDrawable) {
      this.view.setImageDrawable(errorDrawable);
   }

   @Override
   public final void onLoadStarted(Drawable placeholderDrawable) {
      this.view.setImageDrawable(placeholderDrawable);
   }

   @Override
   public void onResourceReady(Z resource, ResourceCallback<? super Z> glideAnimation) {
      // A true result means the callback applied the resource itself, so setResource is skipped.
      if (glideAnimation == null || !glideAnimation.onResourceReady(resource, this)) {
         this.setResource(resource);
      }

   }

   protected abstract void setResource(Z z);
}
