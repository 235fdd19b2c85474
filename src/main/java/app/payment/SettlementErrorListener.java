/*
 * Reports a failed settlement-list request through AppUtil.reportException; no fee sync follows,
 * since fetchFees is reached only from a successful settlement response.
 */
package app.payment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class SettlementErrorListener implements Response.ErrorListener {
    private TransactionSyncService service;

    SettlementErrorListener(TransactionSyncService service) {
        this.service = service;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        AppUtil.reportException(error);
    }
}
