/*
 * Reports a failed card issuer info request; the stored shop rows are left unchanged.
 */
package app.payment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class ShopInfoErrorListener implements Response.ErrorListener {
    private BalanceHelper service;

    ShopInfoErrorListener(BalanceHelper service) {
        this.service = service;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        AppUtil.reportException(error);
    }
}
