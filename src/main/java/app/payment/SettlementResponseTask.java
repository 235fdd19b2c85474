/*
 * Processes the settlement list. After checking for a "success" result, it keeps settlements that
 * are new or whose status changed and saves them. Only when at least one was kept does it record a
 * new A7 time, queue a balance update and start a fee sync from offset zero. Unlike fees and
 * transactions, settlements come in one request with no paging.
 */
package app.payment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.TransactionFeeSettlementRow;

final class SettlementResponseTask implements Runnable {
    private SettlementListener listener;
    private JSONObject response;

    SettlementResponseTask(SettlementListener listener, JSONObject response) {
        this.listener = listener;
        this.response = response;
    }

    @Override
    public final void run() {
        try {
            JSONObject data = new JSONObject(response.getString("response"));
            if (!"success".equals(data.getString("result")))
                throw new JSONException(data.toString(4));

            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            JSONArray setts = data.getJSONArray("setts");
            Date updatedAt = dateFormat.parse(listener.startTime);
            TransactionFeeSettlementRow row;

            TransactionFeeSettlementRow srcRow;
            // Always ends equal to rows.size(); it gates every follow-up step below.
            int totalUpdated = 0;
            ArrayList<TransactionFeeSettlementRow> rows = new ArrayList<>();
            int i;
            for (i = 0; i < setts.length(); i++) {
                row = new TransactionFeeSettlementRow(setts.getJSONObject(i));

                // Keep only new or changed settlements
                TransactionFeeRepository.getInstance();
                srcRow = TransactionFeeRepository.getSettlementById(row.getId());
                if (srcRow == null || !row.getStatus().equals(srcRow.getStatus())) {
                    rows.add(row);
                    totalUpdated++;
                }
                updatedAt = row.getUpdatedAt();
            }

            TransactionFeeRepository repo
                    = TransactionFeeRepository.getInstance();

            repo.saveSettlementRows(rows);

            // With nothing changed the stored time stays as it was, so the next sync sends the
            // same start time again.
            if (totalUpdated > 0) {
                AppUtil appUtil = AppUtil.getInstance();
                AppUtil.EncryptedPrefs prefs = appUtil.new EncryptedPrefs();
                prefs.putString("A7", dateFormat.format(updatedAt));
                if (prefs.editor != null) {
                    prefs.editor.apply();
                }

                BalanceHelper.enqueueBalanceUpdate(listener.service);
                // A null message and skip 0 start the fee-list chain that FeeResponseTask
                // continues page by page.
                listener.service.fetchFees(null, 0);

            }

        } catch (Exception e) {
            AppUtil.reportException(e);
        }
    }
}
