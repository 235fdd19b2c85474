/*
 * Receives the basic-profile reply and hands it to a new BasicInfoSaveRunnable thread, so parsing
 * and saving run off the thread that delivered the response.
 */
package tw.com.quavazo.android.pi.newui.activities;

import com.android.volley.Response;

import org.json.JSONObject;

final class BasicInfoResponseListener implements Response.Listener {
    final NewDashboardActivity activity;

    BasicInfoResponseListener(NewDashboardActivity activity) {
        this.activity = activity;
    }

    public final void onResponse(Object response) {
        // Assumes the request produced a JSONObject; any other type throws ClassCastException
        // here.
        JSONObject json = (JSONObject) response;
        Thread thread = new Thread(new BasicInfoSaveRunnable(this, json));
        thread.start();
    }
}
