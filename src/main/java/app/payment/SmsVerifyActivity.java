/*
 * Lets the user enter a five-digit SMS code sent to the stored mobile number. onCreate wires the
 * keyboard and buttons and sends the first SMS request. A successful send starts a
 * ResendCountDownTimer, whose finish calls showResendPrompt, where "yes" sends a new code and "no"
 * restarts the wait. Submit checks the code locally and posts it with a VerifyResponseListener,
 * which reads and writes this screen's package-private fields. requestPending blocks repeated SMS
 * requests and is cleared only by an SMS error or just before a resend the user asked for.
 */
package app.payment;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.ProfileRow;

public class SmsVerifyActivity extends BaseActivity implements OnNavigationListener {

    private NumberKeyboardView numberKeyboard;
    private BottomButtonBar submitButton;
    private BottomButtonBar bindButton;
    /**
     * Package-private so ResendCountDownTimer can write the mm:ss text into it.
     */
    TextView timerText;
    /**
     * Shared with the dialog listeners; every restart cancels the old timer first, so only one
     * countdown runs.
     */
    CountDownTimer countDownTimer;

    FormInputView codeInput;
    /**
     * While this is true, requestSmsCode does nothing; a successful send leaves it true, so a new
     * send needs an error or a resend path to clear it first.
     */
    boolean requestPending = false;
    /** Set when the resend prompt could not be shown because the screen was hidden. */
    private boolean resendPromptPending;

    // 由 Intent 帶入的 QRCode 資訊與綁定旗標
    String qrcodeType;
    String qrcodeOtp;
    boolean isUrlBinding = false;

