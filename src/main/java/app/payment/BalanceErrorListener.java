/*
 * Reports a failed wallet balance request from BalanceHelper through AppUtil.reportException, with
 * no retry and no broadcast.
 */
package app.payment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class BalanceErrorListener implements Response.ErrorListener {
    private BalanceHelper service;

    BalanceErrorListener(BalanceHelper service) {
        this.service = service;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        AppUtil.reportException(error);
    }
}
