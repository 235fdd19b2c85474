/*
 * Receives the profile API response, casts it to a JSON object and runs ProfileUpdateRunnable on a
 * new thread. The runnable reads the service back through this listener's field.
 */
package app.payment;

import com.android.volley.Response;

import org.json.JSONObject;

// 使用者的個人資料回來
@SuppressWarnings("WeakerAccess")
final class ProfileUpdateListener implements Response.Listener {
	final ProfileUpdateService service;

	ProfileUpdateListener(ProfileUpdateService service) {
		this.service = service;
	}

	@Override
	public final void onResponse(Object response) {
		JSONObject responseJson = (JSONObject)response;
		Thread thread = new Thread(new ProfileUpdateRunnable(this, responseJson));
		thread.start();
	}
}
