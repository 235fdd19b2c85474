package app.payment;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * The animation that shows a newly loaded resource in a view, such as a cross fade or a view
 * animation.
 */
public interface ResourceCallback<R> {
    /**
     * Returns true when the animation has put the resource into the view itself; false leaves it
     * to the target.
     */
    boolean onResourceReady(R current, DrawableTarget adapter);

    /**
     * The view of a target as an animation sees it: the view and the drawable it shows.
     */
    interface DrawableTarget {
        View getView();

        Drawable getDrawable();

        void setDrawable(Drawable drawable);
    }
}