    /**
     * Built with this activity, so its onResponse takes the SMS-code branch.
     */
    private Response.Listener<JSONObject> verifyListener = new VerifyResponseListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        themeResId = R.style.LoginTheme;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_verify);

        createActionBar();
        adjustLogoImage();

        // Either QR code extra may be null; they are passed on later only when both are present.
        qrcodeType = getIntent().getStringExtra("qrcode_type");
        qrcodeOtp = getIntent().getStringExtra("qrcode_otp");
        isUrlBinding = getIntent().getBooleanExtra("is_url_binding", false);
        numberKeyboard = (NumberKeyboardView) findViewById(R.id.number_keyboard);
        submitButton = ((BottomButtonBar) findViewById(R.id.submit_button));
        submitButton.setOnClickListener(submitClickListener);
        submitButton.disable();
        bindButton = ((BottomButtonBar) findViewById(R.id.bind_button));
        bindButton.setOnClickListener(bindClickListener);
        bindButton.enable();
        timerText = (TextView) findViewById(R.id.timer_text);
        codeInput = (FormInputView) findViewById(R.id.code_input);
        codeInput.setNumberKeyboard(numberKeyboard);
        codeInput.submitButton = submitButton;

        requestSmsCode();
    }

    @Override
    protected final int getPageType() {
        return 4;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows again a prompt that was put off while the screen was hidden; the "00:00" check
        // means the timer has finished rather than been restarted.
        if (resendPromptPending && countDownTimer != null && timerText != null && timerText.getText().equals("00:00"))
            showResendPrompt();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the timer so no tick or finish callback touches this screen's views after it is
        // destroyed.
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    protected final void requestSmsCode() {
        try {
            // 避免重複送出簡訊請求
            if (!requestPending) {
                // Set before the request is built, so a second call made while this one is in
                // flight is ignored.
                requestPending = true;
                // Clears any code typed for the previous SMS.
                codeInput.setText("");
                JSONObject smsRequest = new JSONObject();
                smsRequest.put("mobile_number", ProfileRow.getInstance().getMobilePhone());
                ApiRequest2 smsRequest2 = new ApiRequest2(AppUtil.getApiUrl("/api/auth/verify-sms"), smsRequest, smsSentListener, smsErrorListener, null, this);
                AppUtil.getInstance().addToRequestQueue(smsRequest2, false);
            }
        } catch (Exception e) {
            AppUtil.reportException(e);
        }
    }

    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(final View v) {
            try {
                String code = codeInput.editText.getText().toString();
                // Exactly five digits: "12345" is sent, while "1234" or "123456" returns with no
                // request and no message.
                Pattern pattern = Pattern.compile("^[0-9]{5}$");
                Matcher matcher = pattern.matcher(code);
                if (!matcher.matches())
                    return;

                JSONObject verifyRequest = new JSONObject();
                verifyRequest.put("type", "sms");
                verifyRequest.put("code", code);
                ApiRequest2 verifyRequest2 = new ApiRequest2(AppUtil.getApiUrl("/api/auth/verify"), verifyRequest, verifyListener, errorListener, submitButton, SmsVerifyActivity.this);
                AppUtil.getInstance().addToRequestQueue(verifyRequest2, false);
            } catch (Exception e) {
                AppUtil.reportException(e);
            }
        }
    };

    private Response.Listener<JSONObject> smsSentListener = new Response.Listener<JSONObject>() {
        @Override
        public final void onResponse(final JSONObject response) {
            try {
                // The reply carries its payload as a JSON string under "response", which is parsed
                // a second time.
                JSONObject result = new JSONObject(response.getString("response"));
                if (SmsVerifyActivity.RES_SENT.equals(result.getString("result"))) {
                    if (countDownTimer != null)
                        countDownTimer.cancel();
                    countDownTimer = new ResendCountDownTimer(SmsVerifyActivity.this).start();
                } else if (SmsVerifyActivity.RES_OVER_DAILY_LIMIT.equals(result.getString("result"))) {
                    codeInput.setText("");
                    new ConfirmDialog(SmsVerifyActivity.this, R.style.InfoDialogStyle_txt_over_daily_limit).show();
                }
            } catch (Exception e) {
                // On any parse failure the timer still starts, so the resend prompt still appears
                // after a minute.
                new ConfirmDialog(SmsVerifyActivity.this, R.style.InfoDialogStyle_txt_exception).show();
                if (countDownTimer != null)
                    countDownTimer.cancel();
                countDownTimer = new ResendCountDownTimer(SmsVerifyActivity.this).start();
                AppUtil.reportException(e);
            }
        }
    };

    private Response.ErrorListener smsErrorListener = new Response.ErrorListener() {
        @Override
        public final void onErrorResponse(VolleyError error) {
            // Clearing the flag lets the next requestSmsCode go out; the timer still starts, so
            // the user can retry through the resend prompt.
            requestPending = false;
            if (countDownTimer != null)
                countDownTimer.cancel();
            countDownTimer = new ResendCountDownTimer(SmsVerifyActivity.this).start();
            errorListener.onErrorResponse(error);
        }
    };

    /**
     * Called by the timer's onFinish, and again from onResume when the prompt had to be put off.
     */
    final void showResendPrompt() {
        MessageDialog dialog = new MessageDialog(SmsVerifyActivity.this, R.style.UserLoginMessageDialogStyle_txt_resend);
        dialog.confirmButton.setText("是");
        dialog.cancelButton.setText("否");
        dialog.listener = new MessageDialog.ConfirmListener() {
            @Override
            public final void onCancel2() {
                // Declining restarts the one-minute wait before asking again.
                if (countDownTimer != null)
                    countDownTimer.cancel();
                countDownTimer = new ResendCountDownTimer(SmsVerifyActivity.this).start();
            }

            @Override
            public final void onConfirm() {
                // The flag must be cleared first, or requestSmsCode would ignore the resend.
                requestPending = false;
                requestSmsCode();
            }
        };
        // A dialog is shown only while the screen is visible and not finishing; otherwise the flag
        // hands the prompt to onResume.
        if (!isFinishing() && isVisible()) {
            resendPromptPending = false;
            dialog.show();
        } else {
            resendPromptPending = true;
        }
    }

    private View.OnClickListener bindClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(final View v) {
            // Switches to mobile binding with the same extras that the verify-success path passes
            // on, then closes this screen.
            final Intent intent = new Intent(SmsVerifyActivity.this, MobileBindingActivity.class);
            intent.putExtra("third_way_info", thirdWayInfo);
            if (qrcodeType != null && qrcodeOtp != null) {
                intent.putExtra("qrcode_type", qrcodeType);
                intent.putExtra("qrcode_otp", qrcodeOtp);
            }
            if (isUrlBinding)
                intent.putExtra("is_url_binding", true);
            SmsVerifyActivity.this.startActivity(intent);
            SmsVerifyActivity.this.finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    };

    /**
     * Result values compared in smsSentListener; any other value leaves the screen unchanged.
     */
    private static final String RES_SENT = "sent";
    private static final String RES_OVER_DAILY_LIMIT = "over_daily_limit";
}
