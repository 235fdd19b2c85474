package app.payment;

import com.android.volley.Response;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.R;

/**
 * Handles the bind response: a success dialog, an error-code message, or a generic error.
 */
final class BindResponseListener implements Response.Listener<JSONObject> {
    private WaterMeterBindActivity activity;

    BindResponseListener(WaterMeterBindActivity waterMeterBindActivity) {
        this.activity = waterMeterBindActivity;
    }

    @Override
    public final void onResponse(JSONObject jsonObject) {
        // Called before parsing so it runs on every outcome, pairing with the showLoading call
        // made before the request.
        this.activity.onFinish();
        try {
            JSONObject jSONObject = new JSONObject(jsonObject.getString("response"));
            if ("success".equals(jSONObject.getString("result"))) {
                ConfirmDialog confirmDialog = new ConfirmDialog(this.activity, "約定成功");
                confirmDialog.confirmListener = new BindSuccessCallback(this.activity);
                confirmDialog.show();
                return;
            }

            // For "failure", the text comes from ErrorCodeHelper keyed by err_code. A missing
            // err_code throws and falls to the generic dialog.
            if ("failure".equals(jSONObject.getString("result"))) {
                String errorCode = jSONObject.getString("err_code");
                ConfirmDialog confirmDialog = new ConfirmDialog(this.activity,
                        ErrorCodeHelper.getInstance().withErrorMessage(jSONObject).getErrorMessage(errorCode));
                confirmDialog.show();
                return;
            }

            // Any other result value gets the generic error without a report.
            ConfirmDialog confirmDialog = new ConfirmDialog(this.activity, R.string.ui_msg_happen_exception);
            confirmDialog.show();

        } catch (Exception e) {
            ConfirmDialog confirmDialog = new ConfirmDialog(this.activity, R.string.ui_msg_happen_exception);
            confirmDialog.show();
            AppUtil.reportException(e);
        }
    }
}
