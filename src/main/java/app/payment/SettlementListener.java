/*
 * Receives the settlement-list response and runs SettlementResponseTask on a new thread, passing
 * the service and the start time the request was built from.
 */
package app.payment;

import com.android.volley.Response;

import org.json.JSONObject;

final class SettlementListener implements Response.Listener {
    final TransactionSyncService service;
    final String startTime;
    private String message;

    SettlementListener(TransactionSyncService service, String strStartTime) {
        this.service = service;
        this.startTime = strStartTime;
        message = null;

    }

    @Override
    public final void onResponse(Object response) {
        new Thread(new SettlementResponseTask(this, (JSONObject) response)).start();
    }
}
