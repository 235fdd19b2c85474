package app.payment;

import com.android.volley.Response;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.ProfileRow;

final class VerifyResponseListener implements Response.Listener<JSONObject> {
    final PhoneVerifyActivity activity;

    VerifyResponseListener(PhoneVerifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResponse(JSONObject response) {
        try {
            // The "response" field holds JSON encoded as a string, so it is parsed a second time.
            // A missing key or bad JSON ends in the generic error dialog.
            JSONObject rsp = new JSONObject(response.getString("response"));

            if ("success".equals(rsp.getString("result"))) {
                ProfileRow profileRow = ProfileRow.getInstance();
                // On success the cached SettingMobileNumber is saved to the profile before the
                // screen finishes.
                profileRow.setMobilePhone(StringCache.get("SettingMobileNumber"));
                profileRow.save();

                this.activity.finish();
                this.activity.overridePendingTransition(R.anim.module_pcpay_fade_in, R.anim.module_pcpay_push_right_out);
            } else if ("captcha_verifed_fail".equals(rsp.getString("result"))) {
                this.activity.captchaInput.setText("");
                new ConfirmDialog(this.activity, R.string.module_pcpay_captcha_verifed_fail_prompt).show();
            } else if ("invalid_captcha".equals(rsp.getString("result"))) {
                this.activity.captchaInput.setText("");

                MessageDialog md = new MessageDialog(this.activity, R.string.module_pcpay_invalid_captcha_prompt);
                AppUtil.getInstance();
                md.yesButton.setText("\u662f");
                AppUtil.getInstance();
                md.noButton.setText("\u5426");
                md.confirmListener = new InvalidCaptchaListener(this);
                md.show();
            }
        } catch (Exception e) {
            new ConfirmDialog(this.activity, R.string.module_pcpay_default_api_error_message).show();
            AppUtil.reportException(e);
        }
    }
}
