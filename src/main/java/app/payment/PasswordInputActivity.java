/*
 * Password entry screen styled with the registration theme. A text watcher toggles a hint as the
 * rules pass or fail. The submit button stores a valid password in encrypted preferences under
 * "P1", then moves on to LinkPasswordActivity.
 */
package app.payment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.TextView;

public class PasswordInputActivity extends BaseActivity {
	private FormInputView passwordInput;
	private TextView invalidHintView, validHintView;
	private BottomButtonBar submitButton;
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public final void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public final void afterTextChanged(Editable s) {
			String passwordText = passwordInput.editText.getText().toString();
			// Invalid text shows the invalid hint and valid text hides it, while validHintView is
			// hidden in both branches.
			if (!PasswordRules.isValidPassword(passwordText)) {
				invalidHintView.setVisibility(View.VISIBLE);
				validHintView.setVisibility(View.GONE);
			} else if (PasswordRules.isValidPassword(passwordText)) {
				invalidHintView.setVisibility(View.GONE);
				validHintView.setVisibility(View.GONE);
			}
		}
	};
	private View.OnClickListener submitClickListener = new View.OnClickListener() {
		@Override
		public final void onClick(View view) {
			String passwordText = passwordInput.editText.getText().toString();
			// With an invalid password the click does nothing, so nothing is stored and the screen
			// stays.
			if (PasswordRules.isValidPassword(passwordText)) {
				AppUtil.EncryptedPrefs prefs = AppUtil.getInstance().new EncryptedPrefs();
				prefs.putString2("P1", passwordText);
				// The value is committed here only when an editor exists.
				if (prefs.editor != null) {
					prefs.editor.apply();
				}
				Intent goToLinkPasswordActivity = new Intent(PasswordInputActivity.this, LinkPasswordActivity.class);
				startActivity(goToLinkPasswordActivity);
				finish();
				// Called right after finish so that the slide transition replaces the default exit
				// animation.
				overridePendingTransition(R.anim.anim_fromright_show, R.anim.anim_toleft_hide);
			}
		}
	};

	@Override	
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so that it is already in place while the base class's onCreate
		// runs.
		themeResId = R.style.RegistrationContainer;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_input);
		initViews();
		initListeners();
		submitButton = (BottomButtonBar) findViewById(R.id.nextButton);
		submitButton.disable();
		submitButton.setOnClickListener(submitClickListener);
		invalidHintView = (TextView) findViewById(R.id.passwordInvalidHintView);
		validHintView = (TextView) findViewById(R.id.passwordValidHintView);
		passwordInput = (FormInputView) findViewById(R.id.passwordInput);
		passwordInput.setKeyboardVisible(true);
		// no suggestions, masked input
		passwordInput.editText.setInputType(passwordInput.editText.getInputType() | 0x80000);
		passwordInput.editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
		// The watcher is not registered on the EditText here. FormInputView receives it through
		// mTextWatcher, together with the submit button.
		passwordInput.submitButton = submitButton;
		passwordInput.setInputPasswordMode();
		passwordInput.mTextWatcher = textWatcher;
	}

	@Override
	protected final int getPageType() {
		return 4;
	}
}
