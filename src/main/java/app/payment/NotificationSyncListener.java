/*
 * Receives the raw response to the notification request and hands it to a new thread running
 * NotificationSyncRunnable. That runnable reads the service, date format, last sync time and push
 * message from this object's package-visible fields.
 */
package app.payment;

import com.android.volley.Response;

import java.text.SimpleDateFormat;

import org.json.JSONObject;

final class NotificationSyncListener implements Response.Listener {
	final NotificationSyncService service;
	final SimpleDateFormat serverTimeFormat;
	final String lastSyncTime;
	final String message;

	NotificationSyncListener(NotificationSyncService service, SimpleDateFormat serverTimeFormat, String lastSyncTime, String message) {
		this.service = service;
		this.serverTimeFormat = serverTimeFormat;
		this.lastSyncTime = lastSyncTime;
		this.message = message;
	}

	@Override
	public final void onResponse(Object response) {
		final JSONObject responseJson = (JSONObject)response;
		// Parsing, saving and any follow-up request run on a separate thread, not on the thread
		// that delivers the response.
		final Thread thread = new Thread(new NotificationSyncRunnable(this, responseJson));
		thread.start();
	}
}
