/*
 * Lets the user enter a five-digit captcha and verify it, with a countdown that offers a resend
 * when it runs out. Verify replies go to CaptchaVerifyListener, and resend replies go to the
 * listener set in the instance initializer. Both requests carry the user_action_id read from
 * StringCache. The countDownTimer field holds the running CaptchaCountDownTimer, and each restart
 * cancels the old timer before storing the new one.
 */
package app.payment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.R;

public class CaptchaActivity2 extends BaseActivity {
    /**
     * Guards resendCaptcha against repeated requests. It is set there and cleared by
     * CaptchaCountDownTimer.onConfirm and InvalidCaptchaCallback just before they call
     * resendCaptcha.
     */
    boolean isResending;

    private NumberKeyboardView numberKeyboard;

    /**
     * Package-visible so that CaptchaCountDownTimer can write the remaining time into it.
     */
    TextView timerText;

    /**
     * Read and cleared by CaptchaVerifyListener as well as by this class.
     */
    FormInputView captchaInput;

    CountDownTimer countDownTimer;

    private BottomButtonBar submitButton;

    private Response.Listener<JSONObject> verifyResponseListener = new CaptchaVerifyListener(this);

    private Response.Listener<JSONObject> resendResponseListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        themeResId = R.string.screen_captcha_phone;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ac_captcha2);
        setTitleRes(R.string.hint_payment_captcha);
        initToolbar();
        initBackNavigation();

        submitButton = (BottomButtonBar) findViewById(R.id.next_step_button);
        // The button starts disabled, and captchaInput is handed this button below.
        submitButton.disable();
        submitButton.setOnClickListener(submitClickListener);

        numberKeyboard = (NumberKeyboardView) findViewById(R.id.number_keyboard);
        timerText = (TextView) findViewById(R.id.timer_text);
        captchaInput = (FormInputView) findViewById(R.id.captcha_input);
        captchaInput.setNumberKeyboard(numberKeyboard);
        captchaInput.submitButton = submitButton;

        // Cancelling any earlier timer first keeps at most one countdown writing to timerText.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CaptchaCountDownTimer(this).start();
    }

    @Override
    protected final int getPageType() {
        return 3;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops the timer from ticking into timerText or opening its dialog after
        // the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            try {
                String captcha = captchaInput.editText.getText().toString();
                // Exactly five ASCII digits are required: "01234" passes, while "1234" or "123456"
                // returns with no request and no message.
                Pattern pattern = Pattern.compile("^[0-9]{5}$");
                Matcher matcher = pattern.matcher(captcha);
                if (!matcher.matches()) {
                    return;
                }

                JSONObject jsonInitialize = new JSONObject();
                // The captcha is checked against the user_action_id stored in StringCache, so
                // that entry must be set before this screen submits.
                jsonInitialize.put("user_action_id", StringCache.get("user_action_id"));
                jsonInitialize.put("captcha", captcha);

                String api = AppUtil.getApiUrl("/api/user/verify-captcha");
                ApiRequest2 apiRequest = new ApiRequest2(
                        api,
                        jsonInitialize,
                        verifyResponseListener,
                        errorListener,
                        submitButton,
                        CaptchaActivity2.this
                );

                AppUtil.getInstance().addToRequestQueue(apiRequest, false);
            } catch (Exception e) {
                AppUtil.reportException(e);
            }
        }
    };

    {
        // Resend result: "success" restarts the 60-second countdown, "over_daily_limit" shows a
        // dialog, and any other result shows an error and restarts the countdown.
        resendResponseListener = new Response.Listener<JSONObject>() {
            @Override
            public final void onResponse(JSONObject jsonObject) {
                try {
                    JSONObject responseJson = new JSONObject(jsonObject.getString("response"));
                    if ("success".equals(responseJson.getString("result"))) {
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        countDownTimer = new CaptchaCountDownTimer(CaptchaActivity2.this).start();
                        return;
                    }

                    if ("over_daily_limit".equals(responseJson.getString("result"))) {
                        ConfirmDialog confirmDialog = new ConfirmDialog(CaptchaActivity2.this, R.string.over_daily_limit);
                        confirmDialog.show();
                        return;
                    }
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    countDownTimer = new CaptchaCountDownTimer(CaptchaActivity2.this).start();
                    new ConfirmDialog(CaptchaActivity2.this, R.string.ui_msg_happen_exception).show();

                } catch (Exception e) {
                    // A reply that cannot be parsed shows the generic dialog without restarting
                    // the countdown.
                    ConfirmDialog confirmDialog = new ConfirmDialog(CaptchaActivity2.this, R.string.ui_msg_happen_exception);
                    confirmDialog.show();
                    AppUtil.reportException(e);
                }
            }
        };
    }

    protected final void resendCaptcha() {
        try {
            // A second call while the flag is set returns at once, so repeated taps cannot queue
            // duplicate resend requests.
            if (isResending) {
                return;
            }
            isResending = true;
            // The old entry is cleared before a new code is requested.
            captchaInput.setText("");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_action_id", StringCache.get("user_action_id"));
            String str = AppUtil.getApiUrl("/api/user/resend-captcha");
            // This four-argument request passes no button or activity, unlike the verify request.
            ApiRequest2 structuredRequest = new ApiRequest2(str, jsonObject, resendResponseListener, errorListener);
            AppUtil.getInstance().addToRequestQueue(structuredRequest, false);

        } catch (Exception exception) {
            AppUtil.reportException(exception);
        }
    }
}
