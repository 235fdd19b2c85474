/*
 * Reports a failed payment-order request's VolleyError through AppUtil.reportException and does
 * nothing else.
 */
package app.payment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class PaymentOrderErrorListener implements Response.ErrorListener {
	private PaymentOrderService service;

	PaymentOrderErrorListener(PaymentOrderService service) {
		this.service = service;
	}

	@Override
	public final void onErrorResponse(VolleyError error) {
		AppUtil.reportException(error);
	}
}
