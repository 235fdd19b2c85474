/*
 * Reports a failed pay barcode validate request; AppUtil.onBarcodeValidated is not called on this
 * path.
 */
package app.payment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class PaybarcodeValidateErrorListener implements Response.ErrorListener {
    private BalanceHelper service;

    PaybarcodeValidateErrorListener(BalanceHelper service) {
        this.service = service;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        AppUtil.reportException(error);
    }
}
