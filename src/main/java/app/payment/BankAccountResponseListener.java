/*
 * Carries the start time syncBankAccounts read from A5 into a BankAccountParseTask, which it
 * starts on a new thread for each reply so the page is parsed and saved off the delivery thread.
 */
package app.payment;

import com.android.volley.Response;

import org.json.JSONObject;

final class BankAccountResponseListener implements Response.Listener {
    final BalanceHelper service;
    final String startTime;

    BankAccountResponseListener(BalanceHelper service, String str) {
        this.service = service;
        this.startTime = str;
    }

    @Override
    public final void onResponse(Object response) {
        JSONObject jsonObject = (JSONObject) response;
        new Thread(new BankAccountParseTask(this, jsonObject)).start();
    }
}
