package app.payment;

import android.content.Intent;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Handles the verify-captcha response for ForgotPasswordActivity.
 */
final class VerifyResponseListener implements Response.Listener {
    final ForgotPasswordActivity activity;

    VerifyResponseListener(ForgotPasswordActivity forgotPasswordActivity) {
        this.activity = forgotPasswordActivity;
    }

    @Override
    public final void onResponse(Object response) {
        JSONObject jsonResponse = (JSONObject) response;
        try {
            JSONObject jsonContent = new JSONObject(jsonResponse.getString("response"));
            if ("success".equals(jsonContent.getString("result"))) {
                // On success the user goes on to LoginActivity and this screen closes.
                Intent forgotPasswordIntent = new Intent(this.activity, LoginActivity.class);
                this.activity.startActivity(forgotPasswordIntent);
                this.activity.finish();
                this.activity.overridePendingTransition(2130771992, 2130771995);
            } else if ("captcha_verifed_fail".equals(jsonContent.getString("result"))) {
                this.activity.captchaInput.setText("");
                new ConfirmDialog(this.activity, 2131690191).show();
            } else if ("invalid_captcha".equals(jsonContent.getString("result"))) {
                this.activity.captchaInput.setText("");
                MessageDialog dialog = new MessageDialog(this.activity, 2131690192);
                AppUtil.getInstance();
                dialog.confirmButton.setText("\u662f");
                AppUtil.getInstance();
                dialog.cancelButton.setText("\u5426");
                dialog.listener = new InvalidCaptchaListener(this);
                dialog.show();
            }
        } catch (Exception e) {
            // A response that cannot be parsed shows the generic error dialog.
            new ConfirmDialog(this.activity, 2131689779).show();
            AppUtil.reportException(e);
        }
    }
}
