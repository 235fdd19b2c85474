/*
 * Screen where the user enters a five-digit captcha code. On creation it posts a set-phone request
 * for the cached user_action_id and starts a ResendCountDown. When that ends, the user can ask for
 * a resend through resendCaptcha, whose reply goes to resendListener. Submitting a matching code
 * posts verify-captcha, handled by VerifyResponseListener. countDownTimer and resendInProgress are
 * shared with ResendCountDown and InvalidCaptchaListener, which replace the timer and clear the
 * flag before calling resendCaptcha.
 */
package app.payment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class PhoneVerifyActivity extends BaseActivity {

    TextView timerText;
    CountDownTimer countDownTimer;
    private NumberKeyboardView keyboard;
    private BottomButtonBar submitButton;
    FormInputView captchaInput;
    /**
     * Guards resendCaptcha against overlapping requests; nothing in this class clears it after a
     * request, so callers reset it to false before each resend.
     */
    boolean resendInProgress;

    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            try {
                String text = captchaInput.editText.getText().toString();
                // Exactly five digits; any other input, including empty text, sends nothing and
                // gives no feedback.
                Pattern pattern = Pattern.compile("^[0-9]{5}$");
                if (pattern.matcher(text).matches()) {
                    JSONObject apiData = new JSONObject();
                    apiData.put("user_action_id", StringCache.get("user_action_id"));
                    apiData.put("captcha", text);

                    ApiRequest2 request = new ApiRequest2(AppUtil.getApiUrl("/api/user/verify-captcha"), apiData, verifyListener, errorListener, submitButton, PhoneVerifyActivity.this);
                    AppUtil.getInstance().addToRequestQueue(request, false);
                }
            } catch (Exception e) {
                AppUtil.reportException(e);
            }
        }
    };

    private Response.Listener<JSONObject> verifyListener = new VerifyResponseListener(this);

    private Response.Listener<JSONObject> setPhoneListener = new Response.Listener<JSONObject>() {
        @Override
        public final void onResponse(JSONObject response) {
            try {
                // The reply carries its result as a JSON string under the "response" key, so it is
                // parsed a second time; a missing key or bad JSON falls into the catch and shows
                // the generic error.
                JSONObject rsp = new JSONObject(response.getString("response"));

                // A success shows nothing; only a non-success result raises the generic error
                // dialog.
                if (!"success".equals(rsp.getString("result"))) {
                    new ConfirmDialog(PhoneVerifyActivity.this, R.string.module_pcpay_default_api_error_message).show();
                }
            }catch(Exception e) {
                new ConfirmDialog(PhoneVerifyActivity.this, R.string.module_pcpay_default_api_error_message).show();
                AppUtil.reportException(e);
            }
        }
    };


    private Response.Listener<JSONObject> resendListener = new Response.Listener<JSONObject>() {
        @Override
        public final void onResponse(JSONObject response) {
            try {
                JSONObject rsp = new JSONObject(response.getString("response"));

                // success restarts the 60-second countdown; over_daily_limit only shows the
                // daily-limit dialog and starts no timer; any other result restarts the countdown
                // and also shows the generic error.
                if ("success".equals(rsp.getString("result"))) {
                    // The old timer is cancelled before it is replaced so two countdowns never
                    // write to timerText at once.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    countDownTimer = new ResendCountDown(PhoneVerifyActivity.this);
                    countDownTimer.start();
                }else if ("over_daily_limit".equals(rsp.getString("result"))) {
                    new ConfirmDialog(PhoneVerifyActivity.this, R.string.module_pcpay_api_daily_limit_error_message).show();
                }else {
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    countDownTimer = new ResendCountDown(PhoneVerifyActivity.this);
                    countDownTimer.start();
                    new ConfirmDialog(PhoneVerifyActivity.this, R.string.module_pcpay_default_api_error_message).show();
                }

            }catch(Exception e) {
                new ConfirmDialog(PhoneVerifyActivity.this, R.string.module_pcpay_default_api_error_message).show();
                AppUtil.reportException(e);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.themeResId = R.style.Theme_Pcpay;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_verify);

        setHeaderTitle(R.string.module_pcpay_checkout_title);
        initHeader();
        initStepBar();

        submitButton = (BottomButtonBar) findViewById(R.id.submitButton);
        // The submit button starts disabled, and captchaInput gets a reference to it below.
        submitButton.disable();
        submitButton.setOnClickListener(submitClickListener);

        keyboard = (NumberKeyboardView) findViewById(R.id.keyboard);

        timerText = (TextView)findViewById(R.id.timerText);

        captchaInput = (FormInputView)findViewById(R.id.cartCaptcha);
        captchaInput.setNumberKeyboard(keyboard);
        captchaInput.submitButton = this.submitButton;

        // A failure to build this request is only reported; the countdown below still starts.
        try {
            JSONObject apiData = new JSONObject();
            apiData.put("user_action_id", StringCache.get("user_action_id"));
            ApiRequest2 request = new ApiRequest2(AppUtil.getApiUrl("/api/user/set-phone"), apiData, setPhoneListener, errorListener);
            AppUtil.getInstance().addToRequestQueue(request, false);
        }catch(Exception e) {
            AppUtil.reportException(e);
        }

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new ResendCountDown(this);
        countDownTimer.start();
    }

    @Override
    protected final int getPageType() {
        return 3;
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    protected void onResume(){
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks, which would otherwise keep writing to timerText and show
        // the resend dialog after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    protected final void resendCaptcha() {
        try {
            // The flag stays true after this call because resendListener does not clear it, so a
            // second call does nothing until InvalidCaptchaListener or ResendCountDown resets it.
            if (!this.resendInProgress) {
                this.resendInProgress = true;
                // Clears any partly typed code before a new one is requested.
                this.captchaInput.setText("");
                JSONObject apiData = new JSONObject();
                apiData.put("user_action_id", StringCache.get("user_action_id"));
                ApiRequest2 request = new ApiRequest2(AppUtil.getApiUrl("/api/user/resend-captcha"), apiData, resendListener, errorListener);
                AppUtil.getInstance().addToRequestQueue(request, false);
            }
        } catch (Exception e) {
            AppUtil.reportException(e);
        }
    }
}
