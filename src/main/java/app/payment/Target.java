package app.payment;

import android.graphics.drawable.Drawable;

/**
 * What a load is shown in or handed to: it reports the size it wants, shows the placeholder while
 * the load runs, and receives the resource or the failure. It also follows the start, stop and
 * destroy events of the screen it belongs to.
 */
public interface Target<R> extends LifecycleCallbacks {
    void onLoadStarted(Drawable placeholder);

    void onLoadFailed(Exception e, Drawable errorDrawable);

    /**
     * The animation, when not null, may show the resource itself.
     */
    void onResourceReady(R resource, ResourceCallback<? super R> animation);

    void onLoadCleared(Drawable placeholder);

    /**
     * Calls back once the size is known, at once or after layout.
     */
    void getSize(DimensionListener listener);

    void setRequest(Request2 request);

    Request2 getRequest();
}
