/*
 * Reports any VolleyError through AppUtil.reportException. It does not call the stored click
 * listener or show anything on screen.
 */
package app.payment;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class VolleyErrorListener implements Response.ErrorListener {
	private View.OnClickListener controller;

	VolleyErrorListener(View.OnClickListener controller) {
		this.controller = controller;
	}

	@Override
	public final void onErrorResponse(VolleyError error) {
		AppUtil.reportException(error);
	}
}
