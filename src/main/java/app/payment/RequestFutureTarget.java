/*
 * Target for a load whose result can also be awaited as a Future: it holds its Request2, reports
 * its size through a DimensionListener, and receives the start, failure, clear and ready
 * callbacks.
 */
package app.payment;

import android.graphics.drawable.Drawable;

import java.util.concurrent.Future;

public interface RequestFutureTarget<R> extends LifecycleCallbacks, Future<R> {
    Request2 getRequest();

    void getSize(DimensionListener listener);

    void onLoadCleared(Drawable placeholder);

    void onLoadFailed(Exception exception, Drawable errorDrawable);

    void onLoadStarted(Drawable placeholder);

    void onResourceReady(R resource, ResourceCallback<? super R> callback);

    void setRequest(Request2 request);

}
