/*
 * Handles the server's reply to a mark-all-as-read request. When both the outer response and its
 * inner info report success, it parses the returned timestamp and passes that date to
 * NotificationRepository.markOlderAsRead. It then saves the date in preferences, refreshes the
 * activity's badges and list, and shows a confirmation toast; any other reply shows a failure
 * toast.
 */
package app.payment;

import android.widget.Toast;

import com.android.volley.Response;

import java.text.SimpleDateFormat;
import java.util.Date;

import tw.com.quavazo.android.pi.netdata.response.notification.AllReadedInfo;
import tw.com.quavazo.android.pi.netdata.response.notification.AllReadedResponse;

final class AllReadResponseListener implements Response.Listener {

    private NotificationListActivity activity;

    AllReadResponseListener(NotificationListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResponse(Object response) {
        AllReadedResponse allReadedResponse = (AllReadedResponse) response;
        if (allReadedResponse.isSuccess() && allReadedResponse.response.isSuccess()) {
            try {
                AllReadedInfo allReadedInfo = allReadedResponse.response;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String timestamp = allReadedInfo.timestamp;
                // The server text must match "yyyy-MM-dd HH:mm:ss"; a ParseException goes to the
                // catch below, so nothing is marked, saved or refreshed.
                Date updatedDate = sdf.parse(timestamp);

                NotificationRepository.getInstance().markOlderAsRead(updatedDate);
                AppUtil.NormalPrefs prefs = AppUtil.getInstance().new NormalPrefs();
                long time = updatedDate.getTime();
                // The shared prefs editor is created lazily here on first use.
                if (prefs.editor == null) {
                    prefs.editor = prefs.prefs.edit();
                }
                // Stored as epoch milliseconds under the key that
                // NotificationListActivity.updateReadStamp reads back on resume, on tab change and
                // on service broadcasts.
                prefs.editor.putLong("notification_readed_stamp", time);
                prefs.editor.commit();
                activity.refreshBadges();
                Toast.makeText(activity, "全部已讀", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                AppUtil.reportException(e);
            }
        } else {
            Toast.makeText(activity, "設定失敗", Toast.LENGTH_SHORT).show();
        }
    }
}
