/*
 * Reports a failed pay barcode create request; no broadcast is sent, so the stored OTP rows stay
 * as they were.
 */
package app.payment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class PaybarcodeErrorListener implements Response.ErrorListener {
    private BalanceHelper service;

    PaybarcodeErrorListener(BalanceHelper service) {
        this.service = service;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        AppUtil.reportException(error);
    }
}
