/*
 * Shows a screen for entering a four-digit numeric payment code on an in-app number keyboard, with
 * the submit button starting disabled. A validator on the input updates the hint texts and accepts
 * only exactly four digits. Pressing submit re-checks the same rule, puts the code in StringCache
 * under "payment_code", opens PaymentCodeActivity7 and finishes this screen.
 */
package app.payment;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Pattern;

import tw.com.quavazo.android.pi.R;

public class PaymentPasswordActivity extends BaseActivity {
	private BottomButtonBar submitButton;
	private FormInputView passwordInput;
	private NumberKeyboardView numberKeyboard;
	private TextView hintText;

	private View.OnClickListener submitClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String pwd = passwordInput.editText.getText().toString();
			// A press with anything other than four ASCII digits, such as "12a4" or "123", is
			// ignored without feedback.
			if ((pwd.length() != 4) || (!Pattern.compile("^[0-9]{4}$").matcher(pwd).matches())) {
				return;
			}
			StringCache.put("payment_code", passwordInput.editText.getText().toString());
			Intent intent = new Intent(PaymentPasswordActivity.this, PaymentCodeActivity7.class);
			startActivity(intent);
			// Finishing removes this screen from the back stack, so pressing back on the next
			// screen does not return here.
			finish();
			// Called after startActivity and finish to replace the default transition animation.
			overridePendingTransition(R.anim.mpos_default_slide_in_right, R.anim.mpos_default_no_change_animation);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so the base class already sees this theme during its own
		// onCreate.
		themeResId = R.style.App_Theme_Bright_Teal_Dark;
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.mpos_act_password);
		setToolbarTitle(R.string.mpos_payment_pay);
		initToolbar();
		initNavigation();

		hintText = (TextView) findViewById(R.id.hintText);

		numberKeyboard = (NumberKeyboardView) findViewById(R.id.keyboard);
		submitButton = (BottomButtonBar) findViewById(R.id.submit_button);
		submitButton.disable();
		submitButton.setOnClickListener(this.submitClickListener);

		passwordInput = (FormInputView) findViewById(R.id.password);
		passwordInput.editText.setInputType(passwordInput.editText.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		// Typed digits are shown masked, and the no-suggestions flag keeps input method
		// suggestions off.
		passwordInput.editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
		passwordInput.setNumberKeyboard(numberKeyboard);
		passwordInput.nextButton = submitButton;
		passwordInput.setValidation(new FormInputView.Validator() {
			@Override
			public boolean isValid() {
				String password = passwordInput.editText.getText().toString();

				// An empty input shows a fixed placeholder hint, and the hint is cleared as soon
				// as anything is typed.
				if (password.length() > 0) {
					passwordInput.setHint("");
				} else {
					AppUtil.getInstance();
					passwordInput.setHint("\u8a2d\u5b9a\u65b0\u652f\u4ed8\u5bc6\u78bc");
				}
				AppUtil.getInstance();
				hintText.setText("\u8acb\u8f38\u5165 4 \u78bc\u6578\u5b57");
				if (password.length() != 4) {
					return false;
				}
				return Pattern.compile("^[0-9]{4}$").matcher(password).matches();
			}
		});
	}

	@Override
	protected final int getPageType() {
		return 5;
	}
}
