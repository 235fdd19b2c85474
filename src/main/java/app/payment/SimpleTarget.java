package app.payment;

/**
 * A target that is not a view. It asks for the original size of the image (unless the request
 * sets one) and hands the result to {@link #onResourceLoaded}.
 */
public abstract class SimpleTarget<Z> extends BaseTarget<Z> {

    /**
     * Receives the loaded resource and the animation, which may be null.
     */
    public abstract void onResourceLoaded(Object resource, ResourceAnimation animation);

    @Override
    public final void onResourceReady(Z resource, ResourceCallback<? super Z> animation) {
        onResourceLoaded(resource, animation instanceof ResourceAnimation ? (ResourceAnimation) animation : null);
    }

    @Override
    public final void getSize(DimensionListener listener) {
        listener.onDimensionChanged(Integer.MIN_VALUE, Integer.MIN_VALUE);
    }
}
