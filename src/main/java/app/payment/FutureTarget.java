package app.payment;

import android.graphics.drawable.Drawable;

import java.util.concurrent.Future;

/**
 * A target that can be waited on for its result, under its obfuscated name and with its
 * obfuscated method names, kept as the code names them. The default methods map the
 * {@link Target} calls of the loader onto them.
 */
public interface FutureTarget<R> extends Target<R>, Future<R> {
    /** The size the target wants. */
    void ˏ(DimensionListener listener);

    /** Keeps the request. */
    void ˋ(Request2 request);

    /** The kept request. */
    Request2 ﾟ();

    /** The load was cleared. */
    void ˎ(Drawable placeholder);

    /** The load started. */
    void ˋ(Drawable placeholder);

    /** The load failed. */
    void ˏ(Exception e, Drawable errorDrawable);

    /** The resource arrived. */
    void ˎ(R resource, ResourceAnimation<? super R> animation);

    @Override
    default void getSize(DimensionListener listener) {
        ˏ(listener);
    }

    @Override
    default void setRequest(Request2 request) {
        ˋ(request);
    }

    @Override
    default Request2 getRequest() {
        return ﾟ();
    }

    @Override
    default void onLoadCleared(Drawable placeholder) {
        ˎ(placeholder);
    }

    @Override
    default void onLoadStarted(Drawable placeholder) {
        ˋ(placeholder);
    }

    @Override
    default void onLoadFailed(Exception e, Drawable errorDrawable) {
        ˏ(e, errorDrawable);
    }

    @SuppressWarnings("unchecked")
    @Override
    default void onResourceReady(R resource, ResourceCallback<? super R> animation) {
        ˎ(resource, animation instanceof ResourceAnimation ? (ResourceAnimation<? super R>) animation : null);
    }
}
