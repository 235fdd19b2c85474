/*
 * Handles the Taiwan bill query reply. On success it wraps the returned message and amount with
 * the water number and opens WaterFeePaymentActivity with request code 200. Otherwise it shows an
 * error dialog, and any parsing exception ends in the general error dialog.
 */
package app.payment;

import android.content.Intent;

import com.android.volley.Response;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.netdata.response.platform.WaterFeeInfo;
import tw.com.quavazo.android.pi.netdata.response.platform.WaterFeeQueryInfo;
import app.ErrorCodeHelper;

final class WaterBillResponseListener implements Response.Listener<JSONObject> {
    private WaterBillActivity activity;
    private String waterNo;

    WaterBillResponseListener(WaterBillActivity activity, String waterNo) {
        this.activity = activity;
        this.waterNo = waterNo;
    }

    @Override
    public final void onResponse(JSONObject response) {
        // Loading is hidden before parsing, so every outcome below, exceptions included, leaves
        // the screen usable.
        activity.hideLoading();
        try {
            // The response field holds JSON encoded as a string, so it is parsed a second time; a
            // missing or malformed field throws into the catch.
            JSONObject ret = new JSONObject(response.getString("response"));
            if ("success".equals(ret.getString("result"))) {
                JSONObject data = ret.getJSONObject("data");
                WaterFeeInfo waterFeeInfo = new WaterFeeInfo();
                waterFeeInfo.message = data.getString("message");
                waterFeeInfo.money = data.getString("money");
                WaterFeeQueryInfo waterInfo = new WaterFeeQueryInfo(waterNo, waterFeeInfo);
                Intent intent = new Intent(activity, WaterFeePaymentActivity.class);
                intent.putExtra("waterNo", waterNo);
                intent.putExtra("waterInfo", waterInfo);
                activity.startActivityForResult(intent, 200);
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            } else {
                // A failure result first calls AppUtil.syncUserData, then maps err_code to text
                // through ErrorCodeHelper primed with the whole result object; any other result
                // value gets the general error text.
                if ("failure".equals(ret.getString("result"))) {
                    AppUtil.syncUserData();
                    String errCode = ret.getString("err_code");
                    new ConfirmDialog(activity, ErrorCodeHelper.getInstance().withErrorMessage(ret).getErrorMessage(errCode)).show();
                } else {
                    new ConfirmDialog(activity, R.string.general_error).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            new ConfirmDialog(activity, R.string.general_error).show();
        }
    }
}
