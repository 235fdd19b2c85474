/*
 * Parses one page of withdrawal records for syncWithdrawals and saves them through
 * BalanceWithdrawStore. It then moves the A3 time cursor and calls syncWithdrawals again after a
 * full page; no broadcast is sent.
 */
package app.payment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.BalanceWithdrawRow;

final class WithdrawParseTask implements Runnable {
    private WithdrawResponseListener parent;
    private JSONObject jsonResponse;

    WithdrawParseTask(WithdrawResponseListener parent, JSONObject jsonResponse) {
        this.parent = parent;
        this.jsonResponse = jsonResponse;
    }

    @Override
    public final void run() {
        try {
            JSONObject body = new JSONObject(jsonResponse.getString("response"));
            if ("success".equals(body.getString("result"))) {
                JSONArray jsonArray = body.getJSONArray("records");
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // date starts at the cursor the request used, so an empty page writes the same A3
                // value back and paging stops.
                Date date = simpleDateFormat.parse(parent.startTime);
                ArrayList<BalanceWithdrawRow> rows = new ArrayList<>();
                int i = 0;
                while (true) {
                    if (i < jsonArray.length()) {
                        JSONObject dict = jsonArray.getJSONObject(i);
                        BalanceWithdrawRow withdrawRow = new BalanceWithdrawRow(dict);
                        rows.add(withdrawRow);
                        // date ends as the last record's update time in array order.
                        date = withdrawRow.getUpdatedAt();
                        i++;
                    } else {
                        // If saveAll throws, the catch skips the cursor update below, and the next
                        // sync starts from the old A3 value.
                        BalanceWithdrawStore.getInstance().saveAll(rows);
                        break;
                    }
                }
                // A full page of 50 stores the last update minus one second and fetches again.
                // syncWithdrawals adds the second back, so a last update at 10:00:05 makes the
                // next request start at 10:00:05, and records in that second come back again.
                if (jsonArray.length() == 50) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    calendar.add(Calendar.SECOND, -1);
                    AppUtil.EncryptedPrefs encryptor = AppUtil.getInstance().new EncryptedPrefs();
                    encryptor.putString2("A3", simpleDateFormat.format(calendar.getTime()));
                    if (encryptor.editor != null) {
                        encryptor.editor.apply();
                    }
                    // The next page is only queued here; its reply starts another
                    // WithdrawParseTask on a new thread.
                    parent.service.syncWithdrawals();
                } else {
                    AppUtil.EncryptedPrefs encryptor = AppUtil.getInstance().new EncryptedPrefs();
                    // A short page stores the last update itself, so the next sync adds one second
                    // and starts after it: 10:00:05 becomes a start of 10:00:06.
                    encryptor.putString2("A3", simpleDateFormat.format(date));
                    if (encryptor.editor != null) {
                        encryptor.editor.apply();
                    }
                }
            } else {
                throw new JSONException(body.toString(4));
            }
        } catch (Exception e) {
            AppUtil.reportException(e);
        }
    }
}
