/*
 * Casts a balance reply to JSONObject and hands it to a BalanceParseTask on a new thread, so
 * parsing and saving run off the delivery thread.
 */
package app.payment;

import com.android.volley.Response;

import org.json.JSONObject;

final class BalanceResponseListener implements Response.Listener {
    final BalanceHelper service;

    BalanceResponseListener(BalanceHelper service) {
        this.service = service;
    }

    @Override
    public final void onResponse(Object response) {
        JSONObject jsonObject = (JSONObject) response;
        new Thread(new BalanceParseTask(this, jsonObject)).start();
    }
}
