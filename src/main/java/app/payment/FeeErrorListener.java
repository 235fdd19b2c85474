/*
 * Reports a failed fee-list request through AppUtil.reportException; nothing here retries the
 * request or changes the stored start time.
 */
package app.payment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class FeeErrorListener implements Response.ErrorListener {
    private TransactionSyncService service;

    FeeErrorListener(TransactionSyncService service) {
        this.service = service;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        AppUtil.reportException(error);
    }
}
