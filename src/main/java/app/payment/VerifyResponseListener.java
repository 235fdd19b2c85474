/*
 * Handles the reply to a code or captcha check for one of three screens, chosen by which
 * constructor built it. onResponse sends the reply to the phone branch, then the forgot-password
 * branch, and otherwise to the SMS-code branch. Each branch parses the JSON string under
 * "response" and compares its "result" with fixed values. Follow-up dialogs get listeners built
 * with this object, which reach back to the screen through its fields.
 */
package app.payment;

import android.content.Intent;

import com.android.volley.Response;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.ProfileRow;

/**
 * Handles the verify result. An unknown result value changes nothing, while a missing key or bad
 * JSON shows the exception dialog.
 *
 * Built for PhoneVerifyActivity, it handles the captcha result of a mobile number change; built
 * for ForgotPasswordActivity, the verify-captcha response of that screen, which leads on to
 * AssignPasswordActivity.
 */
final class VerifyResponseListener implements Response.Listener<JSONObject> {

    /**
     * Each constructor sets one of these three and sets the other two to null; the dialog
     * listeners read activity directly.
     */
    final SmsVerifyActivity activity;
    final PhoneVerifyActivity phoneActivity;
    final ForgotPasswordActivity forgotActivity;

    VerifyResponseListener(final SmsVerifyActivity activity) {
        this.activity = activity;
        this.phoneActivity = null;
        this.forgotActivity = null;
    }

    VerifyResponseListener(PhoneVerifyActivity activity) {
        this.activity = null;
        this.phoneActivity = activity;
        this.forgotActivity = null;
    }

    VerifyResponseListener(ForgotPasswordActivity forgotPasswordActivity) {
        this.activity = null;
        this.phoneActivity = null;
        this.forgotActivity = forgotPasswordActivity;
    }

    @Override
    public final void onResponse(final JSONObject response) {
        // The SMS-code path is the fallback, taken when neither of the other screens was given.
        if (phoneActivity != null) {
            onPhoneResponse(response);
            return;
        }
        if (forgotActivity != null) {
            onForgotPasswordResponse(response);
            return;
        }
        try {
            JSONObject result = new JSONObject(response.getString("response"));
            if ("matched".equals(result.getString("result"))) {
                // verified
                AppUtil.EncryptedPrefs prefs = AppUtil.getInstance().new EncryptedPrefs();
                // Stores two entries, one of them the device secret key from the reply; they are
                // applied only when the prefs object has an editor.
                prefs.putString("S0", "SE");
                prefs.putString("D3", result.getString("device_secret_key"));
                if (prefs.editor != null)
                    prefs.editor.apply();
                ProfileRow profile = ProfileRow.getInstance();
                // The server's user id is saved into the profile before moving on.
                profile.setId(result.getString("user_id"));
                profile.save();
                final Intent intent = new Intent(activity, PolicyAgreementActivity.class);
                // Passes on the same third-party and QR code extras this screen received, so the
                // agreement screen sees the same context.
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
                // A wrong code clears the input and only informs the user; no resend is offered.
                activity.codeInput.setText("");
                new ConfirmDialog(activity, R.style.InfoDialogStyle_txt_code_not_matched).show();
            } else if ("over_verify_time_limit".equals(result.getString("result"))) {
                activity.codeInput.setText("");
                MessageDialog dialog = new MessageDialog(activity, R.style.InfoDialogStyle_txt_over_verify_time_limit);
                dialog.confirmButton.setText("是");
                dialog.cancelButton.setText("否");
                // For this dialog "yes" resends an SMS code and "no" does nothing.
                dialog.listener = new VerifyTimeLimitDialogListener(this);
                dialog.show();
            } else if ("over_verify_limit".equals(result.getString("result"))) {
                activity.codeInput.setText("");
                MessageDialog dialog = new MessageDialog(activity, R.style.InfoDialogStyle_txt_over_verify_limit);
                dialog.confirmButton.setText("是");
                dialog.cancelButton.setText("否");
                // Unlike the time-limit case, "no" here restarts the resend countdown.
                dialog.listener = new VerifyLimitDialogListener(this);
                dialog.show();
            }
        } catch (Exception e) {
            new ConfirmDialog(activity, R.style.InfoDialogStyle_txt_exception).show();
            AppUtil.reportException(e);
        }
    }

