/*
 * Runs the email step of a password reset. On creation it asks the server to send a verification
 * code to the profile's email, then lets the user type a five-digit code and check it.
 * resendResponseListener keeps userActionId, the id from the latest successful send, and
 * verifyClickListener sends it back with the code. Both requests go through ApiRequest2 on
 * AppUtil's queue and return to the listeners here, whose JSON holds a nested response string with
 * a result field. A verified code opens LoginActivity and ends this screen, while other results
 * leave the user here with a dialog.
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

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.ProfileRow;

public class ForgotPasswordActivity2 extends BaseActivity {
    private String userActionId;

    private BottomButtonBar resendButton;
    private BottomButtonBar verifyButton;
    private FormInputView captchaInput;

    private NumberKeyboardView numberKeyboard;
    private TextView emailText;

    protected void onCreate(Bundle savedInstanceState) {
        themeResId = R.string.screen_forgot_password_email;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.forgotpw2_act);
        ProfileRow profileRow = ProfileRow.getInstance();
        // The title text depends on whether the profile already has a password set.
        setTitleRes(profileRow.getPasswdSet() ? R.string.rp09 : R.string.rp06);
        setupToolbar();
        setupViews();

        resendButton = (BottomButtonBar) findViewById(R.id.button_resend);
        resendButton.enable();
        resendButton.setOnClickListener(resendClickListener);
        verifyButton = (BottomButtonBar) findViewById(R.id.button_verify);
        verifyButton.disable();
        verifyButton.setOnClickListener(verifyClickListener);

        numberKeyboard = (NumberKeyboardView) findViewById(R.id.keyboard_number);
        emailText = (TextView) findViewById(R.id.text_msgmail);
        captchaInput   = (FormInputView) findViewById(R.id.input_captcha);
        captchaInput.setNumberKeyboard(numberKeyboard);
        captchaInput.submitButton = verifyButton;

        // The first code is requested as soon as the screen opens, so the email goes out without
        // any user action.
        sendForgotPasswordRequest();
    }

    @Override
    protected final int getPageType(){
        return 5;
    }

    private View.OnClickListener resendClickListener = new View.OnClickListener(){
        public void onClick(View view) {
            try {
                final ForgotPasswordActivity2 activity = ForgotPasswordActivity2.this;
                // The resend path asks for confirmation first. Only onConfirm sends a new request,
                // and cancelling does nothing.
                MessageDialog resendDialog = new MessageDialog(activity, "沒收到驗證信嗎？\n請檢查信箱的垃圾郵件匣\n確定沒收到信或驗證碼已失效嗎？");
                resendDialog.confirmButton.setText("確定重發");
                resendDialog.cancelButton.setText("返回");
                resendDialog.listener = new BaseDialog.BaseDialogCallback() {
                    public void onConfirm() {
                        sendForgotPasswordRequest();
                    }
                    public void onCancel2() {
                    }
                };
                resendDialog.show();
            } catch (Exception e) {
                AppUtil.reportException(e);
            }
        }
    };

    private View.OnClickListener verifyClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            try {
                String captcha = captchaInput.editText.getText().toString();
                // The code must be exactly five digits. For example, 12345 passes, while 1234 or
                // 12a45 return here with no request and no message.
                Pattern p = Pattern.compile("^[0-9]{5}$");
                Matcher m = p.matcher(captcha);
                if (!m.matches()) {
                    return;
                }
                JSONObject params = new JSONObject();
                // userActionId is set only by a successful send response in
                // resendResponseListener.
                params.put("user_action_id", userActionId);
                params.put("captcha", captcha);

                String url = AppUtil.getApiUrl("/api/user/verify-captcha");
                ApiRequest2 apiRequest = new ApiRequest2(url, params, verifyResponseListener, errorListener, verifyButton, ForgotPasswordActivity2.this);
                AppUtil.getInstance().addToRequestQueue(apiRequest, false);

            } catch (Exception e) {
                // If building or queuing the request throws, the verify button is made clickable
                // again and the error is reported.
                ForgotPasswordActivity2.this.onFinish();
                ForgotPasswordActivity2.this.verifyButton.setClickable(true);
                AppUtil.reportException(e);
            }
        }
    };

    private Response.Listener<JSONObject> verifyResponseListener = new Response.Listener<JSONObject>() {

        public void onResponse(JSONObject data) {
            try {
                // The reply wraps its payload as a JSON string under response, so it is parsed a
                // second time to read result.
                JSONObject response = new JSONObject(data.getString("response"));
                if ("success".equals(response.getString("result"))) {

                    Intent intent = new Intent(ForgotPasswordActivity2.this, LoginActivity.class);
                    startActivity(intent);
                    // Calling finish after starting LoginActivity removes this screen from the
                    // back stack, and overridePendingTransition then sets the slide animation.
                    finish();
                    overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

                } else if ("captcha_expired".equals(response.getString("result"))) {
                    new ConfirmDialog(ForgotPasswordActivity2.this, "此驗證碼已失效，請點選「重發驗證」取得新的驗證碼").show();
                } else {
                    new ConfirmDialog(ForgotPasswordActivity2.this, "驗證錯誤，請再次輸入或重發驗證").show();
                }

            } catch (Exception e) {
                new ConfirmDialog(ForgotPasswordActivity2.this, R.string.general_error).show();
                AppUtil.reportException(e);
            }
        }
    };

    private Response.Listener<JSONObject> resendResponseListener = new Response.Listener<JSONObject>() {

        public void onResponse(JSONObject data) {
            try {
                JSONObject response = new JSONObject(data.getString("response"));
                if ("success".equals(response.getString("result"))) {

                    new ConfirmDialog(ForgotPasswordActivity2.this, R.string.rp0x).show();
                    // Each successful send replaces the id, so verify always uses the newest one.
                    // The id is also kept in StringCache.
                    userActionId = response.getString("user_action_id");
                    StringCache.put("user_action_id", userActionId);

                } else if ("over_daily_limit".equals(response.getString("result"))) {
                    new ConfirmDialog(ForgotPasswordActivity2.this, R.string.rp0u).show();
                }
            } catch (Exception e) {
                new ConfirmDialog(ForgotPasswordActivity2.this, R.string.general_error).show();
                AppUtil.reportException(e);
            }
        }
    };

    protected final void sendForgotPasswordRequest() {
        try {
            // The code field is cleared before each send, so a code typed for an earlier email is
            // not left behind.
            captchaInput.setText("");

            JSONObject params = new JSONObject();
            ProfileRow profileRow = ProfileRow.getInstance();
            params.put("email", profileRow.getEmail());
            params.put("verification_method", "email");

            String url = AppUtil.getApiUrl("/api/user/forgot-passwd");
            ApiRequest2 apiRequest = new ApiRequest2(url, params, resendResponseListener, errorListener, verifyButton, ForgotPasswordActivity2.this);
            AppUtil.getInstance().addToRequestQueue(apiRequest, false);

        } catch (Exception e) {
            AppUtil.reportException(e);
        }
    }
}
