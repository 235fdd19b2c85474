/*
 * Runs the mobile-phone path of a payment-code reset. onCreate requests a code. Each successful
 * send starts a 60-second ResendTimer. The typed five-digit captcha is verified through
 * CardResponseListener. Several fields are package-visible because ResendTimer,
 * CardResponseListener and the dialog callbacks read or write them. When the countdown reaches
 * 00:00, or the screen resumes showing 00:00, a dialog offers either to send a new code or to
 * restart the countdown.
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

public class PaymentCodeMobileActivity extends BaseActivity {
    private BottomButtonBar     submitButton;
    CountDownTimer           countdownTimer;
    TextView                 countdownView;
    private NumberKeyboardView   keyboard;
    FormInputView          captchaInput;
    private String           userActionId;
    /**
     * Set by each send. Only a confirm in the timeout, invalid-captcha or over-verify-limit dialog
     * clears it; until then sendVerificationCode does nothing.
     */
    boolean                  requesting;


    /**
     * Built at field initialisation with this activity as owner; it touches captchaInput only when
     * a reply arrives, which happens after onCreate has set that field.
     */
    private Response.Listener<JSONObject> cardListener = new CardResponseListener(this);


    private View.OnClickListener verifyClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {

                // ---- check input ----

                String captcha = captchaInput.editText.getText().toString();

                // Accepts exactly five ASCII digits; any other input returns quietly without a
                // request.
                Pattern p = Pattern.compile("^[0-9]{5}$");
                Matcher m = p.matcher(captcha);

                if (!m.matches()) {
                    return;
                }

                // ---- build param ----

                JSONObject param = new JSONObject();

                // userActionId is null until a send succeeds, in which case org.json's put leaves
                // this key out.
                param.put("user_action_id", userActionId);
                param.put("captcha"       , captcha      );

                // ---- request ----

                ApiRequest2 request = new ApiRequest2
                                     (
                                         AppUtil.getApiUrl("/api/user/verify-captcha"), param,
                                         cardListener                                         ,
                                         errorListener                                        ,
                                         submitButton                                         ,
                                         PaymentCodeMobileActivity.this
                                     )
                                     ;

                AppUtil.getInstance().addToRequestQueue(request, false);
            }
            catch (Exception e) {
                AppUtil.reportException(e);
            }
        }

    };


    private Response.Listener<JSONObject> sendCodeListener = new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {
            try {

                JSONObject data = new JSONObject(response.getString("response"));

                // ---- success ----

                if ("success".equals(data.getString("result"))) {
                    new ConfirmDialog(PaymentCodeMobileActivity.this, R.string.payment_send_captcha_success).show();

                    // Kept both on the activity, for the verify request, and in StringCache
                    // under the same key.
                    userActionId = data.getString("user_action_id");
                    StringCache.put("user_action_id", userActionId);

                    // Any running countdown is cancelled before a new one starts, so only one
                    // timer writes to countdownView.
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                    }

                    // CountDownTimer.start returns the timer itself, so the started instance is
                    // what gets stored.
                    countdownTimer = new ResendTimer(PaymentCodeMobileActivity.this).start();
                }

                // ---- daily limit ----

                else if ("over_daily_limit".equals(data.getString("result"))) {
                    new ConfirmDialog(PaymentCodeMobileActivity.this, R.string.error_message_over_daily_limit).show();
                }
            }
            catch (Exception e) {
                new ConfirmDialog(PaymentCodeMobileActivity.this, R.string.error_message_exception).show();
                AppUtil.reportException(e);
            }
        }

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        themeResId = R.string.screen_payment_code_mobile;
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_payment_code_mobile);
        this.setTitleRes(R.string.set_payment_code);

        initViews();
        initData();

        submitButton = (BottomButtonBar)findViewById(R.id.submit_button);
        submitButton.disable();
        submitButton.setOnClickListener(verifyClickListener);

        keyboard      = (NumberKeyboardView)findViewById(R.id.number_keyboard);
        countdownView = (TextView)findViewById(R.id.countdown);
        captchaInput  = (FormInputView)findViewById(R.id.captcha);
        captchaInput.setNumberKeyboard(keyboard);
        captchaInput.submitButton = submitButton;

        sendVerificationCode();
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

        // A countdown that ran out while the screen was hidden is caught here through the "00:00"
        // text that ResendTimer.onFinish writes, and the timeout dialog is offered again.
        if (countdownTimer != null && countdownView != null && countdownView.getText().equals("00:00")) {
            showResendTimeoutDialog();
        }
    }


    @Override
    protected void onDestroy() {
        // The timer is stopped so its ticks no longer update this activity's views after it is
        // destroyed.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }

        super.onDestroy();
    }


    protected final void sendVerificationCode() {
        try {

            // ---- prevent duplicate request ----

            if (requesting) {
                return;
            }
            requesting = true;

            // ---- reset input ----

            captchaInput.setText("");

            // ---- build param ----

            JSONObject param = new JSONObject();

            // Asks the shared endpoint for the mobile-phone method; the email screen sends
            // "email".
            param.put("verification_method", "mobile_phone");

            // ---- request ----

            ApiRequest2 request = new ApiRequest2
                                 (
                                     AppUtil.getApiUrl("/api/user/forgot-payment-code"), param,
                                     sendCodeListener                                         ,
                                     errorListener
                                 )
                                 ;

            AppUtil.getInstance().addToRequestQueue(request, false);
        }
        catch (Exception e) {
            AppUtil.reportException(e);
        }
    }


    /* ====================================
     *
     * Helper Methods
     *
     * ==================================== */

    final void showResendTimeoutDialog() {
        // Confirm clears requesting and sends a new code, and a successful send restarts the
        // timer. Cancel only restarts the 60-second countdown, without sending a code.
        MessageDialog dialog = new MessageDialog(this, R.string.error_message_resend_timeout);

        AppUtil.getInstance();
        dialog.confirmButton.setText("是");
        AppUtil.getInstance();
        dialog.cancelButton.setText("否");

        dialog.listener = new BaseDialogCallback() {

            @Override
            public void onCancel2() {
                if (countdownTimer != null) {
                    countdownTimer.cancel();
                }

                countdownTimer = new ResendTimer(PaymentCodeMobileActivity.this).start();
            }


            @Override
            public void onConfirm() {
                requesting = false;
                sendVerificationCode();
            }

        };

        // The dialog is skipped while the activity is finishing or not visible; onResume offers it
        // later if the countdown still reads 00:00.
        if (!isFinishing() && isVisible()) {
            dialog.show();
        }
    }

}
