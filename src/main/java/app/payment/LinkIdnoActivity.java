/*
 * Collects a real name and an ID number, checks both locally, and sends them to the link-idno
 * endpoint. On a success result it saves both to the profile and chains a link-credit-card
 * request, whose own success opens the PIN screen. On a used result it saves only the ID and opens
 * the QR-code OTP screen. Each step that moves on writes a stage value under key S0 in encrypted
 * preferences. Any other result leaves the user on this screen, and caught exceptions go to
 * AppUtil.reportException.
 */
package app.payment;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.ProfileRow;

/**
 * Links an ID number and real name to the account, then chains the card-link request. Both
 * requests run through the shared request queue, with submitButton and this activity passed to
 * each ApiRequest2.
 */
public class LinkIdnoActivity extends BaseActivity implements OnNavigationListener {

	/**
	 * Read from the launching intent in onCreate. It is forwarded to the next screen only when
	 * both qrcode_type and qrcode_otp are present.
	 */
	private String qrcodeType;
	private boolean isUrlBinding = false;
	private String qrcodeOtp;
	private IdInputView idnoInputLayout;
	private String idno;
	private BottomButtonBar submitButton;
	private TextView errorText;
	private String userName;
	/**
	 * Lets the anonymous listeners pass the activity as a Context, where this would refer to the
	 * listener itself.
	 */
	final LinkIdnoActivity activity = this;
	private FormInputView nameInputLayout;

