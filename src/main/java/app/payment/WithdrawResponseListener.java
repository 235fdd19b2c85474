/*
 * Keeps the A3 start time that syncWithdrawals read and starts a WithdrawParseTask on a new thread
 * for each reply; that task falls back to this time when a page is empty.
 */
package app.payment;

import com.android.volley.Response;

import org.json.JSONObject;

final class WithdrawResponseListener implements Response.Listener {
    final BalanceHelper service;
    final String startTime;

    WithdrawResponseListener(BalanceHelper service, String str) {
        this.service = service;
        this.startTime = str;
    }

    @Override
    public final void onResponse(Object response) {
        JSONObject jsonObject = (JSONObject) response;
        new Thread(new WithdrawParseTask(this, jsonObject)).start();
    }
}
