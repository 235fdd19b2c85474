/*
 * Processes one page of the fee list: it checks the server result, keeps fees that are new or
 * whose status differs from the stored copy, saves them, then either requests the next page or
 * records the sync point. A page of exactly 50 entries triggers another fee-list request whose
 * listener carries the advanced skip, so FeeListListener and FeeResponseTask repeat until a
 * shorter page arrives. Every page that parses ends with a local broadcast that transactions were
 * updated.
 */
package app.payment;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.TransactionFeeRow;

final class FeeResponseTask implements Runnable {
    private FeeListListener listener;
    private JSONObject response;

    FeeResponseTask(FeeListListener listener, JSONObject response) {
        this.listener = listener;
        this.response = response;
    }

    @Override
    public final void run() {
        try {
            // The payload is a JSON string nested under "response". A result other than "success"
            // is thrown as a JSONException holding the pretty-printed body, so the outer catch
            // reports it and nothing is saved or broadcast.
            JSONObject data = new JSONObject(response.getString("response"));
            if (!"success".equals(data.getString("result")))
                throw new JSONException(data.toString(4));

            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            JSONArray fees = data.getJSONArray("fees");
            // Starts as the request's start time, so an empty page writes back the same value;
            // otherwise it ends as the updatedAt of the last fee in the array.
            Date updatedAt = dateFormat.parse(listener.startTime);
            TransactionFeeRow row;

            TransactionFeeRow srcRow;
            ArrayList<TransactionFeeRow> rows = new ArrayList<>();

            for (int i = 0; i < fees.length(); i++) {
                row = new TransactionFeeRow(fees.getJSONObject(i));

                // Keep only new or changed fees
                TransactionFeeRepository.getInstance();
                srcRow = TransactionFeeRepository.getFeeById(row.getId());
                // Unchanged fees are not saved but still move updatedAt forward.
                if (srcRow == null || !row.getStatus().equals(srcRow.getStatus()))
                    rows.add(row);
                updatedAt = row.getUpdatedAt();
            }

            TransactionFeeRepository repo
                    = TransactionFeeRepository.getInstance();

            repo.saveFeeRows(rows);

            // Exactly 50 entries is taken to mean more may follow. The next request reuses the
            // stored A7 time plus one second and only advances skip, which is why A7 is not
            // written in this branch. With skip 0 and a full page the next call asks for skip 50,
            // then 100.
            if (fees.length() == 50) {
                try {
                    AppUtil appUtil = AppUtil.getInstance();
                    String strStartTime = appUtil.new EncryptedPrefs().getString("A7", "2001-01-01 00:00:00");

                    DateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date startTime = dateFormat2.parse(strStartTime);

                    Calendar c = Calendar.getInstance();
                    c.setTime(startTime);
                    c.add(Calendar.SECOND, 1);

                    JSONObject params = new JSONObject();
                    params.put("start_time", dateFormat2.format(c.getTime()));
                    params.put("skip", listener.skip + fees.length());
                    params.put("sort", "asc");

                    ApiRequest2 request = new ApiRequest2(
                            AppUtil.getApiUrl("/api/transaction/fee-list"),
                            params,
                            new FeeListListener(listener.service, strStartTime, listener.message, listener.skip + fees.length()),
                            new FeeErrorListener(listener.service)
                    );

                    AppUtil.getInstance().addToRequestQueue(request, false);
                } catch (Exception e) {
                    AppUtil.reportException(e);
                }
            } else {
                // Save new start time
                AppUtil appUtil = AppUtil.getInstance();
                AppUtil.EncryptedPrefs prefs = appUtil.new EncryptedPrefs();
                // A7 is written only once a shorter page arrives, so a later sync adds one second
                // to this time and asks only for fees after it.
                prefs.putString("A7", dateFormat.format(updatedAt));
                if (prefs.editor != null) {
                    prefs.editor.apply();
                }
            }

            Intent broadcast = new Intent();
            broadcast.setAction("tw.com.quavazo.android.pi.services.action.BCAST_TRANS_UPDATED");
            LocalBroadcastManager.getInstance(listener.service).sendBroadcast(broadcast);
        } catch (Exception e) {
            AppUtil.reportException(e);
        }
    }
}
