/*
 * Applies one friend-list reply on a worker thread. Each entry is saved through FriendSaveTask in
 * its own transaction, and the created_at of the last saved entry becomes the next sync point,
 * stored in encrypted preferences under A1. A reply of exactly 50 entries triggers another
 * syncFriendList call, so requests chain until a shorter reply arrives. Only that final non-empty
 * reply broadcasts the new-friend action.
 */
package app.payment;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.support.ConnectionSource;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class FriendListRunnable implements Runnable {

    private JSONObject response;
    private FriendListListener listener;

    FriendListRunnable(FriendListListener listener, JSONObject response) {
        this.listener = listener;
        this.response = response;
    }

    @Override
    public final void run() {

        try {
            JSONObject res = new JSONObject(response.getString("response"));
            String result = res.getString("result");
            if ("success".equals(result)) {

                JSONArray friends = res.getJSONArray("friends");
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                // Starts from the time the request was based on, so a reply without any friend
                // entries leaves it unchanged.
                Date lastSync = df.parse(this.listener.lastSync);

                for (int i = 0; i < friends.length(); i++) {
                    JSONObject j1 = friends.getJSONObject(i);

                    if (j1.has("friend")) {
                        FriendSaveTask saveTask = new FriendSaveTask(this.listener.service, j1);
                        ConnectionSource connectionSource = PiDatabaseHelper.getInstance().getConnectionSource();
                        // A save that throws ends the whole loop: no later entries are saved and
                        // the sync time is not stored.
                        TransactionManager.callInTransaction(connectionSource, saveTask);

                        JSONObject j2 = j1.getJSONObject("friend");
                        String createdAt = j2.getString("created_at");
                        // This is overwritten for each entry, so the last entry with a friend key
                        // decides the value.
                        lastSync = df.parse(createdAt);
                    }
                }

                // Exactly 50 entries means another request follows at once; any other count ends
                // the chain.
                if (friends.length() == 50) {
                    Calendar c = Calendar.getInstance();
                    c.setTime(lastSync);
                    // One second is taken off because syncFriendList adds one back. If the last
                    // created_at is T, then T minus one second is stored, and the next request
                    // starts again at T rather than after it.
                    c.add(Calendar.SECOND, -1);
                    lastSync = c.getTime();

                    AppUtil appUtil = AppUtil.getInstance();
                    AppUtil.EncryptedPrefs encryptor = appUtil.new EncryptedPrefs();
                    encryptor.putString2("A1", df.format(lastSync));
                    if (encryptor.editor != null) {
                        encryptor.editor.apply();
                    }

                    this.listener.service.syncFriendList();

                } else {
                    // An empty reply stores nothing and sends no broadcast.
                    if (friends.length() > 0) {

                        AppUtil appUtil = AppUtil.getInstance();
                        AppUtil.EncryptedPrefs encryptor = appUtil.new EncryptedPrefs();
                        encryptor.putString2("A1", df.format(lastSync));
                        if (encryptor.editor != null) {
                            encryptor.editor.apply();
                        }

                        Intent intent = new Intent();
                        intent.setAction("tw.com.quavazo.android.pi.FriendServices.BCAST_NEW_FRIEND");

                        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this.listener.service);
                        lbm.sendBroadcast(intent);
                    }
                }
            } else {
                // A non-success result is turned into an exception so that the pretty-printed
                // reply is reported below.
                throw new JSONException(res.toString(4));
            }
        } catch (Exception e) {
            AppUtil.reportException(e);
        }
    }
}
