/*
 * Handles the verify-captcha reply for CaptchaActivity by parsing the JSON string under "response"
 * and branching on "result". On success it opens NextStepActivity with the same user_action_id and
 * closes the captcha screen. The two other named results clear the input and show a dialog, and
 * the second of these offers a resend through CaptchaRetryListener. Any other result changes
 * nothing.
 */
package app.payment;

import android.content.Intent;

import com.android.volley.Response;

import org.json.JSONObject;

final class CaptchaResponseListener implements Response.Listener {
    final CaptchaActivity activity;

    CaptchaResponseListener(CaptchaActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResponse(Object response) {
        JSONObject response2 = (JSONObject) response;
        try {
            JSONObject data = new JSONObject(response2.getString("response"));
            if ("success".equals(data.getString("result"))) {
                Intent intent = new Intent(this.activity, NextStepActivity.class);
                intent.putExtra("user_action_id", this.activity.userActionId);
                // Passed as the string "false", not as a boolean extra.
                intent.putExtra("call_self", "false");
                this.activity.startActivity(intent);
                this.activity.finish();
                // Called right after finish so that the slide animation applies to this screen
                // switch.
                this.activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            } else if ("captcha_verifed_fail".equals(data.getString("result"))) {
                this.activity.captchaInput.setText("");
                new ConfirmDialog(this.activity, R.string.msg_captcha_verify_failed).show();
            } else if ("invalid_captcha".equals(data.getString("result"))) {
                this.activity.captchaInput.setText("");
                MessageDialog messageDialog = new MessageDialog(this.activity, R.string.msg_invalid_captcha_resend);
                AppUtil.getInstance();
                messageDialog.confirmButton.setText("\u662f");
                AppUtil.getInstance();
                messageDialog.cancelButton.setText("\u5426");
                // The retry listener reaches the activity through this object's activity field.
                messageDialog.listener = new CaptchaRetryListener(this);
                messageDialog.show();
            }
        } catch (Exception e) {
            new ConfirmDialog(this.activity, R.string.general_error).show();
            AppUtil.reportException(e);
        }
    }
}
