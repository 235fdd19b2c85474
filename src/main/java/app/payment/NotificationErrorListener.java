/*
 * Reports a failed notification-list request's Volley error through AppUtil.reportException, with
 * no retry or broadcast.
 */
package app.payment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class NotificationErrorListener implements Response.ErrorListener {
    private PushIntentService service;

    NotificationErrorListener(PushIntentService service) {
        this.service = service;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        AppUtil.reportException(error);
    }
}
