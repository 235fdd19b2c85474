/*
 * Processes one page of the transaction list: it saves every transaction, plus a bill row for each
 * one carrying an enterprise bill. It then decides whether to notify, whether to request another
 * page and what start time to store under A2. A page of exactly 50 entries leads to another
 * fetchTransactions call with a null message, so notifications and friend syncs come only from the
 * first page. The broadcast and balance update wait for the final, shorter page.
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

import tw.com.quavazo.android.pi.rows.BillRow;
import tw.com.quavazo.android.pi.rows.TransactionRow;

final class TxnResponseTask implements Runnable {
    private TxnListListener listener;
    private JSONObject response;

    TxnResponseTask(TxnListListener listener, JSONObject response) {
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

            JSONArray txns = data.getJSONArray("txns");
            // Starts as the request's start time, so an empty page stores it unchanged; otherwise
            // it ends as the last transaction's updatedAt.
            Date updatedAt = dateFormat.parse(listener.startTime);
            TransactionRow row;
            // n always ends equal to txns.length(), since a failing row throws out of the loop
            // before anything is saved.
            int n = 0;
            // Cleared only on a full page, which holds back the broadcast and balance update.
            Boolean reportToFacebook = Boolean.TRUE;
            ArrayList<BillRow> billRows = new ArrayList<>();

            ArrayList<TransactionRow> transactionRows = new ArrayList<>();
            for (int i = 0; i < txns.length(); i++) {
                row = new TransactionRow(txns.getJSONObject(i));
                transactionRows.add(row);

                // Only transactions with an enterprise_bill_id get a bill row, whose barcode type,
                // data and status come from the nested "barcode" object. A missing field there
                // aborts the whole page before anything is saved.
                if (txns.getJSONObject(i).has("enterprise_bill_id")) {
                    JSONObject enterpriseBill = txns.getJSONObject(i).getJSONObject("barcode");
                    BillRow billRow = new BillRow(row.getId(), "", txns.getJSONObject(i));
                    billRow.setBarcodeType(enterpriseBill.getString("bill_barcode_type"));
                    billRow.setBarcodeData(enterpriseBill.getString("bill_barcode_data"));
                    billRow.setBarcodeStatus(enterpriseBill.getString("bill_barcode_status"));
                    billRows.add(billRow);
                }

                n++;
                updatedAt = row.getUpdatedAt();
            }

            TransactionDao txnStor = TransactionDao.getInstance();
            // Transactions are saved before bills, and both before any notification or follow-up
            // request.
            txnStor.saveAll(transactionRows);
            BillDao billRepo = BillDao.getInstance();
            billRepo.saveAll(billRows);
            // A friend sync starts only for a non-empty page shorter than 50 that carries a
            // message.
            if (n > 0 && n < 50 && listener.message != null) {
                FriendSyncService.startSync(listener.service);
            }

            // Notify about new transactions when a message was given
            if (n > 0 && listener.message != null) {
                PushIntentService.showNotification(listener.service, listener.message);
            }

            if (txns.length() == 50) {
                reportToFacebook = Boolean.FALSE;

                // Store the last update time minus one second and fetch the next page
                Calendar c = Calendar.getInstance();
                c.setTime(updatedAt);
                c.add(Calendar.SECOND, -1);

                AppUtil appUtil = AppUtil.getInstance();
                AppUtil.EncryptedPrefs prefs = appUtil.new EncryptedPrefs();
                // fetchTransactions adds the second back, so a last time of 12:00:05 is stored as
                // 12:00:04 and the next page starts at 12:00:05. Rows sharing that exact time are
                // fetched again.
                prefs.putString("A2", dateFormat.format(c.getTime()));
                if (prefs.editor != null) {
                    prefs.editor.apply();
                }

                // The next page carries a null message, so it triggers neither a notification nor
                // a friend sync.
                listener.service.fetchTransactions(null);
            } else {
                // Save new start time
                AppUtil appUtil = AppUtil.getInstance();
                AppUtil.EncryptedPrefs prefs = appUtil.new EncryptedPrefs();
                // After a shorter page the stored time is the last row's time, and the next sync
                // starts one second after it.
                prefs.putString("A2", dateFormat.format(updatedAt));
                if (prefs.editor != null) {
                    prefs.editor.apply();
                }
            }

            // Broadcast only when the last page was received
            if (n > 0 && reportToFacebook) {
                Intent broadcast;
                broadcast = new Intent();
                broadcast.setAction("tw.com.quavazo.android.pi.services.action.BCAST_TRANS_UPDATED");
                LocalBroadcastManager.getInstance(listener.service).sendBroadcast(broadcast);

                // Queued under the same condition as the broadcast: at least one row and no full
                // page.
                BalanceHelper.enqueueBalanceUpdate(listener.service);
            }
        } catch (Exception e) {
            AppUtil.reportException(e);
        }
    }
}