    private void onPhoneResponse(JSONObject response) {
        try {
            JSONObject rsp = new JSONObject(response.getString("response"));

            if ("success".equals(rsp.getString("result"))) {
                ProfileRow profileRow = ProfileRow.getInstance();
                // The new number is read from StringCache under "SettingMobileNumber" and saved to
                // the profile before the screen closes.
                profileRow.setMobilePhone(StringCache.get("SettingMobileNumber"));
                profileRow.save();

                this.phoneActivity.finish();
                this.phoneActivity.overridePendingTransition(R.anim.module_pcpay_fade_in, R.anim.module_pcpay_push_right_out);
            } else if ("captcha_verifed_fail".equals(rsp.getString("result"))) {
                this.phoneActivity.captchaInput.setText("");
                new ConfirmDialog(this.phoneActivity, R.string.module_pcpay_captcha_verifed_fail_prompt).show();
            } else if ("invalid_captcha".equals(rsp.getString("result"))) {
                // Both failure cases clear the captcha field; only "invalid_captcha" asks a yes/no
                // question, which InvalidCaptchaListener answers.
                this.phoneActivity.captchaInput.setText("");

                MessageDialog md = new MessageDialog(this.phoneActivity, R.string.module_pcpay_invalid_captcha_prompt);
                AppUtil.getInstance();
                md.confirmButton.setText("\u662f");
                AppUtil.getInstance();
                md.cancelButton.setText("\u5426");
                md.listener = new InvalidCaptchaListener(this);
                md.show();
            }
        } catch (Exception e) {
            // Phone-screen failures use the default API error message rather than the exception
            // dialog.
            new ConfirmDialog(this.phoneActivity, R.string.module_pcpay_default_api_error_message).show();
            AppUtil.reportException(e);
        }
    }

    /**
     * Same shape as the phone branch: one success value and two failure values, and any other
     * result leaves the screen as it is.
     */
    private void onForgotPasswordResponse(Object response) {
        JSONObject jsonResponse = (JSONObject) response;
        try {
            JSONObject jsonContent = new JSONObject(jsonResponse.getString("response"));
            if ("success".equals(jsonContent.getString("result"))) {
                // On success the user goes on to set the new password and this screen closes.
                Intent forgotPasswordIntent = new Intent(this.forgotActivity, AssignPasswordActivity.class);
                this.forgotActivity.startActivity(forgotPasswordIntent);
                this.forgotActivity.finish();
                this.forgotActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            } else if ("captcha_verifed_fail".equals(jsonContent.getString("result"))) {
                this.forgotActivity.captchaInput.setText("");
                new ConfirmDialog(this.forgotActivity, R.string.msg_captcha_verify_failed).show();
            } else if ("invalid_captcha".equals(jsonContent.getString("result"))) {
                this.forgotActivity.captchaInput.setText("");
                MessageDialog dialog = new MessageDialog(this.forgotActivity, R.string.msg_invalid_captcha_resend);
                AppUtil.getInstance();
                dialog.confirmButton.setText("\u662f");
                AppUtil.getInstance();
                dialog.cancelButton.setText("\u5426");
                dialog.listener = new InvalidCaptchaListener(this);
                dialog.show();
            }
        } catch (Exception e) {
            // Any parse failure or missing key shows a general error and reports the exception.
            new ConfirmDialog(this.forgotActivity, R.string.general_error).show();
            AppUtil.reportException(e);
        }
    }
}
