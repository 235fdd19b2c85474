/*
 * Resource callback that, whenever a resource is ready, restarts an animation on the target's
 * view. A fresh call to the injected provider's createAnimation supplies the animation each time.
 */
package app.payment;

import android.view.View;
import android.view.animation.Animation;

public final class AnimationRequestListener<R> implements ResourceCallback<R> {
    private final AnimationProvider animationProvider;

    AnimationRequestListener(final AnimationProvider animationProvider1) {
        this.animationProvider = animationProvider1;
    }

    @Override
    public final boolean onResourceReady(final R resource, final ResourceCallback.DrawableTarget target) {

        final View view = target.getView();

        if (view != null) {
            // Clearing first stops any animation still running from an earlier load before the new
            // one starts.
            view.clearAnimation();
            view.startAnimation(this.animationProvider.createAnimation());
        }

        return false;


    }

   interface AnimationProvider {
        Animation createAnimation();
    }
}
