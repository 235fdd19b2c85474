/*
 * Takes a successful notification-list reply and hands it to a NotificationCheckTask on a new
 * thread, so the HTML parsing runs off the Volley delivery thread.
 */
package app.payment;

import com.android.volley.Response;

import org.json.JSONObject;

final class NotificationListListener implements Response.Listener {
    final PushIntentService service;

    NotificationListListener(PushIntentService service) {
        this.service = service;
    }

    @Override
    public final void onResponse(Object response) {
        // The cast assumes the request yields a JSONObject; any other type throws here.
        Thread thread = new Thread(new NotificationCheckTask(this, (JSONObject) response));
        thread.start();
    }
}
