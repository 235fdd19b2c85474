/*
 * Processes one friend reply on a worker thread: it unwraps the nested response, saves the friend
 * with FriendSaveTask inside a database transaction, then announces it by local broadcast.
 */
package app.payment;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.support.ConnectionSource;

import org.json.JSONObject;

final class FriendAddRunnable implements Runnable {
    private JSONObject response;
    private FriendAddListener listener;

    FriendAddRunnable(FriendAddListener listener, JSONObject response) {
        this.listener = listener;
        this.response = response;
    }

    @Override
    public final void run() {

        try {
            // The reply carries its payload as a JSON string under response, so it has to be
            // parsed a second time.
            JSONObject res = new JSONObject(response.getString("response"));
            String result = res.getString("result");
            // Any other result is dropped without a report; only parse or save failures reach
            // reportException.
            if ("success".equals(result)) {
                FriendSaveTask saveTask = new FriendSaveTask(this.listener.service, res);
                ConnectionSource connectionSource = PiDatabaseHelper.getInstance().getConnectionSource();
                TransactionManager.callInTransaction(connectionSource, saveTask);

                // The broadcast only follows a save that returned without throwing.
                Intent intent = new Intent();
                intent.setAction("tw.com.quavazo.android.pi.FriendServices.BCAST_NEW_FRIEND");

                LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this.listener.service);
                lbm.sendBroadcast(intent);
            }
        } catch (Exception e) {
            AppUtil.reportException(e);
        }
    }
}
