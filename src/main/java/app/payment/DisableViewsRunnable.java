/*
 * Runs once ApiRequest2 has built its body: makes the button unclickable and, when showMessage is
 * set, calls showProgress, or calls onResult with an empty first argument for a non-empty message.
 * Steps whose weak reference is null or cleared are skipped.
 */
package app.payment;

import android.text.TextUtils;

final class DisableViewsRunnable implements Runnable {
    private ApiRequest2 request;

    DisableViewsRunnable(ApiRequest2 request) {
        this.request = request;
    }

    @Override
    public final void run() {
        if (request.mViewRef != null && request.mViewRef.get() != null) {
            ((BottomButtonBar) request.mViewRef.get()).setClickable(false);
        }

        if (request.contextRef != null && request.contextRef.get() != null
                && request.showMessage) {
            if (TextUtils.isEmpty(request.message)) {
                ((StatusCallback) request.contextRef.get()).showProgress();
            } else {
                ((StatusCallback) request.contextRef.get()).onResult("", request.message);
            }
        }
    }
}
