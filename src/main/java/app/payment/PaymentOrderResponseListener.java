/*
 * Casts the payment-order reply to JSONObject and hands it to ParsePaymentOrderTask on a new
 * thread, off the delivery thread.
 */
package app.payment;

import com.android.volley.Response;

import org.json.JSONObject;

final class PaymentOrderResponseListener implements Response.Listener {
	private PaymentOrderService service;

	PaymentOrderResponseListener(PaymentOrderService service) {
		this.service = service;
	}

	@Override
	public final void onResponse(Object response) {
		JSONObject jsonObject = (JSONObject) response;
		new Thread(new ParsePaymentOrderTask(this, jsonObject)).start();
	}
}
