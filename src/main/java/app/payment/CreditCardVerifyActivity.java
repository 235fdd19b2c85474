/*
 * Screen that checks a credit card by asking for its middle digits. The first and last four digits
 * are prefilled from StringCache, and the submit button is enabled only while the card input
 * reports complete. On submit, the four parts are joined and checked with Luhn, and digits five to
 * twelve are sent to the verify endpoint. On a success reply the screen moves to
 * PaymentPasswordActivity. The listeners are built in the constructor but read view fields that
 * onCreate assigns, so they only work after onCreate has run.
 */
package app.payment;

import android.widget.EditText;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;

import com.android.volley.Response;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.R;

public class CreditCardVerifyActivity extends BaseActivity {

	private Response.Listener<JSONObject> responseListener;
	private View.OnClickListener submitClickListener;
	private NumberKeyboardView numberKeyboard;
	private BottomButtonBar submitButton;
	private CardInputView cardNumberView;

	/**
	 * Only listeners are created here; the view fields they use are still null until onCreate.
	 */
	public CreditCardVerifyActivity() {
		final CreditCardVerifyActivity activity = this;
		this.submitClickListener = new View.OnClickListener() {

			public final void onClick(View v) {
				try {
					String s = "";
					EditText[] cardParts = {
								activity.cardNumberView.cardPart1
								, activity.cardNumberView.cardPart2
								, activity.cardNumberView.cardPart3
								, activity.cardNumberView.cardPart4
							};

					EditText inputView;
					int n = cardParts.length;
					for(int i = 0; i < n; ++i) {
						inputView = cardParts[i];
						// Joins the parts in order; for example "1234", "5678", "9012" and "3456"
						// give "1234567890123456".
						s = new StringBuilder().append(s).append(inputView.getText().toString()).toString();
					}
					
					s = new SpannableStringBuilder(s).toString();
					// A number that fails Luhn is dropped silently, with no message, and the
					// button stays enabled.
					if (PasswordRules.isValidLuhn(s) == false) {
						return;
					}
					
					JSONObject json = new JSONObject();
					json.put("user_action_id", StringCache.get("user_action_id"));
					// Takes indexes 4 to 11, the second and third groups ("56789012" in the
					// example); a number shorter than 12 throws, which the catch reports.
					json.put("cc_number", s.substring(4, 12));
					
					String url = AppUtil.getApiUrl("/api/user/verify-cc-captcha");
					ApiRequest2 apiRequest = new ApiRequest2(url, json, responseListener, errorListener, submitButton, activity);
					AppUtil.getInstance().addToRequestQueue(apiRequest, false);
				} catch(Exception ex) {
					AppUtil.reportException(ex);
				}
			}
		};

		this.responseListener = new Response.Listener<JSONObject>() {
			public final void onResponse(JSONObject response) {
				try {
					// The reply carries a JSON string under "response" that must be parsed again;
					// only a "result" of "success" counts as passed.
					final JSONObject responseJson = new JSONObject(response.getString("response"));
					if ("success".equals(responseJson.getString("result")) == false) {
						(new ConfirmDialog(activity, R.string.msg_card_verify_failed)).show();
						return;
					}
					// On success this screen is finished, so back navigation skips it, and the
					// slide animation is applied after the switch.
					Intent intent = new Intent(activity, PaymentPasswordActivity.class);
					activity.startActivity(intent);
					activity.finish();
					activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					return;
				} catch(Exception ex) {
					(new ConfirmDialog(activity, R.string.general_error)).show();
					AppUtil.reportException(ex);
				}
			}
		};
		
	}
	
	/**
	 * Returns the same page type, 5, as the payment code screen.
	 */
	protected final int getPageType() {
		return 5;
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the value is already in place when the base class's
		// onCreate runs.
		this.themeResId = R.string.screen_credit_card_verify;
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_creditcard_verify);
		this.setToolbarTitle(R.string.title_payment_method_creditcard);
		this.initToolbar();
		this.initViews();
		
		this.numberKeyboard = (NumberKeyboardView) this.findViewById(R.id.keyboard);
		this.submitButton = (BottomButtonBar) this.findViewById(R.id.bottom_button);
		// Stays disabled until the card input listener reports the input is complete.
		this.submitButton.disable();
		
		this.cardNumberView = (CardInputView) this.findViewById(R.id.card_number);
		// Prefills the outer groups so the user only types the middle two.
		this.cardNumberView.setCardTextPart1(StringCache.get("card_first_4_digits"));
		this.cardNumberView.setCardTextPart4(StringCache.get("card_last_4_digits"));
		this.cardNumberView.setNumberKeyboard(this.numberKeyboard);
		
		final CreditCardVerifyActivity activity = this;
		CardInputView.CardInputListener cardinputListener = new CardInputView.CardInputListener() {
			public final void onInputComplete() {
				activity.submitButton.enable();
			}

			public final void onInputChanged() {
				// Any edit disables the button again until the input is complete once more.
				activity.submitButton.disable();
			}
		};
		
		this.cardNumberView.setListener(cardinputListener);
		this.submitButton.setOnClickListener(this.submitClickListener);
	}
}
