/*
 * Calls showConnectionError on the request's StatusCallback, skipping it when the weak reference
 * is null or cleared; ApiRequest2 posts it when a reply cannot be decrypted or handled.
 */
package app.payment;

final class ResetWaitingRunnable implements Runnable {
    private ApiRequest2 request;

    ResetWaitingRunnable(ApiRequest2 request) {
        this.request = request;
    }

    @Override
    public final void run() {
        if (request.contextRef != null
                && request.contextRef.get() != null) {
            ((StatusCallback)
                    this.request.contextRef.get()).showConnectionError();
        }
    }
}
