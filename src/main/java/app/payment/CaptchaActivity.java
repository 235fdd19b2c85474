/*
 * Lets the user enter a five-digit captcha tied to the user_action_id from the launching intent,
 * posts it to /api/user/verify-captcha, and runs a 60-second countdown shown in timerText.
 * CaptchaResponseListener handles the verify reply and either moves on or offers a resend. When
 * the countdown ends, CaptchaCountdown offers the same choice. Both resend paths clear the
 * resending flag and call resendCaptcha, whose reply restarts the countdown. countdownTimer is
 * shared by all these classes, and every restart shown here cancels the old timer before storing a
 * new one.
 */
package app.payment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class CaptchaActivity extends BaseActivity {
    /**
     * Guards resendCaptcha against repeated requests. It is set there, and the confirm handlers in
     * CaptchaCountdown and CaptchaRetryListener clear it just before they resend.
     */
    boolean resending;
    /**
     * Read and replaced by CaptchaCountdown and CaptchaRetryListener as well as by this class, so
     * it is package-visible rather than private.
     */
    CountDownTimer countdownTimer;
    FormInputView captchaInput;
    TextView timerText;
    /**
     * Sent with both the verify and the resend requests. It is read from the intent in onCreate
     * and is null when that extra is absent.
     */
    String userActionId;
    private NumberKeyboardView numberKeyboard;
    private BottomButtonBar submitButton;
    private Response.Listener<JSONObject> verifyListener = new CaptchaResponseListener(this);
    private View.OnClickListener verifyClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            try {
                String captcha = CaptchaActivity.this.captchaInput.editText.getText().toString();
                // The captcha must be exactly five digits before it is sent
                if (Pattern.compile("^[0-9]{5}$").matcher(captcha).matches()) {
                    // Reached only for input such as "12345". Input such as "1234" or "12a45"
                    // skips the request and shows no message.
                    JSONObject data = new JSONObject();
                    data.put("user_action_id", CaptchaActivity.this.userActionId);
                    data.put("captcha", captcha);
                    ApiRequest2 request = new ApiRequest2(AppUtil.getApiUrl("/api/user/verify-captcha"), data, CaptchaActivity.this.verifyListener, CaptchaActivity.this.errorListener, CaptchaActivity.this.submitButton, CaptchaActivity.this);
                    AppUtil.getInstance().addToRequestQueue(request, false);
                }
            } catch (Exception e) {
                // Failures while building the request are only reported, and the user sees
                // nothing.
                AppUtil.reportException(e);
            }
        }
    };
    private Response.Listener<JSONObject> resendListener = new Response.Listener() {
        @Override
        public final void onResponse(Object response) {
            JSONObject response2 = (JSONObject) response;
            try {
                // The reply holds its payload as a JSON string under "response", which is parsed a
                // second time to read "result".
                JSONObject data = new JSONObject(response2.getString("response"));
                if ("success".equals(data.getString("result"))) {
                    // A successful resend replaces any running countdown with a fresh 60-second
                    // one.
                    if (CaptchaActivity.this.countdownTimer != null) {
                        CaptchaActivity.this.countdownTimer.cancel();
                    }
                    CaptchaActivity.this.countdownTimer = new CaptchaCountdown(CaptchaActivity.this).start();
                } else if ("over_daily_limit".equals(data.getString("result"))) {
                    // The daily-limit case leaves the countdown untouched and only shows a dialog.
                    new ConfirmDialog(CaptchaActivity.this, R.string.msg_sms_over_daily_limit).show();
                } else {
                    // Any other result still restarts the countdown, then reports a general error.
                    if (CaptchaActivity.this.countdownTimer != null) {
                        CaptchaActivity.this.countdownTimer.cancel();
                    }
                    CaptchaActivity.this.countdownTimer = new CaptchaCountdown(CaptchaActivity.this).start();
                    new ConfirmDialog(CaptchaActivity.this, R.string.general_error).show();
                }
            } catch (Exception e) {
                // Missing keys or a payload that is not JSON end here, with a general error
                // dialog.
                new ConfirmDialog(CaptchaActivity.this, R.string.general_error).show();
                AppUtil.reportException(e);
            }
        }
    };

    @Override
    protected final int getPageType() {
        return 3;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.themeResId = R.string.screen_captcha;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_captcha);
        setActionBarTitle(R.string.title_reset_email);
        setupToolbar();
        setupListeners();
        this.userActionId = getIntent().getStringExtra("user_action_id");
        this.submitButton = (BottomButtonBar) findViewById(R.id.submit_button);
        // The button starts disabled, and the input view is also given a reference to it.
        this.submitButton.disable();
        this.submitButton.setOnClickListener(this.verifyClickListener);
        this.numberKeyboard = (NumberKeyboardView) findViewById(R.id.number_keyboard);
        this.timerText = (TextView) findViewById(R.id.timer_text);
        this.captchaInput = (FormInputView) findViewById(R.id.captcha_input);
        this.captchaInput.setNumberKeyboard(this.numberKeyboard);
        this.captchaInput.submitButton = this.submitButton;
        // Cancels any earlier timer before starting this screen's 60-second countdown.
        if (this.countdownTimer != null) {
            this.countdownTimer.cancel();
        }
        this.countdownTimer = new CaptchaCountdown(this).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticks so that onTick no longer writes into the views of a destroyed activity.
        if (this.countdownTimer != null) {
            this.countdownTimer.cancel();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    protected final void resendCaptcha() {
        try {
            // Calls made while the flag is set are ignored, so a second tap cannot queue a second
            // resend request.
            if (!this.resending) {
                this.resending = true;
                // Clears the old entry so the new captcha is typed from scratch.
                this.captchaInput.setText("");
                JSONObject data = new JSONObject();
                data.put("user_action_id", this.userActionId);
                ApiRequest2 request = new ApiRequest2(AppUtil.getApiUrl("/api/user/resend-captcha"), data, this.resendListener, this.errorListener);
                AppUtil.getInstance().addToRequestQueue(request, false);
            }
        } catch (Exception e) {
            AppUtil.reportException(e);
        }
    }
}
