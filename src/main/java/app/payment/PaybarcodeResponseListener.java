/*
 * Passes a pay barcode create reply to a PaybarcodeParseTask on a new thread, so row deletion and
 * saving run off the delivery thread.
 */
package app.payment;

import com.android.volley.Response;

import org.json.JSONObject;

final class PaybarcodeResponseListener implements Response.Listener {
    final BalanceHelper service;

    PaybarcodeResponseListener(BalanceHelper service) {
        this.service = service;
    }

    @Override
    public final void onResponse(Object response) {
        JSONObject jsonObject = (JSONObject) response;
        new Thread(new PaybarcodeParseTask(this, jsonObject)).start();
    }
}
