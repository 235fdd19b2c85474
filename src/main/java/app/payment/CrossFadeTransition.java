/*
 * Shows a newly loaded drawable by fading it in over the one a target already holds, or hands it
 * to a delegate callback when the target is empty.
 */
package app.payment;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

/**
 * A {@link ResourceCallback} that performs a cross fade between an existing drawable
 * and the new drawable using a {@link TransitionDrawable}.
 */
public final class CrossFadeTransition<T extends Drawable> implements ResourceCallback {

  private final int duration;

  private final ResourceCallback<T> delegate;

  public CrossFadeTransition(ResourceCallback<T> delegate) {
    this.delegate = delegate;
    // TransitionDrawable.startTransition takes milliseconds, so the fade lasts 300 ms.
    this.duration = 300;
  }

  @Override
  public boolean onResourceReady(Object current, final ResourceCallback.DrawableTarget target) {
    final Drawable currentDrawable = (Drawable) current;
    Drawable previous = target.getDrawable();

    if (previous != null) {
      TransitionDrawable transitionDrawable =
          new TransitionDrawable(new Drawable[] {previous, currentDrawable});
      transitionDrawable.setCrossFadeEnabled(true);
      transitionDrawable.startTransition(duration);
      target.setDrawable(transitionDrawable);
      return true;
    } else {
      // With nothing to fade from, the delegate shows the drawable, and false reports that no
      // transition was applied.
      delegate.onResourceReady((T) currentDrawable, target);
      return false;
    }
  }
}
