/*
 * Handles the water-fee query reply for the scan screen. It ends loading and parses the nested
 * payload. On success with a data object, it builds fee info from the data's message and money,
 * hands it with the queried code to the activity, and closes the activity. Success without data,
 * and failure, both show a mapped error message whose confirm calls onErrorDialogClosed. Any other
 * result, or any exception, calls waterFeeError.
 */
package app.payment;

import com.android.volley.Response;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.netdata.response.platform.WaterFeeInfo;
import tw.com.quavazo.android.pi.netdata.response.platform.WaterFeeQueryInfo;
import app.ErrorCodeHelper;

final class WaterFeeQueryListener implements Response.Listener<JSONObject> {

    /**
     * The queried code, passed unchanged to the activity along with the fee info.
     */
    private String code;
    final PaymentScanActivity activity;

    WaterFeeQueryListener(PaymentScanActivity activity, String code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void onResponse(JSONObject response) {
        // Called before the try, so loading ends even when parsing fails.
        this.activity.onFinish();
        try {
            JSONObject data = new JSONObject(response.getString("response"));
            if("success".equals(data.getString("result"))) {
                if(data.has("data")) {
                    JSONObject info = data.getJSONObject("data");

                    WaterFeeInfo waterFeeInfo = new WaterFeeInfo();
                    waterFeeInfo.message = info.getString("message");
                    // money stays a string, exactly as the reply gives it.
                    waterFeeInfo.money = info.getString("money");

                    // The code is stored in the query info and also passed separately to
                    // doWaterFee.
                    WaterFeeQueryInfo queryInfo = new WaterFeeQueryInfo(code, waterFeeInfo);

                    activity.doWaterFee(code, queryInfo);
                    activity.finish();
                    activity.overridePendingTransition(R.anim.stay, R.anim.slide_out_right);

                } else {
                    // A success reply without data must still carry err_code; if it does not,
                    // getString throws and the catch calls waterFeeError.
                    String err_code = data.getString("err_code");
                    String errorMsg = ErrorCodeHelper.getInstance().withErrorMessage(data).getErrorMessage(err_code);
                    ConfirmDialog dialog = new ConfirmDialog(activity, errorMsg);
                    dialog.confirmListener = new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            activity.onErrorDialogClosed();
                        }
                    };
                    dialog.show();
                }


            } else if("failure".equals(data.getString("result"))) {
                String err_code = data.getString("err_code");
                // Failure messages are mapped through ErrorCodeHelper from the whole data object
                // and its err_code.
                String errorMsg = ErrorCodeHelper.getInstance().withErrorMessage(data).getErrorMessage(err_code);

                ConfirmDialog dialog = new ConfirmDialog(activity, errorMsg);
                dialog.confirmListener = new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        activity.onErrorDialogClosed();
                    }
                };
                dialog.show();

            } else {
                activity.waterFeeError();
            }

        } catch (Exception e) {
            activity.waterFeeError();
            AppUtil.reportException(e);
        }

    }
}
