/*
 * Stores the pay barcode OTP rows from a create reply and broadcasts BCAST_PAYBARCODE_UPDATE; a
 * non-success result is reported as a JSONException holding the indented body.
 */
package app.payment;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.PaybarcodeOtpRow;

final class PaybarcodeParseTask implements Runnable {
    private PaybarcodeResponseListener parent;
    private JSONObject jsonResponse;

    PaybarcodeParseTask(PaybarcodeResponseListener parent, JSONObject jsonResponse) {
        this.parent = parent;
        this.jsonResponse = jsonResponse;
    }

    @Override
    public final void run() {
        try {
            JSONObject jSONObject = new JSONObject(this.jsonResponse.getString("response"));
            if ("success".equals(jSONObject.getString("result"))) {
                JSONArray jSONArray = jSONObject.getJSONArray("paybarcode");
                // Old rows are deleted only when the reply holds at least one new row, so an empty
                // success keeps the current rows yet still sends the update broadcast.
                if (0 < jSONArray.length()) {
                    PaybarcodeGenerator.getInstance().deleteAllRows();
                }
                ArrayList<PaybarcodeOtpRow> otpRows = new ArrayList<>();
                for (int i = 0; i < jSONArray.length(); i++) {
                    otpRows.add(new PaybarcodeOtpRow(jSONArray.getJSONObject(i)));
                }
                PaybarcodeGenerator.getInstance().saveOtpRows(otpRows);
                Intent intent = new Intent();
                intent.setAction("tw.com.quavazo.android.pi.services.action.BCAST_PAYBARCODE_UPDATE");
                LocalBroadcastManager.getInstance(parent.service).sendBroadcast(intent);
                // return skips the throw below, which is reached only when result is not
                // "success".
                return;
            }
            throw new JSONException(jSONObject.toString(4));
        } catch (Exception e) {
            AppUtil.reportException(e);
        }
    }
}
