/*
 * Receives a friend-list reply and runs FriendListRunnable on a new thread. It keeps the stored
 * sync time string that the request was built from, so the runnable can advance it.
 */
package app.payment;

import com.android.volley.Response;

import org.json.JSONObject;

final class FriendListListener implements Response.Listener {

    final FriendSyncService service;
    final String lastSync;

    FriendListListener(FriendSyncService service, String lastSync) {
        this.service = service;
        this.lastSync = lastSync;
    }

    @Override
    public final void onResponse(Object o) {

        JSONObject response = (JSONObject) o;

        Thread thread = new Thread(new FriendListRunnable(this, response));
        thread.start();
    }
}
