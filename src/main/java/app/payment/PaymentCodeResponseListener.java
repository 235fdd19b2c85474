/*
 * Handles the create-payment-code reply. The nested "response" JSON is parsed, and a non-success
 * result returns with no message. On success, a "paymentcode_chk" value, if present, is lowercased
 * and stored as "P1" in encrypted prefs, and then a confirmation dialog is shown whose callback
 * closes the screen.
 */
package app.payment;

import com.android.volley.Response;

import org.json.JSONObject;

final class PaymentCodeResponseListener implements Response.Listener<JSONObject> {

	final PaymentCodeActivity7 outer;

	PaymentCodeResponseListener(PaymentCodeActivity7 outer2) {
		this.outer = outer2;
	}

	public final void onResponse(final JSONObject res) {
		try {
			JSONObject resJson = new JSONObject(res.getString("response"));
			if ("success".equals(resJson.getString("result")) == false) {
				return;
			}

			if (resJson.has("paymentcode_chk")) {
				AppUtil obj = AppUtil.getInstance();
				AppUtil.EncryptedPrefs prefs = obj.new EncryptedPrefs((byte) 0);
				prefs.putString2("P1", resJson.getString("paymentcode_chk").toLowerCase());
				// Changes are applied only when the prefs object has an editor.
				if (prefs.editor != null) {
					prefs.editor.apply();
				}
			}

			StringBuilder msg = new StringBuilder();
			AppUtil.getInstance();
			// The message says the password change succeeded and the new payment code is to be
			// used from now on.
			ConfirmDialog dialog = new ConfirmDialog(this.outer, msg.append("密碼變更已成功\n").append("未來請改用新的支付密碼").toString());
			dialog.confirmListener = new PaymentCodeChangeDialogCallback(this);
			dialog.show();

		} catch(Exception e) {
			(new ConfirmDialog(this.outer, R.string.general_error)).show();
			AppUtil.reportException(e);
		}
	}
}
