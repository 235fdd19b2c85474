/*
 * Receives a transaction-list page and runs TxnResponseTask on a new thread, carrying the service,
 * the stored start time and the request's optional push message.
 */
package app.payment;

import com.android.volley.Response;

import org.json.JSONObject;

final class TxnListListener implements Response.Listener {
    final TransactionSyncService service;
    final String startTime;
    final String message;

    TxnListListener(TransactionSyncService service, String strStartTime, String strMessage) {
        this.service = service;
        this.startTime = strStartTime;
        this.message = strMessage;
    }

    @Override
    public final void onResponse(Object response) {
        new Thread(new TxnResponseTask(this, (JSONObject) response)).start();
    }
}
