/*
 * Receives a fee-list page and hands it to FeeResponseTask on a new thread, together with the
 * start time, message and skip offset of the request that produced it.
 */
package app.payment;

import com.android.volley.Response;

import org.json.JSONObject;

final class FeeListListener implements Response.Listener {
    final TransactionSyncService service;
    final String startTime;
    final String message;
    final int skip;

    FeeListListener(TransactionSyncService service, String strStartTime, String message, int skip) {
        this.service = service;
        this.startTime = strStartTime;
        this.message = message;
        this.skip = skip;
    }

    @Override
    public final void onResponse(Object response) {
        // The cast expects the request to deliver a JSONObject; parsing and database writes then
        // run off the thread Volley delivers responses on.
        new Thread(new FeeResponseTask(this, (JSONObject) response)).start();
    }
}
