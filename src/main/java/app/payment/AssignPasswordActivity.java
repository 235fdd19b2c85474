package app.payment;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;

import tw.com.quavazo.android.pi.rows.ProfileRow;

/**
 * First step of setting a new login password once the captcha of ForgotPasswordActivity has been
 * verified: takes the new password and passes it as "passwd" to CreatePasswordActivity, where it
 * is typed again and sent with the user_action_id of that verification.
 */
public class AssignPasswordActivity extends BaseActivity {

    private FormInputView passwordInput;
    private BottomButtonBar submitButton;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String password = passwordInput.editText.getText().toString();
            // A password outside the rules sends nothing; the button stays disabled for it anyway.
            if (!PasswordRules.isValidPassword(password)) {
                return;
            }
            Intent intent = new Intent(AssignPasswordActivity.this, CreatePasswordActivity.class);
            intent.putExtra("passwd", password);
            startActivity(intent);
            // Finished so that a mismatch on the next screen comes back to a new, empty one.
            finish();
            overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        themeResId = R.style.App;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assign_password);
        setPageTitle(ProfileRow.getInstance().getPasswdSet() ? R.string.passwd_edit_title : R.string.assign_password_title);
        initViews();

        submitButton = (BottomButtonBar) findViewById(R.id.btn_next);
        submitButton.disable();
        submitButton.setOnClickListener(clickListener);

        passwordInput = (FormInputView) findViewById(R.id.password_input);
        passwordInput.setKeyboardVisible(true);
        passwordInput.editText.setInputType(passwordInput.editText.getInputType() | 0x80000);
        passwordInput.editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        passwordInput.nextButton = submitButton;
        passwordInput.setValidation(new FormInputView.Validator() {
            @Override
            public boolean isValid() {
                return PasswordRules.isValidPassword(passwordInput.editText.getText().toString());
            }
        });
        passwordInput.setInputPasswordMode();
    }

    @Override
    protected final int getPageType() {
        return 5;
    }
}
