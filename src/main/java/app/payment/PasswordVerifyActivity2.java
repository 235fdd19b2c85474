/*
 * Asks for the user's password, checks it locally, then sends it to the validate-passwd API. A
 * success reply opens IdnoActivity and passes the password along; any other result shows an error
 * dialog. Pressing back does nothing unless a stored flag is present.
 */
package app.payment;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * 接收 密碼 並進行提交
 *
 */
public class PasswordVerifyActivity2 extends BaseActivity {
    private TextView forgotPasswordLabel;
    private BottomButtonBar confirmButton;
    private FormInputView passwordInput;
    private String submittedPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it is already in place when the base class's
        // onCreate runs.
        themeResId = R.style.AppTheme_Dark;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_password_verify2);
        setTitleRes(R.string.button_submit);
        initViews();
        initData();

        confirmButton = (BottomButtonBar) findViewById(R.id.btn_to_confirm);
        // The button starts disabled. It is handed to passwordInput as nextButton together with
        // the validator below.
        confirmButton.disable();
        confirmButton.setOnClickListener(confirmClickListener);

        passwordInput = (FormInputView) findViewById(R.id.password_input);
        passwordInput.setKeyboardVisible(true);
        FormInputView input = passwordInput;
        // The OR keeps the field's existing input-type flags and adds only the no-suggestions
        // flag.
        input.editText.setInputType(input.editText.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        input.editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        passwordInput.nextButton = confirmButton;
        passwordInput.setValidation(new FormInputView.Validator() {
            @Override
            public final boolean isValid() {
                // This is the same PasswordRules check that the click handler applies again before
                // it submits.
                return PasswordRules.isValidPassword(passwordInput.editText.getText().toString());
            }
        });

        passwordInput.setInputPasswordMode();

        forgotPasswordLabel = (TextView) findViewById(R.id.forgot_password_label);
        forgotPasswordLabel.setOnClickListener(new MobileVerifyClickListener(this, false));
    }


    @Override
    public void onBackPressed() {
        AppUtil app = AppUtil.getInstance();
        // Reads a stored string with "FALSE" as the default. If nothing is stored, back is ignored
        // and the user stays on this screen.
        String idno = app.new EncryptedPrefs((byte) 0).getString("", "FALSE");
        if (!idno.equals("FALSE")) {
            super.onBackPressed();
        }
    }

    private Response.Listener<JSONObject> passwordResponseListener = (response) -> {
        try {
            // The server reply wraps its data as a JSON string under "response", so that string is
            // parsed a second time.
            JSONObject data = new JSONObject(response.getString("response"));
            if ("success".equals(data.getString("result"))) {
                Intent intent = new Intent(this, IdnoActivity.class);
                // Passes the password that was just accepted to the next screen.
                intent.putExtra("passwd", submittedPassword);
                startActivity(intent);

                finish();
                this.overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
            } else {
                // Any result other than "success" ends up here.
                ConfirmDialog errorDialog = new ConfirmDialog(this, R.string.account_pwd_error);
                errorDialog.show();
            }
        } catch (Exception ex) {
            AppUtil.reportException(ex);
        }
    };
    /**
     * Confirm button click event
     */
    private View.OnClickListener confirmClickListener = (view) -> {
        try {
            // Invalid input is silently ignored and no request is sent.
            if (!PasswordRules.isValidPassword(passwordInput.editText.getText().toString())) {

            } else {
                JSONObject args = new JSONObject();
                // Kept in a field so that the response listener can forward the value that was
                // actually submitted.
                submittedPassword = passwordInput.editText.getText().toString();
                args.put("passwd", submittedPassword);
                ApiRequest2 request = new ApiRequest2(AppUtil.getApiUrl("/api/user/validate-passwd"), args, passwordResponseListener, errorListener, confirmButton, PasswordVerifyActivity2.this);

                AppUtil.getInstance().addToRequestQueue(request, false);
            }
        } catch (Exception ex) {
            AppUtil.reportException(ex);
        }
    };
}
