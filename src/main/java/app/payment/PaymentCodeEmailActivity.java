/*
 * Runs the email path of a payment-code reset. onCreate asks the server to email a code. The user
 * then types a five-digit code and submits it for verification. sendVerificationCode posts to the
 * forgot-payment-code endpoint and keeps the returned user_action_id, which the verify request
 * sends back together with the typed captcha. A successful verify caches the card fields and moves
 * on to card verification. The resend button asks for confirmation before requesting another code.
 */
package app.payment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class PaymentCodeEmailActivity extends BaseActivity {
    private BottomButtonBar     resendButton;
    private BottomButtonBar     submitButton;
    private TextView         countdownView;
    private NumberKeyboardView   keyboard;
    private FormInputView  captchaInput;
    private String           userActionId;
    /**
     * Set when a send-code request is queued; only the resend dialog's confirm clears it. While it
     * is true, sendVerificationCode returns at once.
     */
    private boolean          requesting;


    private View.OnClickListener resendClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {

                // Resending first shows a confirm dialog; no request goes out unless the user
                // confirms.
                MessageDialog dialog = new MessageDialog
                        (
                                PaymentCodeEmailActivity.this                     ,
                                "\u6c92\u6536\u5230\u9a57\u8b49\u4fe1\u55ce\uff1f\n\u8acb\u6aa2\u67e5\u4fe1\u7bb1\u7684\u5783\u573e\u90f5\u4ef6\u5323\n\u78ba\u5b9a\u6c92\u6536\u5230\u4fe1\u6216\u9a57\u8b49\u78bc\u5df2\u5931\u6548\u55ce\uff1f"
                        );

                dialog.confirmButton.setText("\u78ba\u5b9a\u91cd\u767c");
                dialog.cancelButton.setText("\u8fd4\u56de");

                dialog.listener = new BaseDialogCallback() {

                    @Override
                    public void onCancel2() { }


                    @Override
                    public void onConfirm() {
                        // The flag must be cleared first, because sendVerificationCode returns
                        // immediately while it is true.
                        requesting = false;
                        sendVerificationCode();
                    }

                };

                dialog.show();
            }
            catch (Exception e) {
                AppUtil.reportException(e);
            }
        }

    };


    private View.OnClickListener verifyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {

                // ---- check input ----

                String captcha = captchaInput.editText.getText().toString();

                // Accepts exactly five ASCII digits: "12345" passes, while "1234" or "12a45"
                // return without a request and without any message.
                Pattern p = Pattern.compile("^[0-9]{5}$");
                Matcher m = p.matcher(captcha);

                if (!m.matches()) {
                    return;
                }

                // ---- build param ----

                JSONObject param = new JSONObject();

                // If no send has succeeded yet, userActionId is null, and org.json's put leaves
                // the key out of the request.
                param.put("user_action_id", userActionId);
                param.put("captcha"       , captcha      );

                // ---- request ----

                ApiRequest2 request = new ApiRequest2
                                     (
                                         AppUtil.getApiUrl("/api/user/verify-captcha"), param,
                                         cardListener                                         ,
                                         errorListener                                        ,
                                         submitButton                                         ,
                                         PaymentCodeEmailActivity.this
                                     )
                                     ;

                AppUtil.getInstance().addToRequestQueue(request, false);
            }
            catch (Exception e) {
                onFinish();
                // If building or queuing the request fails, the submit button is made clickable
                // again so the user can retry.
                submitButton.setClickable(true);
                AppUtil.reportException(e);
            }
        }

    };


    private Response.Listener<JSONObject> sendCodeListener = new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {
            try {

                // As in the verify reply, the payload is a JSON string nested under "response" and
                // is parsed again.
                JSONObject data = new JSONObject(response.getString("response"));

                // ---- success ----

                if ("success".equals(data.getString("result"))) {
                    new ConfirmDialog(PaymentCodeEmailActivity.this, R.string.email_send_captcha_success).show();

                    // The action id is kept on the activity for the verify request and is also
                    // stored in StringCache under the same key.
                    userActionId = data.getString("user_action_id");
                    StringCache.put("user_action_id", userActionId);
                }

                // ---- daily limit ----

                else if ("over_daily_limit".equals(data.getString("result"))) {
                    // A result other than "success" or "over_daily_limit" shows nothing, and
                    // userActionId keeps its previous value.
                    new ConfirmDialog(PaymentCodeEmailActivity.this, R.string.error_message_over_daily_limit).show();
                }
            }
            catch (Exception e) {
                new ConfirmDialog(PaymentCodeEmailActivity.this, R.string.error_message_exception).show();
                AppUtil.reportException(e);
            }
        }

    };


    /**
     * Any result other than "success" or "captcha_expired" falls into the final branch and shows
     * the verify-error dialog. The captcha field is not cleared on failure.
     */
    private Response.Listener<JSONObject> cardListener = new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {
            try {

                JSONObject data = new JSONObject(response.getString("response"));

                // ---- success ----

                if ("success".equals(data.getString("result"))) {
                    JSONObject card = data.getJSONObject("card");

                    // Stored under card_* keys; if any field is missing, the catch block shows the
                    // generic error and the screen does not switch.
                    StringCache.put("card_id"             , card.getString("id"            ));
                    StringCache.put("card_type"           , card.getString("card_type"     ));
                    StringCache.put("card_bank_code"      , card.getString("bank_code"     ));
                    StringCache.put("card_first_4_digits" , card.getString("first_4_digits"));
                    StringCache.put("card_last_4_digits"  , card.getString("last_4_digits" ));

                    Intent intent = new Intent(PaymentCodeEmailActivity.this, CreditCardVerifyActivity.class);

                    startActivity(intent);
                    // Closing this screen means going back from card verification does not return
                    // to the captcha form.
                    finish();
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }

                // ---- captcha expired ----

                else if ("captcha_expired".equals(data.getString("result"))) {
                    new ConfirmDialog
                            (
                                PaymentCodeEmailActivity.this    ,
                                "\u6b64\u9a57\u8b49\u78bc\u5df2\u5931\u6548\uff0c\u8acb\u9ede\u9078\u300c\u91cd\u767c\u9a57\u8b49\u300d\u53d6\u5f97\u65b0\u7684\u9a57\u8b49\u78bc"
                            ).show();
                }

                // ---- verify error ----

                else {
                    new ConfirmDialog
                            (
                                PaymentCodeEmailActivity.this ,
                                "\u9a57\u8b49\u932f\u8aa4\uff0c\u8acb\u518d\u6b21\u8f38\u5165\u6216\u91cd\u767c\u9a57\u8b49"
                            ).show();
                }
            }
            catch (Exception e) {
                new ConfirmDialog(PaymentCodeEmailActivity.this, R.string.error_message_exception).show();
                AppUtil.reportException(e);
            }
        }

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        themeResId = R.string.screen_payment_code_email;
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_payment_code_email);
        this.setTitleRes(R.string.set_payment_code);

        initViews();
        initData();

        resendButton = (BottomButtonBar)findViewById(R.id.resend_button);
        resendButton.enable();
        resendButton.setOnClickListener(resendClickListener);

        submitButton = (BottomButtonBar)findViewById(R.id.submit_button);
        // Submit starts disabled; captchaInput receives a reference to it below.
        submitButton.disable();
        submitButton.setOnClickListener(verifyClickListener);

        keyboard      = (NumberKeyboardView)findViewById(R.id.number_keyboard);
        countdownView = (TextView)findViewById(R.id.countdown);
        captchaInput  = (FormInputView)findViewById(R.id.captcha);
        captchaInput.setNumberKeyboard(keyboard);
        captchaInput.submitButton = submitButton;

        // The first code is requested as soon as the screen is built; requesting is still false at
        // this point, so the call goes through.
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
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Queues the send-code request only when none is marked in flight. The captcha field is
     * emptied first, ready for the new code.
     */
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

            // The same endpoint serves both screens; this one sends "email", and the mobile screen
            // sends "mobile_phone".
            param.put("verification_method", "email");

            // ---- request ----

            ApiRequest2 request = new ApiRequest2
                                 (
                                     AppUtil.getApiUrl("/api/user/forgot-payment-code"), param,
                                     sendCodeListener                                         ,
                                     errorListener                                            ,
                                     submitButton                                             ,
                                     PaymentCodeEmailActivity.this
                                 )
                                 ;

            AppUtil.getInstance().addToRequestQueue(request, false);
        }
        catch (Exception e) {
            // If an exception is thrown after the flag was set, requesting stays true, so later
            // calls return at once until the resend dialog's confirm clears it.
            AppUtil.reportException(e);
        }
    }

}
