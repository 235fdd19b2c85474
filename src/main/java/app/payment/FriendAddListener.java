/*
 * Takes the reply to a single-friend request and starts FriendAddRunnable on a new thread, which
 * keeps parsing and database work off the thread that delivered the reply.
 */
package app.payment;

import com.android.volley.Response;

import org.json.JSONObject;

final class FriendAddListener implements Response.Listener {

    final FriendSyncService service;

    FriendAddListener(FriendSyncService service) {
        this.service = service;
    }

    @Override
    public final void onResponse(Object o) {

        JSONObject response = (JSONObject) o;

        Thread thread = new Thread(new FriendAddRunnable(this, response));
        thread.start();
    }
}
