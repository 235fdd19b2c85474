/*
 * Background work service for friend data: four static starters enqueue intents under one job id,
 * and onHandleWork dispatches on the intent action. SYNC pages the friend list from the server,
 * while FETCH, CREATE and UPDATE may each request one friend by user id. Server replies arrive in
 * FriendListListener or FriendAddListener, whose worker threads save through FriendSaveTask; a
 * reply of 50 list entries calls syncFriendList again. Failures at each step are passed to
 * AppUtil.reportException rather than thrown.
 */
package app.payment;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.FriendRow;

public class FriendSyncService extends JobIntentService {

    public static void startSync(Context context) {
        Intent intent = new Intent(context, FriendSyncService.class);
        intent.setAction("tw.com.quavazo.android.pi.FriendServices.action.SYNC");
        enqueueWork(context, FriendSyncService.class, 1002, intent);
    }

    /**
     * user_id is the friend's user id; that friend is only fetched when no local row has it.
     */
    public static void startFetch(Context context, String message) {
        Intent intent = new Intent(context, FriendSyncService.class);
        intent.setAction("tw.com.quavazo.android.pi.FriendServices.action.FETCH");
        intent.putExtra("user_id", message);
        enqueueWork(context, FriendSyncService.class, 1002, intent);
    }

    /**
     * message must be a JSON string whose data field is itself a JSON string holding id and
     * friend_user_id.
     */
    public static void startCreate(Context context, String message) {
        Intent intent = new Intent(context, FriendSyncService.class);
        intent.setAction("tw.com.quavazo.android.pi.FriendServices.action.CREATE");
        intent.putExtra("message", message);
        enqueueWork(context, FriendSyncService.class, 1002, intent);
    }

    /**
     * message uses the same nested data layout as startCreate, with user_id inside data.
     */
    public static void startUpdate(Context context, String message) {
        Intent intent = new Intent(context, FriendSyncService.class);
        intent.setAction("tw.com.quavazo.android.pi.FriendServices.action.UPDATE");
        intent.putExtra("message", message);
        enqueueWork(context, FriendSyncService.class, 1002, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {

        if (intent != null) {

            String action = intent.getAction();

            if ("tw.com.quavazo.android.pi.FriendServices.action.SYNC".equals(action)) {

                syncFriendList();

            } else if ("tw.com.quavazo.android.pi.FriendServices.action.FETCH".equals(action)) {

                String s = intent.getStringExtra("user_id");

                try {
                    Object o = FriendDao.getInstance().findByUserId(s);

                    // Any result other than a FriendRow, including null, counts as not stored and
                    // triggers a server request.
                    if (o instanceof FriendRow == false) {
                        JSONObject j1 = new JSONObject();
                        j1.put("user_id", s);

                        requestFriend(j1);
                    }

                } catch (Exception e) {
                    AppUtil.reportException(e);
                }

            } else if ("tw.com.quavazo.android.pi.FriendServices.action.CREATE".equals(action)) {

                String s = intent.getStringExtra("message");

                try {
                    JSONObject j1 = new JSONObject(s);
                    JSONObject j2 = new JSONObject(j1.getString("data"));
                    String itemID = j2.getString("id");
                    String friendUserID = j2.getString("friend_user_id");
                    // Looks up by the record id from the message, but asks the server by the
                    // friend's user id.
                    Object o = FriendDao.getInstance().findById(itemID);

                    if (o == null) {
                        JSONObject j3 = new JSONObject();
                        j3.put("user_id", friendUserID);

                        requestFriend(j3);
                    }

                } catch (Exception e) {
                    AppUtil.reportException(e);
                }

            } else if ("tw.com.quavazo.android.pi.FriendServices.action.UPDATE".equals(action)) {

                String s = intent.getStringExtra("message");

                try {
                    JSONObject j1 = new JSONObject(s);
                    JSONObject j2 = new JSONObject(j1.getString("data"));
                    // There is no local lookup here, so every update refreshes the friend from the
                    // server.
                    String friendUserId = j2.getString("user_id");
                    JSONObject j3 = new JSONObject();
                    j3.put("user_id", friendUserId);

                    requestFriend(j3);

                } catch (Exception e) {
                    AppUtil.reportException(e);
                }
            }
        }
    }



    /**
     * Posts the given user_id body to the single-friend endpoint. The reply goes to
     * FriendAddListener, and transport errors are only reported.
     */
    private void requestFriend(JSONObject jsonObject) {

        try {
            String URL = AppUtil.getApiUrl("/api/friend/get");

            ApiRequest2 request = new ApiRequest2(
                    URL,
                    jsonObject,
                    new FriendAddListener(this),
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            AppUtil.reportException(error);
                        }
                    }
            );
            AppUtil.getInstance().addToRequestQueue(request, false);

        } catch (Exception e) {
            AppUtil.reportException(e);
        }
    }

    /**
     * 要求好友清單
     */
    final void syncFriendList() {

        try {
            AppUtil appUtil = AppUtil.getInstance();
            // The stored value is the sync point written by FriendListRunnable, or the built-in
            // default when nothing has been stored yet.
            String lastSync = appUtil.new EncryptedPrefs().getString("A1", "2001-01-01 00:00:00");
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            Date lastSync2 = df.parse(lastSync);
            Calendar c = Calendar.getInstance();
            c.setTime(lastSync2);
            // One second is added so that the request asks for friends after the stored point.
            // FriendListRunnable stores one second early when another request is to follow, which
            // cancels this out.
            c.add(Calendar.SECOND, 1);
            lastSync2 = c.getTime();

            JSONObject jsonObject = new JSONObject();
            // start_index stays at 0; paging moves forward through start_time instead.
            jsonObject.put("start_index", "0");
            jsonObject.put("start_time", df.format(lastSync2));
            
            String URL = AppUtil.getApiUrl("/api/friend/list");

            ApiRequest2 request = new ApiRequest2(
                    URL,
                    jsonObject,
                    new FriendListListener(this, lastSync),
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            AppUtil.reportException(error);
                        }
                    }
            );
            AppUtil.getInstance().addToRequestQueue(request, false);

        } catch (Exception e) {
            AppUtil.reportException(e);
        }
    }
}
