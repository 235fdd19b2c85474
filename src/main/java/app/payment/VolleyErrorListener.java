package app.payment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class VolleyErrorListener implements Response.ErrorListener {
	private IdentityActivity controller;

	VolleyErrorListener(IdentityActivity controller) {
		this.controller = controller;
	}

	/**
	 * Only reports the error and does nothing else.
	 */
	@Override
	public final void onErrorResponse(VolleyError error) {
		AppUtil.reportException(error);
	}
}
