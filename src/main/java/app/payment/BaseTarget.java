/*
 * Adapter base for Target implementations. It keeps the Request2 passed to setRequest for
 * getRequest to return, and makes every lifecycle and load callback a no-op; onDestroy is final,
 * so subclasses cannot override it.
 */
package app.payment;

import android.graphics.drawable.Drawable;

public abstract class BaseTarget<Z> implements Target<Z> {
    private Request2 request;

    @Override
    public void setRequest(Request2 request) {
        this.request = request;
    }

    @Override
    public Request2 getRequest() {
        return this.request;
    }

    @Override
    public final void onDestroy() {
    }

    @Override
    public void onLoadCleared(Drawable cleared) {
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }
}
