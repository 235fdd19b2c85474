/*
 * Parses a wallet balance reply off the response thread. The "response" field holds JSON text, and
 * when its result is "success" the wallet and points values are copied into the BalanceRow
 * singleton, saved, and announced with BCAST_BALANCE_UPDATE.
 */
package app.payment;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.BalanceRow;

final class BalanceParseTask implements Runnable {
    private BalanceResponseListener parent;
    private JSONObject jsonResponse;

    BalanceParseTask(BalanceResponseListener parent, JSONObject jsonResponse) {
        this.parent = parent;
        this.jsonResponse = jsonResponse;
    }

    @Override
    public final void run() {
        try {
            // The reply wraps the real body as a string under "response", so it is parsed a second
            // time; a missing field throws JSONException into the catch.
            JSONObject body = new JSONObject(jsonResponse.getString("response"));
            if ("success".equals(body.getString("result"))) {
                JSONObject jsonWallet = body.getJSONObject("wallet");
                if (BalanceRowHolder.instance == null) {
                    BalanceRowHolder.instance = new BalanceRowHolder();
                }
                BalanceRow bRow;
                bRow = BalanceRow.getInstance();
                bRow.setId(jsonWallet.getString("id"));
                // Amounts arrive as strings and go through Integer.parseInt, so a non-numeric or
                // decimal value such as "12.5" throws NumberFormatException, and the catch then
                // skips save and the broadcast.
                bRow.setReceivableAmount(Integer.parseInt(jsonWallet.getString("receivable_amount")));
                bRow.setDepositedAmount(Integer.parseInt(jsonWallet.getString("deposit_amount")));
                JSONObject jsonPoints = body.getJSONObject("points");
                bRow.setPointID(jsonPoints.getString("points_stats_id"));
                bRow.setPointAmount(Integer.parseInt(jsonPoints.getString("total_points")));
                bRow.setPointExpireIn30Days(Integer.parseInt(jsonPoints.getString("expire_in_30_days")));
                bRow.save();
                Intent intent = new Intent();
                intent.setAction("tw.com.quavazo.android.pi.services.action.BCAST_BALANCE_UPDATE");
                LocalBroadcastManager.getInstance(parent.service).sendBroadcast(intent);
            } else {
                // Any result other than "success" becomes a JSONException holding the body
                // indented by 4, so the reported error carries the whole reply.
                throw new JSONException(body.toString(4));
            }
        } catch (Exception e) {
            AppUtil.reportException(e);
        }
    }
}
