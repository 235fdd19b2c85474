/*
 * Handles a failed token refresh by sending the completion broadcast only; the stored token stays
 * unchanged and the error is not reported.
 */
package app.payment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class TokenRefreshErrorListener implements Response.ErrorListener {
    private PushIntentService service;

    TokenRefreshErrorListener(PushIntentService service) {
        this.service = service;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        PushIntentService.sendRefreshComplete(service);
    }
}
