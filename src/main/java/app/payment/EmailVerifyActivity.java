/*
 * Confirms a new email address with a five-digit code, then saves that address to the profile. The
 * user action id from the launching intent ties the verify and resend calls together. The verify
 * call also sends the new address read from StringCache under SettingEmail, and the success branch
 * writes that same cached value to ProfileRow. The resend button first asks for confirmation in a
 * dialog; after that, resendCaptcha clears the input and requests a new code. Every listener is
 * built in the constructor and attached to its view in onCreate.
 */
package app.payment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;

import java.util.regex.Pattern;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.exceptions.InvalidRequestException;
import tw.com.quavazo.android.pi.rows.ProfileRow;

public class EmailVerifyActivity extends BaseActivity {

    private NumberKeyboardView numberKeyboard;
    private FormInputView captchaInput;
    private BottomButtonBar submitButton;
    private View.OnClickListener verifyClickListener;
    /**
     * Identifies the pending email change and is sent with both the verify and the resend calls;
     * it is null if the intent lacks the extra.
     */
    private String userActionId;
    private Response.Listener<JSONObject> resendResponseListener;
    private Response.Listener<JSONObject> captchaVerifyListener;
    private BottomButtonBar resendButton;
    private TextView messageView;
    private View.OnClickListener resendClickListener;

    public EmailVerifyActivity() {

        final EmailVerifyActivity activity = this;

        // Handles the verify reply. The payload under response is itself a JSON string, so it is
        // parsed a second time before result is read.
        this.captchaVerifyListener = new Response.Listener<JSONObject>() {
            @Override
            public final void onResponse(JSONObject response) {
                try {
                    // Runs before any parsing, so the button accepts clicks again whatever the
                    // outcome, including an exception.
                    activity.submitButton.setClickable(true);

                    JSONObject data = new JSONObject(response.getString("response"));

                    // On success, the cached address is saved to the profile and the screen
                    // closes. On captcha_expired, or on any other result, the screen stays open
                    // and a dialog asks the user to re-enter the code or request a new one.
                    if ("success".equals(data.getString("result"))) {
                        ProfileRow profileRow = ProfileRow.getInstance();
                        profileRow.setEmail(StringCache.get("SettingEmail"));
                        profileRow.save();
                        activity.finish();
                        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                    else if ("captcha_expired".equals(data.getString("result"))) {
                        new ConfirmDialog(activity, "此驗證碼已失效，請點選「重發驗證」取得新的驗證碼").show();
                    }
                    else {
                        new ConfirmDialog(activity, "驗證錯誤，請再次輸入或重發驗證").show();
                    }
                }
                catch (Exception e) {
                    // Parsing failures, such as a missing result key, show the general error
                    // dialog and are reported.
                    new ConfirmDialog(activity, R.string.general_error).show();
                    AppUtil.reportException(e);
                }
            }
        };

        // One object acts as the resend button's click listener and also as the confirmation
        // dialog's listener: confirming calls resendCaptcha, and cancelling does nothing.
        class ResendDialogHandler implements View.OnClickListener, MessageDialog.ConfirmListener {

            private EmailVerifyActivity activity;

            ResendDialogHandler(EmailVerifyActivity activity) {
                this.activity = activity;
            }

            @Override
            public final void onClick(View view) {
                try {
                    MessageDialog dialog = new MessageDialog(this.activity, "沒收到驗證信嗎？\n請檢查信箱的垃圾郵件匣\n確定沒收到信或驗證碼已失效嗎？");

                    dialog.confirmButton.setText("確定重發");
                    dialog.cancelButton.setText("返回");
                    // Registers this handler with the dialog, so its confirm button leads to
                    // onConfirm.
                    dialog.listener = this;
                    dialog.show();
                } catch (Exception e) {
                    AppUtil.reportException(e);
                }
            }

            @Override
            public final void onConfirm() {
                this.activity.resendCaptcha();
            }

            @Override
            public final void onCancel2() {
            }
        }

        this.resendClickListener = new ResendDialogHandler(this);
        
        this.verifyClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                try {
                    String captcha = activity.captchaInput.editText.getText().toString();

                    // Only a code of exactly five digits is sent; any other input, such as four
                    // digits or letters, is ignored without a message.
                    if (Pattern.compile("^[0-9]{5}$").matcher(captcha).matches()) {

                        JSONObject params = new JSONObject();
                        params.put("user_action_id", activity.userActionId);
                        params.put("captcha", captcha);
                        // new_email comes from the same cache entry that the success branch later
                        // saves to the profile.
                        params.put("new_email", StringCache.get("SettingEmail"));

                        ApiRequest2 request = new ApiRequest2(
                                AppUtil.getApiUrl("/api/user/verify-captcha"), params,
                                activity.captchaVerifyListener,
                                activity.errorListener,
                                activity.submitButton,
                                activity);

                        AppUtil.getInstance().addToRequestQueue(request, false);
                    }
                } catch (Exception e) {
                    AppUtil.reportException(e);
                }
            }
        };

        // The resend reply matters only when status is error. That case becomes an
        // InvalidRequestException carrying the server's message, code and type, which the catch
        // below reports and shows as the general error. Any other status shows nothing, and a
        // missing key ends in the same catch.
        this.resendResponseListener = new Response.Listener<JSONObject>() {
            @Override
            public final void onResponse(JSONObject response) {
                try {
                    String status = response.getString("status");

                    if ("error".equals(status)) {
                        throw new InvalidRequestException(response.getString("err_message"), response.getString("err_code"), response.getString("err_type"));
                    }
                } catch (Exception e) {
                    AppUtil.reportException(e);
                    new ConfirmDialog(activity, R.string.general_error).show();
                }
            }
        };
    }

    @Override
    protected final int getPageType() {
        return 3;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the value is in place while the base onCreate runs.
        this.themeResId = R.string.screen_email_verify;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.email_verify_activity);
        setTitleResource(R.string.user_email_verify_mail);
        setupToolbar();
        initViews();

        Intent intent = getIntent();
        this.userActionId = intent.getStringExtra("user_action_id");

        this.resendButton = ((BottomButtonBar)findViewById(R.id.resend_button));
        // Resend is usable at once, while submit starts disabled.
        this.resendButton.enable();
        this.resendButton.setOnClickListener(this.resendClickListener);

        this.submitButton = ((BottomButtonBar)findViewById(R.id.submit_button));
        this.submitButton.disable();
        this.submitButton.setOnClickListener(this.verifyClickListener);

        this.numberKeyboard = ((NumberKeyboardView)findViewById(R.id.number_keyboard));

        this.messageView = ((TextView)findViewById(R.id.email_verify_message));
        this.captchaInput = ((FormInputView)findViewById(R.id.captcha_input));
        this.captchaInput.setNumberKeyboard(this.numberKeyboard);
        this.captchaInput.submitButton = this.submitButton;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    protected final void resendCaptcha() {
        try {
            // Clears the old code first, so the new one is typed into an empty field.
            this.captchaInput.setText("");

            JSONObject params = new JSONObject();
            params.put("user_action_id", this.userActionId);

            // Unlike the verify request, this one is built without the submit button and activity
            // arguments.
            ApiRequest2 request = new ApiRequest2(
                    AppUtil.getApiUrl("/api/user/resend-captcha"), params,
                    this.resendResponseListener, this.errorListener);

            AppUtil.getInstance().addToRequestQueue(request, false);
        } catch (Exception e) {
            AppUtil.reportException(e);
        }
    }
}
