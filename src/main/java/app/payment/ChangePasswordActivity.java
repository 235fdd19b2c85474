/*
 * Collects a new password that must pass PasswordRules and forwards it to PasswordChangeActivity,
 * together with the old password received from the caller, then closes this screen. The submit
 * button starts disabled and is given to the input as its next button. The input's validator uses
 * the same rule that submit checks again.
 */
package app.payment;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.ProfileRow;

public class ChangePasswordActivity extends BaseActivity {
    private FormInputView passwordInput;
    private BottomButtonBar submitButton;
    private String oldPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        themeResId = R.string.screen_change_password;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ac_change_password);
        // The title reads as change or set, depending on whether the profile already has a
        // password.
        setTitleRes(
                ProfileRow.getInstance().getPasswdSet() ? R.string.hint_change_password : R.string.hint_set_password
        );
        initToolbar();
        initBackNavigation();

        // getStringExtra returns null when the caller passed no "passwd", and that null is
        // forwarded as old_passwd.
        oldPassword = getIntent().getStringExtra("passwd");

        submitButton = (BottomButtonBar) findViewById(R.id.confirm_submit_button);
        submitButton.disable();
        submitButton.setOnClickListener(submitClickListener);

        passwordInput = (FormInputView) findViewById(R.id.password_input);
        passwordInput.setKeyboardVisible(true);
        // OR-ing the flag onto the current input type turns off suggestions while keeping the type
        // already set.
        passwordInput.editText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | passwordInput.editText.getInputType());
        // Masks the typed characters.
        passwordInput.editText.setTransformationMethod(PasswordTransformationMethod.getInstance());

        passwordInput.nextButton = submitButton;
        passwordInput.setValidation(
                new FormInputView.Validator() {
                    @Override
                    public final boolean isValid() {
                        return PasswordRules.isValidPassword(
                                passwordInput.editText.getText().toString()
                        );
                    }
                }
        );
        passwordInput.setInputPasswordMode();
    }

    @Override
    protected final int getPageType() {
        return 3;
    }

    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            // The rule is checked again on tap, so an invalid password never leaves this screen
            // even if the button is enabled.
            if (!PasswordRules.isValidPassword(passwordInput.editText.getText().toString())) {
                return;
            }
            Intent intent = new Intent(ChangePasswordActivity.this, PasswordChangeActivity.class);
            intent.putExtra("old_passwd", oldPassword);
            intent.putExtra("new_passwd", passwordInput.editText.getText().toString());
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.activity_other_scale_in, R.anim.activity_other_slide_out_right);
        }
    };
}
