/*
 * Runs on a worker thread to check a notification-list reply for a bound card. It parses the
 * nested "response" string, and only when its result is "success" does it pass each "ntfy" entry's
 * "view" HTML to PushIntentService.containsCardId. On the first match it sends a local SHOW_DIALOG
 * broadcast using the owning listener's service as context. Any parse or lookup failure is
 * reported through AppUtil.reportException, and the thread then ends quietly.
 */
package app.payment;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import org.json.JSONArray;
import org.json.JSONObject;

final class NotificationCheckTask implements Runnable {
    private NotificationListListener owner;
    private JSONObject response;

    NotificationCheckTask(NotificationListListener owner, JSONObject response) {
        this.owner = owner;
        this.response = response;
    }

    @Override
    public final void run() {
        try {
            // The payload under "response" is itself a JSON string, so it has to be parsed a
            // second time.
            String responseString = this.response.getString("response");
            JSONObject responseJson = new JSONObject(responseString);
            String result = responseJson.getString("result");
            if ("success".equals(result)) {
                JSONArray ntfyArray = responseJson.getJSONArray("ntfy");
                boolean hasCardId = false;
                for (int i = 0; i < ntfyArray.length(); i++) {
                    JSONObject ntfyObject = ntfyArray.getJSONObject(i);
                    String viewHtml = ntfyObject.getString("view");
                    if (PushIntentService.containsCardId(viewHtml)) {
                        hasCardId = true;
                        // Only the first matching entry matters, so at most one broadcast is sent
                        // per reply.
                        break;
                    }
                }

                if (hasCardId) {
                    Intent intent = new Intent();
                    intent.setAction("tw.com.quavazo.android.pi.services.PiGcmListenerService.SHOW_DIALOG");
                    LocalBroadcastManager.getInstance(owner.service).sendBroadcast(intent);
                }
            }
        } catch (Exception e) {
            AppUtil.reportException(e);
        }
    }
}
