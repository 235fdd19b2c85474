package app.payment;

import android.graphics.drawable.Drawable;

import java.util.concurrent.Future;

/**
 * A target that can be waited on for its result. Its implementations receive the loader's
 * {@link Target} calls through the methods below, onto which the default methods map them.
 */
public interface FutureTarget<R> extends Target<R>, Future<R> {
    /** The size the target wants. */
    void reportSize(DimensionListener listener);

    /** Keeps the request. */
    void keepRequest(Request2 request);

    /** The kept request. */
    Request2 keptRequest();

    /** The load was cleared. */
    void onCleared(Drawable placeholder);

    /** The load started. */
    void onStarted(Drawable placeholder);

    /** The load failed. */
    void onFailed(Exception e, Drawable errorDrawable);

    /** The resource arrived. */
    void onResourceLoaded(R resource, ResourceAnimation<? super R> animation);

    @Override
    default void getSize(DimensionListener listener) {
        reportSize(listener);
    }

    @Override
    default void setRequest(Request2 request) {
        keepRequest(request);
    }

    @Override
    default Request2 getRequest() {
        return keptRequest();
    }

    @Override
    default void onLoadCleared(Drawable placeholder) {
        onCleared(placeholder);
    }

    @Override
    default void onLoadStarted(Drawable placeholder) {
        onStarted(placeholder);
    }

    @Override
    default void onLoadFailed(Exception e, Drawable errorDrawable) {
        onFailed(e, errorDrawable);
    }

    @SuppressWarnings("unchecked")
    @Override
    default void onResourceReady(R resource, ResourceCallback<? super R> animation) {
        onResourceLoaded(resource, animation instanceof ResourceAnimation ? (ResourceAnimation<? super R>) animation : null);
    }
}