	/**
	 * Handles the card-link response, which only arrives after a successful ID link. Only the
	 * result success acts: it writes S8 under S0 and starts PaymentPinActivity with the same
	 * extras as the used branch below. Other results are ignored.
	 */
	private Response.Listener<JSONObject> verifiedResponseListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject param) {
			try {
				JSONObject verifiedJsonObject = new JSONObject(param.getString("response"));
				String result = verifiedJsonObject.getString("result");
				if ("success".equals(result)) {
					AppUtil.getInstance().new EncryptedPrefs().putString2("S0", "S8").save();
					Intent intent = new Intent(activity, PaymentPinActivity.class);
					intent.putExtra("third_way_info", thirdWayInfo);
					if (qrcodeType != null && qrcodeOtp != null) {
						intent.putExtra("qrcode_type", qrcodeType);
						intent.putExtra("qrcode_otp", qrcodeOtp);
					}
					if (isUrlBinding) {
						intent.putExtra("is_url_binding", true);
					}
					startActivity(intent);
					// finish removes this screen from the back stack, and the transition override
					// then animates the switch to the next screen.
					finish();
					overridePendingTransition(R.anim.right_to_left_pi, R.anim.wait_x0_pi);
				}
			} catch (Exception e) {
				AppUtil.reportException(e);
			}
		}
	};

	private Response.Listener<JSONObject> linkIdnoResponseListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject param) {
			try {
				JSONObject genIdJsonObject = new JSONObject(param.getString("response"));
				String result = genIdJsonObject.getString("result");
				if ("success".equals(result)) {
					// idno and userName were set by the click handler before this request was
					// queued, so they hold the values that were just sent.
					AppUtil.getInstance().new EncryptedPrefs().putString2("S0", "S7").save();
					ProfileRow profileRow = ProfileRow.getInstance();
					profileRow.setIdno(idno);
					profileRow.setRealname(userName);
					profileRow.save();

					// Placeholder card data
					JSONObject bindingJsonObject = new JSONObject();
					try {
						bindingJsonObject.put("card_no", "pi00000000000000");
						bindingJsonObject.put("valid_year", "70");
						bindingJsonObject.put("valid_month", "12");
						bindingJsonObject.put("cvv", "piw");
					} catch (JSONException e) {
						AppUtil.reportException(e);
						return;
					}
					// The result of this second request is delivered to verifiedResponseListener,
					// which moves to the PIN screen only on success.
					ApiRequest2 apiRequest = new ApiRequest2(AppUtil.getApiUrl("/api/auth/link-credit-card"), bindingJsonObject,
							verifiedResponseListener, errorListener, submitButton, activity);
					apiRequest.showMessage = true;
					apiRequest.message = null;
					AppUtil.getInstance().addToRequestQueue(apiRequest, false);
				} else if ("used".equals(genIdJsonObject.getString("result"))) {
					// A used ID stores the ID number under P3 and in the profile but saves no real
					// name. It then goes to the QR-code OTP screen instead of linking a card.
					AppUtil.getInstance().new EncryptedPrefs().putString2("P3", idno).putString2("S0", "SD").save();
					ProfileRow profileRow = ProfileRow.getInstance();
					profileRow.setIdno(idno);
					profileRow.save();
					Intent intent = new Intent(activity, QrcodeOtpActivity.class);
					intent.putExtra("third_way_info", thirdWayInfo);
					if (qrcodeType != null && qrcodeOtp != null) {
						intent.putExtra("qrcode_type", qrcodeType);
						intent.putExtra("qrcode_otp", qrcodeOtp);
					}
					if (isUrlBinding) {
						intent.putExtra("is_url_binding", true);
					}
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.right_to_left_pi, R.anim.wait_x0_pi);
				}
			} catch (Exception e) {
				AppUtil.reportException(e);
			}
		}
	};

	private View.OnClickListener submitClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			// The name is stored in the field before validation, so it is overwritten even when
			// the check below fails.
			userName = nameInputLayout.editText.getText().toString();
			AppUtil.logTrace();
			// The name must be 2 to 10 characters long and all CJK (isAllCjk), or a dialog is shown
			// and nothing is sent.
			if (!(userName.length() >= 2 && userName.length() <= 10 && PasswordRules.isAllCjk(userName))) {
				final ConfirmDialog infoDialog = new ConfirmDialog(activity,
						"\u59d3\u540d\u9808\u70ba2~10\u500b\u4e2d\u6587\u5b57");
				infoDialog.show();
				return;
			}
			try {
				idno = new SpannableStringBuilder(idnoInputLayout.inputField.getText().toString()).toString();

				// An ID that passes neither check returns without a dialog; the validator's error
				// text is the only feedback the user sees.
				if (!(PasswordRules.isValidTwId(idno) || PasswordRules.isValidResidentId(idno))) {
					return;
				}
				JSONObject genIdJsonObject = new JSONObject();
				genIdJsonObject.put("idno", idno);
				genIdJsonObject.put("real_name", userName);

				ApiRequest2 apiRequest = new ApiRequest2(AppUtil.getApiUrl("/api/auth/link-idno"), genIdJsonObject,
						linkIdnoResponseListener, errorListener, submitButton, activity);
				apiRequest.showMessage = false;
				AppUtil.getInstance().addToRequestQueue(apiRequest, false);
			} catch (Exception e) {
				AppUtil.reportException(e);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		themeResId = R.style.PaymentIntendedMaterialBlue;
		super.onCreate(savedInstanceState);

		setContentView(R.layout.base_linkidno_activity);

		initToolbar();

		initViews();

		if (AppUtil.DEBUG) {
			if (thirdWayInfo != null) {
				Toast.makeText(this, getClass().getSimpleName() + " : " + thirdWayInfo.money, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, getClass().getSimpleName() + " : " + "無任何資料", Toast.LENGTH_SHORT).show();
				AppUtil.logTrace();
			}
		}

		qrcodeType = getIntent().getStringExtra("qrcode_type");
		qrcodeOtp = getIntent().getStringExtra("qrcode_otp");
		isUrlBinding = getIntent().getBooleanExtra("is_url_binding", false);

		submitButton = (BottomButtonBar) findViewById(R.id.submit_button);
		// The button starts disabled. The ID view is given the button, and the validator set below
		// decides whether the ID field counts as valid.
		submitButton.disable();
		errorText = (TextView) findViewById(R.id.error_text);

		idnoInputLayout = (IdInputView) findViewById(R.id.id_input);
		idnoInputLayout.setKeyboardVisible(true);
		idnoInputLayout.setSubmitButton(submitButton);

		nameInputLayout = (FormInputView) findViewById(R.id.name_input);
		nameInputLayout.setKeyboardVisible(true);
		nameInputLayout.requestFocus();

		// A value is valid only when it has 10 characters and passes either the Taiwan ID or the
		// resident ID check; it then clears the error text. A 10-character value that fails both
		// checks sets the error text. Any other length returns false with the error cleared, so
		// partial input shows no error. For example, 9 typed characters give false and an empty
		// message.
		idnoInputLayout.setValidation(new FormInputView.Validator() {
			@Override
			public boolean isValid() {

				if (new SpannableStringBuilder(idnoInputLayout.inputField.getText().toString()).length() == 10 && PasswordRules.isValidTwId(
						new SpannableStringBuilder(idnoInputLayout.inputField.getText().toString()).toString())) {
					errorText.setText("");
					return true;
				} else if (new SpannableStringBuilder(idnoInputLayout.inputField.getText().toString()).length() == 10 && PasswordRules
						.isValidResidentId(new SpannableStringBuilder(idnoInputLayout.inputField.getText().toString()).toString())) {
					errorText.setText("");
					return true;
				} else if (new SpannableStringBuilder(idnoInputLayout.inputField.getText().toString()).length() == 10 && !PasswordRules
						.isValidTwId(new SpannableStringBuilder(idnoInputLayout.inputField.getText().toString()).toString())) {
					errorText.setText("\u8eab\u5206\u8b49/\u5c45\u7559\u8b49\u865f\u8f38\u5165\u932f\u8aa4");
					return false;
				} else if (new SpannableStringBuilder(idnoInputLayout.inputField.getText().toString()).length() != 10) {
					errorText.setText("");
					return false;
				} else if (PasswordRules.isValidResidentId(new SpannableStringBuilder(idnoInputLayout.inputField.getText().toString()).toString())) {
					errorText.setText("");
					return false;
				} else {
					errorText.setText("\u8eab\u5206\u8b49/\u5c45\u7559\u8b49\u865f\u8f38\u5165\u932f\u8aa4");
					return false;
				}
			}
		});

		submitButton.setOnClickListener(submitClickListener);
	}

	@Override
	protected final int getPageType() {
		return 4;
	}
}
