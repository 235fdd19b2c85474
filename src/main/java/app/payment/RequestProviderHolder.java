/*
 * Chooses a ResourceCallback for each request. When firstResource is true or memory is false it
 * returns NeverMatch.getInstance(); otherwise it returns one AnimationRequestListener, built from
 * config the first time it is needed and reused by every later call of that kind.
 */
package app.payment;

public final class RequestProviderHolder<R> implements RequestFactory<R> {

    private final AnimationRequestListener.AnimationProvider config;
    private ResourceCallback<R> cachedRequest;


    RequestProviderHolder(AnimationRequestListener.AnimationProvider config) {
        this.config = config;
    }


    @Override
    public final ResourceCallback<R> createRequest(boolean firstResource, boolean memory) {
        if (firstResource || !memory) {
            return NeverMatch.getInstance();
        } else {
            if (cachedRequest == null) {
                cachedRequest = new AnimationRequestListener<R>(config);
            }
            return cachedRequest;
        }
    }
}
