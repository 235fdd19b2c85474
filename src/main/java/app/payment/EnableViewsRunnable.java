/*
 * Makes the request's button clickable again and calls the StatusCallback's onFinish while the
 * request's failed flag is set; steps whose weak reference is null or cleared are skipped.
 */
package app.payment;

final class EnableViewsRunnable implements Runnable {
    private ApiRequest2 request;

    EnableViewsRunnable(ApiRequest2 request) {
        this.request = request;
    }

    @Override
    public final void run() {
        if (this.request.mViewRef != null && this.request.mViewRef.get() != null) {
            ((BottomButtonBar) (this.request.mViewRef.get())).setClickable(true);
        }
        if (this.request.contextRef != null
                && this.request.contextRef.get() != null) {

            if ( this.request.failed) {
                ((StatusCallback)(this.request.contextRef.get())).onFinish();
            }

        }
    }
}
