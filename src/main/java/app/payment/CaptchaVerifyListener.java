/*
 * Acts on the server's answer to a captcha check from CaptchaActivity2. On success it opens
 * PhoneChangeActivity and closes the captcha screen. On a wrong or invalid captcha it clears the
 * input and shows a dialog; for an invalid captcha that dialog offers a resend through
 * InvalidCaptchaCallback.
 */
package app.payment;

import android.content.Intent;

import com.android.volley.Response;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.R;

final class CaptchaVerifyListener implements Response.Listener<JSONObject> {
    /**
     * Package-visible so that InvalidCaptchaCallback can reach the activity through this listener.
     */
    final CaptchaActivity2 activity;

    CaptchaVerifyListener(CaptchaActivity2 captchaActivity) {
        this.activity = captchaActivity;
    }

    @Override
    public final void onResponse(JSONObject jsonObject) {
        try {
            JSONObject jSONObject = new JSONObject(jsonObject.getString("response"));
            if ("success".equals(jSONObject.getString("result"))) {
                Intent intent = new Intent(this.activity, PhoneChangeActivity.class);
                this.activity.startActivity(intent);
                this.activity.finish();
                // overridePendingTransition is called after startActivity and finish, so it sets
                // the animation for this switch of screens.
                this.activity.overridePendingTransition(R.anim.activity_other_scale_in, R.anim.activity_other_slide_out_right);
                return;
            }

            if ("captcha_verifed_fail".equals(jSONObject.getString("result"))) {
                this.activity.captchaInput.setText("");
                ConfirmDialog confirmDialog = new ConfirmDialog(this.activity, R.string.msg_captcha_verify_fail);
                confirmDialog.show();
                return;
            }

            // Any result other than these three shows nothing; a reply missing "response" or
            // "result" goes to the catch below.
            if ("invalid_captcha".equals(jSONObject.getString("result"))) {
                this.activity.captchaInput.setText("");
                MessageDialog confirmDialog = new MessageDialog(this.activity, R.string.msg_invalid_captcha);
                AppUtil.getInstance();
                confirmDialog.confirmButton.setText("是");
                AppUtil.getInstance();
                confirmDialog.cancelButton.setText("否");
                confirmDialog.listener = new InvalidCaptchaCallback(this);
                confirmDialog.show();
            }
        } catch (Exception e) {
            ConfirmDialog confirmDialog = new ConfirmDialog(this.activity, R.string.ui_msg_happen_exception);
            confirmDialog.show();
            AppUtil.reportException(e);
        }
    }
}
