/*
 * Confirms the user's identity by SMS captcha before a password reset. onCreate wires the views
 * and at once posts forgot-passwd with the profile's mobile phone. On success, the returned
 * user_action_id is kept and put in StringCache, and a ResendCountDownTimer starts. The next
 * button posts the five-digit captcha with that id to verify-captcha, whose reply goes to
 * VerifyResponseListener. The requesting flag blocks repeat forgot-passwd calls, and
 * showResendDialog defers itself through resendDialogPending while the screen is hidden.
 */
package app.payment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.regex.Pattern;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.ProfileRow;

/**
 * 忘記密碼確認身份
 * */
public class ForgotPasswordActivity extends BaseActivity {
    /** The captcha input. */
    FormInputView captchaInput;
    /**
     * Shows the remaining resend time; onResume compares its text with 00:00 to decide whether the
     * deferred resend dialog is still due.
     */
    TextView countdownText;
    CountDownTimer countdownTimer;
    /**
     * Becomes true when forgot-passwd is sent and is cleared only on failure or when the user
     * confirms a resend, so it stays true after a success.
     */
    boolean requesting;
    /** Set when the resend dialog could not be shown because the screen was hidden. */
    private boolean resendDialogPending;
    private BottomButtonBar nextButton;
    private NumberKeyboardView numberKeyboard;
    /**
     * Null until the first successful forgot-passwd response; every captcha check sends the latest
     * value.
     */
    private String userActionId;
    private Response.Listener<JSONObject> verifyListener = new VerifyResponseListener(this);
    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            try {
                String captcha = captchaInput.editText.getText().toString();
                // Only exactly five ASCII digits go out: 01234 is sent, while 1234 or 123456
                // silently send nothing.
                if (Pattern.compile("^[0-9]{5}$").matcher(captcha).matches()) {
                    JSONObject params = new JSONObject();
                    params.put("user_action_id", userActionId);
                    params.put("captcha", captcha);

                    ApiRequest2 request = new ApiRequest2(AppUtil.getApiUrl("/api/user/verify-captcha"), params, verifyListener, errorListener, nextButton, ForgotPasswordActivity.this);
                    AppUtil.getInstance().addToRequestQueue(request, false);
                }
            } catch (Exception e) {
                AppUtil.reportException(e);
            }
        }
    };

    private Response.Listener<JSONObject> forgotResponseListener = new Response.Listener() {
        @Override
        public final void onResponse(Object response) {
            JSONObject jsonResponse = (JSONObject) response;
            try {
                // The result is a JSON text nested in the response field, so it is parsed a second
                // time.
                JSONObject jsonContent = new JSONObject(jsonResponse.getString("response"));
                if ("success".equals(jsonContent.getString("result"))) {
                    new ConfirmDialog(ForgotPasswordActivity.this, R.string.msg_captcha_sent).show();
                    // Kept in the field for the next verify call and also in StringCache, which
                    // CloseResultActivity clears.
                    userActionId = jsonContent.getString("user_action_id");
                    StringCache.put("user_action_id", userActionId);
                    // The old timer is cancelled first so two countdowns never run at the same
                    // time.
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                    }
                    countdownTimer = new ResendCountDownTimer(ForgotPasswordActivity.this).start();
                } else if ("over_daily_limit".equals(jsonContent.getString("result"))) {
                    new ConfirmDialog(ForgotPasswordActivity.this, R.string.msg_sms_over_daily_limit).show();
                }
            } catch (Exception e) {
                new ConfirmDialog(ForgotPasswordActivity.this, R.string.general_error).show();
                AppUtil.reportException(e);
                onForgotRequestFailed();
            }
        }
    };

    private Response.ErrorListener forgotErrorListener = new Response.ErrorListener() {
        @Override
        public final void onErrorResponse(VolleyError error) {
            // Resets state before the shared errorListener handles the error itself.
            onForgotRequestFailed();
            errorListener.onErrorResponse(error);
        }
    };

    /**
     * Shared failure path: clears requesting so a later send can go out, and restarts the
     * countdown in place of any running timer.
     */
    private void onForgotRequestFailed() {
        requesting = false;
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        countdownTimer = new ResendCountDownTimer(this).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.themeResId = R.string.screen_forgot_password;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        setTitleRes(ProfileRow.getInstance().getPasswdSet() ? R.string.rp09 : R.string.rp06);
        setTitleRes(R.string.title_forgot_password);
        initToolbar();
        initViews();
        this.nextButton = (BottomButtonBar) findViewById(R.id.next_button);
        // Starts disabled; the same button is given to captchaInput below.
        this.nextButton.disable();
        this.nextButton.setOnClickListener(this.submitClickListener);
        this.numberKeyboard = (NumberKeyboardView) findViewById(R.id.number_keyboard);
        this.countdownText = (TextView) findViewById(R.id.countdown_text);
        this.captchaInput = (FormInputView) findViewById(R.id.captcha_input);
        this.captchaInput.setNumberKeyboard(this.numberKeyboard);
        this.captchaInput.submitButton = this.nextButton;
        // The code is requested on every onCreate, so recreating the activity sends a new SMS
        // request.
        sendForgotPasswordRequest();
    }

    @Override
    protected final int getPageType() {
        return 5;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Replays the dialog only if it was deferred, a timer exists and the countdown shows
        // 00:00; otherwise resendDialogPending stays set.
        if (this.resendDialogPending && this.countdownTimer != null && this.countdownText != null && "00:00".equals(this.countdownText.getText())) {
            showResendDialog();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so its callbacks do not keep running for a destroyed screen.
        if (this.countdownTimer != null) {
            this.countdownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Send forgot password request.
     */
    protected final void sendForgotPasswordRequest() {
        try {
            if (!this.requesting) {
                this.requesting = true;
                // Clears any earlier code, because the new SMS replaces it.
                this.captchaInput.setText("");
                JSONObject params = new JSONObject();
                params.put("mobile_phone", ProfileRow.getInstance().getMobilePhone());
                params.put("verification_method", "mobile_phone");

                ApiRequest2 request = new ApiRequest2(AppUtil.getApiUrl("/api/user/forgot-passwd"), params, this.forgotResponseListener, this.forgotErrorListener, null, this);
                AppUtil.getInstance().addToRequestQueue(request, false);
            }
        } catch (Exception e) {
            AppUtil.reportException(e);
        }
    }

    /**
     * Show resend dialog.
     */
    final void showResendDialog() {
        final ForgotPasswordActivity activity = this;
        MessageDialog dialog = new MessageDialog(this, R.string.msg_captcha_expired_resend);
        AppUtil.getInstance();
        dialog.confirmButton.setText("\u662f");
        AppUtil.getInstance();
        dialog.cancelButton.setText("\u5426");
        dialog.listener = new BaseDialog.ConfirmListener() {
            @Override
            public final void onConfirm() {
                // Cleared first, because sendForgotPasswordRequest ignores the call while
                // requesting is still true.
                requesting = false;
                sendForgotPasswordRequest();
            }

            @Override
            public final void onCancel() {
                if (countdownTimer != null) {
                    countdownTimer.cancel();
                }
                // Declining sends nothing and starts a fresh countdown instead.
                countdownTimer = new ResendCountDownTimer(activity).start();
            }
        };
        // While finishing or hidden the dialog is built but not shown, and the pending flag lets
        // onResume show it later.
        if (!activity.isFinishing() && activity.isVisible()) {
            resendDialogPending = false;
            dialog.show();
        } else {
            resendDialogPending = true;
        }
    }

    @Override
    public void onBackPressed() {
        // Back is only allowed when the config value "P17" is not "FALSE"
        if (!AppUtil.getInstance().new EncryptedPrefs((byte) 0).getValue("P17", "FALSE").equals("FALSE"))
            super.onBackPressed();
    }  }
