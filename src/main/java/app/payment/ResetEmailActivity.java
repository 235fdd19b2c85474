/*
 * Asks for the account password before an email reset. The submit button starts disabled, and the
 * masked password field validates its text with PasswordRules. A tap re-checks that rule before
 * posting the password and the profile email to the reset-email API. A success reply opens
 * CaptchaActivity with the server's user_action_id, and other results show a matching dialog. The
 * link text gets a MobileVerifyClickListener.
 */
package app.payment;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.ProfileRow;

public class ResetEmailActivity extends BaseActivity {
    private NumberKeyboardView navigationBar;
    private BottomButtonBar submitButton;
    private FormInputView passwordField;
    private TextView resetLink;
    private View.OnClickListener resetClickListener = new View.OnClickListener() {
        public final void onClick(View view) {
            try {
                JSONObject postData = new JSONObject();
                // Re-validates at tap time and returns silently on failure, so no request is sent
                // even if the button was enabled.
                if (!PasswordRules.isValidPassword(ResetEmailActivity.this.passwordField.editText.getText().toString())) {
                    return;
                }
                postData.put("passwd", ResetEmailActivity.this.passwordField.editText.getText().toString());
                // The address sent comes from the ProfileRow instance, not from anything entered
                // on this screen.
                postData.put("email", ProfileRow.getInstance().getEmail());
                // Queued with resetSuccessListener and the inherited errorListener. Exceptions
                // from building the JSON or the request are reported, not shown.
                AppUtil.getInstance().addToRequestQueue(new ApiRequest2(AppUtil.getApiUrl("/api/user/reset-email"), postData, ResetEmailActivity.this.resetSuccessListener, ResetEmailActivity.this.errorListener, ResetEmailActivity.this.submitButton, ResetEmailActivity.this), false);
            } catch (Exception e) {
                AppUtil.reportException(e);
            }
        }
    };
    /**
     * The outcome sits in a JSON string nested under response. success opens CaptchaActivity with
     * user_action_id and closes this screen. over_daily_limit shows the daily-limit message,
     * wrong_passwd shows the generic request-failed message, and anything else shows the
     * reset-failed message. A missing field throws, and that exception is only reported.
     */
    private Response.Listener<JSONObject> resetSuccessListener = new Response.Listener() {
        public final void onResponse(Object o) {
            JSONObject responseJson = (JSONObject) o;
            try {
                JSONObject resultObject = new JSONObject(responseJson.getString("response"));
                if ("success".equals(resultObject.getString("result"))) {
                    Intent intent = new Intent(ResetEmailActivity.this, CaptchaActivity.class);
                    intent.putExtra("user_action_id", resultObject.getString("user_action_id"));
                    ResetEmailActivity.this.startActivity(intent);
                    ResetEmailActivity.this.finish();
                    ResetEmailActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else if ("over_daily_limit".equals(resultObject.getString("result"))) {
                    new ConfirmDialog(ResetEmailActivity.this, R.string.msg_email_over_daily_limit).show();
                } else if ("wrong_passwd".equals(resultObject.getString("result"))) {
                    new ConfirmDialog(ResetEmailActivity.this, R.string.msg_request_failed).show();
                } else {
                    new ConfirmDialog(ResetEmailActivity.this, R.string.msg_reset_email_failed).show();
                }
            } catch (Exception e) {
                AppUtil.reportException(e);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.themeResId = R.string.screen_reset_email;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_email);
        setPageTitle(R.string.title_reset_email);
        setupHeader();
        setupNavigation();
        this.navigationBar = (NumberKeyboardView) findViewById(R.id.reset_email_keyboard);
        this.submitButton = (BottomButtonBar) findViewById(R.id.confirm_submit_button);
        this.submitButton.disable();
        this.submitButton.setOnClickListener(this.resetClickListener);
        this.passwordField = (FormInputView) findViewById(R.id.reset_email_password_input);
        this.passwordField.setKeyboardVisible(true);
        FormInputView formInputView = this.passwordField;
        formInputView.editText.setInputType(formInputView.editText.getInputType() | 524288);
        formInputView.editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // The field gets the submit button as its nextButton, plus a validator using the same
        // PasswordRules check that the click handler repeats.
        this.passwordField.nextButton = this.submitButton;
        this.passwordField.setValidation(new FormInputView.Validator() {
            public final boolean isValid() {
                return PasswordRules.isValidPassword(ResetEmailActivity.this.passwordField.editText.getText().toString());
            }
        });
        this.passwordField.setInputPasswordMode();
        this.resetLink = (TextView) findViewById(R.id.reset_email_link_text);
        this.resetLink.setOnClickListener(new MobileVerifyClickListener(this, false));
    }

    @Override
    protected final int getPageType() {
        return 3;
    }
}
