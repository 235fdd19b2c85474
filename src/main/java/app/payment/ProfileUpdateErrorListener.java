/*
 * Reports a failed profile request through the app's exception reporter and leaves the profile and
 * preferences as they were.
 */
package app.payment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class ProfileUpdateErrorListener implements Response.ErrorListener {
	private ProfileUpdateService service;

	ProfileUpdateErrorListener(ProfileUpdateService service) {
		this.service = service;
	}

	@Override
	public final void onErrorResponse(VolleyError error) {
		AppUtil.reportException(error);
	}
}
