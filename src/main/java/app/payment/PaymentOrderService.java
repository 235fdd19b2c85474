/*
 * Queues and runs a background job that posts a JSON request to the user config endpoint.
 * PaymentOrderResponseListener parses the reply, and PaymentOrderErrorListener reports failures.
 */
package app.payment;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import com.android.volley.Response;

import org.json.JSONObject;

public class PaymentOrderService extends JobIntentService {
	public PaymentOrderService() {
		super();
	}

	public static void startFetch(Context context) {
		Intent serviceIntent = new Intent(context, PaymentOrderService.class);
		serviceIntent.setAction("tw.com.quavazo.android.pi.services.action.ACTION_GET_PAYMENT_ORDER");

		// JobIntentService needs the same job id for every enqueue of one service class, so 1011
		// has to stay fixed.
		enqueueWork(context, PaymentOrderService.class, 1011, serviceIntent);
	}

	@Override
	protected void onHandleWork(@NonNull Intent intent) {
		final String action = intent.getAction();
		// Intents with any other action are ignored.
		if("tw.com.quavazo.android.pi.services.action.ACTION_GET_PAYMENT_ORDER".equals(action)) {
			try {
				JSONObject jsRequest = new JSONObject();
				jsRequest.put("fake_input", "");
				String serviceUrl = AppUtil.getApiUrl("/api/user/config/get");
				Response.Listener<JSONObject> listener = new PaymentOrderResponseListener(this);
				Response.ErrorListener errorListener = new PaymentOrderErrorListener(this);
				ApiRequest2 request = new ApiRequest2(serviceUrl, jsRequest, listener, errorListener);
				// This only adds the request to the queue. onHandleWork returns without waiting
				// for the reply.
				AppUtil.getInstance().addToRequestQueue(request, false);
			} catch (Exception e) {
				AppUtil.reportException(e);
			}
		}
	}
}
