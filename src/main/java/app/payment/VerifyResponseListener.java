package app.payment;

import android.content.Intent;

import com.android.volley.Response;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.ProfileRow;

/**
 * Handles the verify result. An unknown result value changes nothing, while a missing key or bad
 * JSON shows the exception dialog.
 */
final class VerifyResponseListener implements Response.Listener<JSONObject> {

    final SmsVerifyActivity activity;

    VerifyResponseListener(final SmsVerifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResponse(final JSONObject response) {
        try {
            JSONObject result = new JSONObject(response.getString("response"));
            if ("matched".equals(result.getString("result"))) {
                // verified
                AppUtil.EncryptedPrefs prefs = AppUtil.getInstance().new EncryptedPrefs();
                // On a match, the device secret key from the response is stored under "D3" before
                // the profile id is saved and the screen moves on.
                prefs.putString("S0", "SE");
                prefs.putString("D3", result.getString("device_secret_key"));
                // apply is skipped when the prefs have no editor.
                if (prefs.editor != null)
                    prefs.editor.apply();
                ProfileRow profile = ProfileRow.getInstance();
                profile.setId(result.getString("user_id"));
                profile.save();
                final Intent intent = new Intent(activity, PolicyAgreementActivity.class);
                // These are the same extras as the binding path, so the QR code and URL binding
                // state reach PolicyAgreementActivity.
                intent.putExtra("third_way_info", activity.thirdWayInfo);
                if (activity.qrcodeType != null && activity.qrcodeOtp != null) {
                    intent.putExtra("qrcode_type", activity.qrcodeType);
                    intent.putExtra("qrcode_otp", activity.qrcodeOtp);
                }
                if (activity.isUrlBinding)
                    intent.putExtra("is_url_binding", true);
                activity.startActivity(intent);
                activity.finish();
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.stop);
            } else if ("not_matched".equals(result.getString("result"))) {
                // Each rejected result clears the input so that the user types the code again.
                activity.codeInput.setText("");
                new ConfirmDialog(activity, R.style.InfoDialogStyle_txt_code_not_matched).show();
            } else if ("over_verify_time_limit".equals(result.getString("result"))) {
                activity.codeInput.setText("");
                MessageDialog dialog = new MessageDialog(activity, R.style.InfoDialogStyle_txt_over_verify_time_limit);
                dialog.confirmButton.setText("是");
                dialog.cancelButton.setText("否");
                // Confirming either limit dialog requests a new SMS code.
                dialog.listener = new VerifyTimeLimitDialogListener(this);
                dialog.show();
            } else if ("over_verify_limit".equals(result.getString("result"))) {
                activity.codeInput.setText("");
                MessageDialog dialog = new MessageDialog(activity, R.style.InfoDialogStyle_txt_over_verify_limit);
                dialog.confirmButton.setText("是");
                dialog.cancelButton.setText("否");
                dialog.listener = new VerifyLimitDialogListener(this);
                dialog.show();
            }
        } catch (Exception e) {
            new ConfirmDialog(activity, R.style.InfoDialogStyle_txt_exception).show();
            AppUtil.reportException(e);
        }
    }
}
