/*
 * Handles the server's reply to a credit card link request from CreditCardLinkActivity, using the
 * card number and expiry that the activity stored while validating. On success it records a value
 * in encrypted preferences, saves a CreditCardRow when the server returns a card id, and moves on
 * to PaymentPinActivity. A used card shows a dialog; any other result shows a failure dialog whose
 * confirm button opens LinkIdnoActivity. Both forward paths carry thirdWayInfo, the QR code extras
 * when both are set, and the URL binding flag when it is true, and then close the activity.
 */
package app.payment;

import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.Response;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.CreditCardRow;

final class LinkResponseHandler implements Response.Listener {

	final CreditCardLinkActivity activity;

	LinkResponseHandler(final CreditCardLinkActivity activity) {
		this.activity = activity;
	}

	/**
	 * The raw Listener type delivers the reply as Object, so it is cast to JSONObject before use.
	 */
	@Override
	public final void onResponse(Object response) {
		JSONObject jsonResponse = (JSONObject) response;

		try {
			// The reply's response field holds a JSON string, which is parsed again to reach
			// result.
			JSONObject data = new JSONObject(jsonResponse.getString("response"));

			if ("success".equals(data.getString("result"))) {
				AppUtil app = AppUtil.getInstance();
				AppUtil.EncryptedPrefs prefs = app.new EncryptedPrefs((byte) 0);
				prefs.putString2("S0", "S8");
				// The preference write is applied only when the preferences object has an editor.
				if (prefs.editor != null) {
					prefs.editor.apply();
				}

				// A missing key throws and ends in the catch. An empty id skips saving the card
				// but still continues to the PIN screen.
				String creditCardId = data.getString("credit_card_id");

				// 儲存信用卡資料
				if (!TextUtils.isEmpty(creditCardId)) {
					CreditCardRow creditCardRow = new CreditCardRow();
					creditCardRow.setId(creditCardId);
					creditCardRow.setPriority("1");
					// Keeps the last four digits: for a 16-digit number this is substring(12, 16).
					creditCardRow.setLast4Code(this.activity.cardNo.substring(this.activity.cardNo.length() - 4, this.activity.cardNo.length()));
					creditCardRow.setTypeByCardNo(this.activity.cardNo);
					creditCardRow.setValidYear(this.activity.validYear);
					creditCardRow.setValidMonth(this.activity.validMonth);
					creditCardRow.setBankCode(data.getString("bank_code"));
					CreditCardRepository.getInstance();
					CreditCardRepository.save(creditCardRow);
				}

				Intent payPinIntent = new Intent(this.activity, PaymentPinActivity.class);
				payPinIntent.putExtra("third_way_info", this.activity.thirdWayInfo);

				// QR code extras are forwarded only as a pair; the binding flag is forwarded only
				// when true.
				if ((this.activity.qrcodeType != null) && (this.activity.qrcodeOtp != null)) {
					payPinIntent.putExtra("qrcode_type", this.activity.qrcodeType);
					payPinIntent.putExtra("qrcode_otp", this.activity.qrcodeOtp);
				}
				if (this.activity.isUrlBinding) {
					payPinIntent.putExtra("is_url_binding", true);
				}

				this.activity.startActivity(payPinIntent);
				this.activity.finish();
				this.activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			} else if ("used".equals(data.getString("result"))) {
				new ConfirmDialog(this.activity, R.string.msg_card_already_used)
						.show();
			} else {
				// Any result other than success or used reaches this branch.
				ConfirmDialog builder = new ConfirmDialog(this.activity, R.string.msg_card_link_failed);

				builder.confirmListener = new ConfirmDialog.ConfirmListener() {
					@Override
					public final void onConfirm() {
						Intent intent = new Intent(LinkResponseHandler.this.activity, LinkIdnoActivity.class);
						intent.putExtra("third_way_info", LinkResponseHandler.this.activity.thirdWayInfo);

						if (LinkResponseHandler.this.activity.qrcodeType != null && LinkResponseHandler.this.activity.qrcodeOtp != null) {
							intent.putExtra("qrcode_type", LinkResponseHandler.this.activity.qrcodeType);
							intent.putExtra("qrcode_otp", LinkResponseHandler.this.activity.qrcodeOtp);
						}

						if (LinkResponseHandler.this.activity.isUrlBinding) {
							intent.putExtra("is_url_binding", true);
						}

						LinkResponseHandler.this.activity.startActivity(intent);
						LinkResponseHandler.this.activity.finish();
						// This path slides in from the left, the reverse of the success
						// transition.
						LinkResponseHandler.this.activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
					}
				};

				builder.show();
			}
		} catch (Exception e) {
			// Any failure, such as a missing key in the payload, is only reported: no dialog is
			// shown and the activity stays open.
			AppUtil.reportException(e);
			return;
		}
	}
}
