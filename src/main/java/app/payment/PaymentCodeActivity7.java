/*
 * Screen where the user re-enters a new four-digit payment code to confirm it. Both the field
 * validator and the submit handler accept only exactly four digits that equal the code cached
 * under "payment_code". A match is sent to the create-payment-code endpoint, and
 * PaymentCodeResponseListener handles the reply. Listeners are built in the constructor and views
 * are wired in onCreate, which must run before any click.
 */
package app.payment;

import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;

import com.android.volley.Response;

import java.util.regex.Pattern;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.R;

public class PaymentCodeActivity7 extends BaseActivity {

	private View.OnClickListener submitClickListener;
	private FormInputView paymentCodeInput;
	private Response.Listener<JSONObject> responseListener;
	private NumberKeyboardView numberKeyboard;
	private BottomButtonBar submitButton;

	public PaymentCodeActivity7() {
		final PaymentCodeActivity7 activity = this;
		this.submitClickListener = new View.OnClickListener() {
			public final void onClick(View v) {
				JSONObject json;
				String url;
				ApiRequest2 apiRequest;
				try {
					String s = activity.paymentCodeInput.editText.getText().toString();
					// Returns silently on bad input, for example "123" fails the length check and
					// "12a4" fails the pattern.
					if ((s.length() != 4 ? true : !Pattern.compile("^[0-9]{4}$").matcher(s).matches())) {
						return;
					}
					
					// If StringCache returns null here, the equals call throws and the catch
					// reports it.
					if (StringCache.get("payment_code").equals(activity.paymentCodeInput.editText.getText().toString()) == false) {
						return;
					}
					json = new JSONObject();
					json.put("user_action_id", StringCache.get("user_action_id"));
					// Reads the field again instead of s; the text is the same as the one already
					// checked.
					json.put("new_payment_code", activity.paymentCodeInput.editText.getText().toString());
					url = AppUtil.getApiUrl("/api/user/create-payment-code");
					apiRequest = new ApiRequest2(url, json, responseListener, errorListener, submitButton, activity);
					AppUtil.getInstance().addToRequestQueue(apiRequest, false);
				} catch(Exception ex) {
					AppUtil.reportException(ex);
				}
			}
		};

		// The reply is handled in a separate class that keeps this activity, so it can show
		// dialogs and finish the screen.
		responseListener = new PaymentCodeResponseListener(activity);
		
	}
	
	protected final int getPageType() {
		return 5;
	}

	protected void onCreate(Bundle savedInstanceState) {
		this.themeResId = R.string.screen_payment_code_create;
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_paymentcode7);
		this.setToolbarTitle(R.string.title_payment_method_payment_code_7);
		this.initToolbar();
		this.initViews();

		this.numberKeyboard = (NumberKeyboardView) this.findViewById(R.id.keyboard);
		
		this.submitButton = (BottomButtonBar) this.findViewById(R.id.bottom_button);
		this.submitButton.disable();
		this.submitButton.setOnClickListener(this.submitClickListener);
		
		this.paymentCodeInput = (FormInputView) this.findViewById(R.id.payment_code);
		FormInputView formInputView = this.paymentCodeInput;
		// ORs the flag into the existing input type so its other flags are kept.
		formInputView.editText.setInputType(formInputView.editText.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		formInputView.editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
		this.paymentCodeInput.setNumberKeyboard(this.numberKeyboard);
		this.paymentCodeInput.nextButton = this.submitButton;
		
		final PaymentCodeActivity7 activity = this;
		FormInputView.Validator validator = new FormInputView.Validator() {
			public final boolean isValid() {
				boolean flag = false;
				String s = activity.paymentCodeInput.editText.getText().toString();
				// Same rule as the click handler: with "1234" cached, "1234" is valid and "1235"
				// or "12345" is not.
				if ((s.length() != 4 ? false : Pattern.compile("^[0-9]{4}$").matcher(s).matches())) {
					if (StringCache.get("payment_code").equals(activity.paymentCodeInput.editText.getText().toString())) {
						flag = true;
					} else {
						flag = false;
					}
				}
				return flag;
			}
		};
		this.paymentCodeInput.setValidation(validator);
	}
}
