/*
 * Confirms the user's identity before the phone number can be changed, using two server calls made
 * one after the other. Submit checks locally that the ID is a valid Taiwan ID or resident ID and
 * that the password meets PasswordRules, then posts only the ID to verify-idno. When that
 * succeeds, idnoListener posts the password to validate-passwd. When that succeeds,
 * passwordListener caches the password and opens ChangePhoneActivity. A failure result from either
 * call shows the same request-failed dialog, and exceptions are only reported.
 */
package app.payment;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.R;

public class VerifyIdentityActivity extends BaseActivity {

    private IdInputView idnoInput;
    private FormInputView passwordInput;
    private BottomButtonBar submitButton;
    private TextView helpLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        themeResId = R.string.screen_verify_identity;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_identity);
        setToolbarTitle(R.string.title_change_phone);

        initToolbar();
        initViews();

        submitButton = (BottomButtonBar) findViewById(R.id.btn_submit);
        submitButton.disable();
        submitButton.setOnClickListener(submitClickListener);

        idnoInput = (IdInputView) findViewById(R.id.idno_input);
        idnoInput.nextButton = submitButton;
        // plain text input for the ID number
        idnoInput.textInputMode = true;
        // An input type of 0 (TYPE_NULL) accepts no typed text, so it is replaced with the plain
        // text class; any type already set is kept.
        if (0 == idnoInput.inputField.getInputType()) {
            idnoInput.inputField.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        // Both inputs get the same check, and each checks both fields, so the two validators
        // always return the same answer for the same form state. passwordInput is read when
        // isValid runs, not now, so this validator must not run before passwordInput is assigned
        // below.
        idnoInput.setValidation(new FormInputView.Validator() {
            @Override
            public boolean isValid() {
                if (!PasswordRules.isValidTwId(new SpannableStringBuilder(idnoInput.inputField.getText().toString()).toString()) && !PasswordRules.isValidResidentId(new SpannableStringBuilder(idnoInput.inputField.getText().toString()).toString()))
                    return false;
                if (!PasswordRules.isValidPassword(passwordInput.editText.getText().toString()))
                    return false;
                return true;
            }
        });

        passwordInput = (FormInputView) findViewById(R.id.password_input);
        passwordInput.setKeyboardVisible(true);
        // OR-ing keeps the flags already on the field and adds one more.
        passwordInput.editText.setInputType(passwordInput.editText.getInputType() | 0x80000);
        // Masks the typed characters on screen.
        passwordInput.editText.setTransformationMethod(PasswordTransformationMethod.getInstance());

        passwordInput.nextOnEnterButton = submitButton;
        passwordInput.setValidation(new FormInputView.Validator() {
            @Override
            public boolean isValid() {
                if (!PasswordRules.isValidTwId(new SpannableStringBuilder(idnoInput.inputField.getText().toString()).toString()) && !PasswordRules.isValidResidentId(new SpannableStringBuilder(idnoInput.inputField.getText().toString()).toString()))
                    return false;
                if (!PasswordRules.isValidPassword(passwordInput.editText.getText().toString()))
                    return false;
                return true;
            }
        });
        passwordInput.setInputPasswordMode();

        helpLink = (TextView) findViewById(R.id.tv_help);
        helpLink.setOnClickListener(new MobileVerifyClickListener(this, false));
    }

    @Override
    protected final int getPageType() {
        return 3;
    }

    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // The same two checks as the validators run again here, so a press while the form
                // is invalid returns with no request and no message. An ID passes if either ID
                // rule accepts it.
                if (!PasswordRules.isValidTwId(new SpannableStringBuilder(idnoInput.inputField.getText().toString()).toString()) && !PasswordRules.isValidResidentId(new SpannableStringBuilder(idnoInput.inputField.getText().toString()).toString()))
                    return;
                if (!PasswordRules.isValidPassword(passwordInput.editText.getText().toString()))
                    return;
                JSONObject tmp = new JSONObject();
                // Only the ID is sent at this step; the password is held back until the server
                // accepts the ID.
                tmp.put("idno", new SpannableStringBuilder(idnoInput.inputField.getText().toString()).toString());
                ApiRequest2 request = new ApiRequest2(AppUtil.getApiUrl("/api/user/verify-idno"), tmp,
                        idnoListener, errorListener, submitButton, VerifyIdentityActivity.this);
                AppUtil.getInstance().addToRequestQueue(request, false);
            } catch (Exception e) {
                AppUtil.reportException(e);
            }
        }
    };

    private Response.Listener<JSONObject> idnoListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(final JSONObject response) {
            try {
                // The reply's result sits inside a JSON string under the response key, which is
                // parsed before result is read.
                final JSONObject rJson = new JSONObject(response.getString("response"));
                if ("success".equals(rJson.getString("result"))) {
                    JSONObject tmp = new JSONObject();
                    tmp.put("passwd", passwordInput.editText.getText().toString());
                    // The second request is built only inside the first request's success branch,
                    // which makes the two calls strictly sequential.
                    ApiRequest2 request = new ApiRequest2(AppUtil.getApiUrl("/api/user/validate-passwd"), tmp,
                            passwordListener, errorListener, submitButton, VerifyIdentityActivity.this);
                    AppUtil.getInstance().addToRequestQueue(request, false);
                } else {
                    new ConfirmDialog(VerifyIdentityActivity.this, R.string.msg_request_failed).show();
                }
            } catch (Exception e) {
                AppUtil.reportException(e);
            }
        }
    };

    private Response.Listener<JSONObject> passwordListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(final JSONObject response) {
            try {
                final JSONObject rJson = new JSONObject(response.getString("response"));
                if ("success".equals(rJson.getString("result"))) {
                    // Kept in StringCache because ChangePhoneActivity sends it with the
                    // reset-phone request.
                    StringCache.put("passwd", passwordInput.editText.getText().toString());
                    Intent next = new Intent(VerifyIdentityActivity.this, ChangePhoneActivity.class);
                    startActivity(next);
                    // Finishing means going back from ChangePhoneActivity skips this screen
                    // instead of returning to it.
                    finish();
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else {
                    new ConfirmDialog(VerifyIdentityActivity.this, R.string.msg_request_failed).show();
                }
            } catch (Exception e) {
                AppUtil.reportException(e);
            }
        }
    };
}
