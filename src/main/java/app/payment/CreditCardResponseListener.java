/*
 * Keeps the A4 start time that syncCards read and, for each reply, starts a CreditCardParseTask on
 * a new thread, which uses that time as the cursor when the page is empty.
 */
package app.payment;

import com.android.volley.Response;

import org.json.JSONObject;

final class CreditCardResponseListener implements Response.Listener {
    final BalanceHelper service;
    final String startTime;

    CreditCardResponseListener(BalanceHelper service, String str) {
        this.service = service;
        this.startTime = str;
    }

    @Override
    public final void onResponse(Object response) {
        JSONObject jsonObject = (JSONObject) response;
        new Thread(new CreditCardParseTask(this, jsonObject)).start();
    }
}
