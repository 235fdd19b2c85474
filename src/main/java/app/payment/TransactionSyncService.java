/*
 * Runs queued sync jobs that turn an intent action into a server request: three actions fetch the
 * transaction list and one starts the settlement-then-fee chain. Each handler only builds a
 * request and adds it to the shared Volley queue, so onHandleWork returns before any response
 * arrives. The listener classes then process results on their own threads and call back into
 * fetchTransactions or fetchFees for further pages. Progress is kept in encrypted preferences, key
 * A2 for transactions and A7 for fees and settlements, and each request starts one second after
 * the stored time.
 */
package app.payment;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * An {@link JobIntentService} subclass that synchronizes transactions, transaction fees
 * and fee settlements with the server.
 */
public class TransactionSyncService extends JobIntentService {

    private static final String ACTION_TXNS_CREATED = "tw.com.quavazo.android.pi.services.action.ACTION_TXNS_CREATED";
    private static final String ACTION_TXNS_UPDATED = "tw.com.quavazo.android.pi.services.action.ACTION_TXNS_UPDATED";
    private static final String ACTION_TXNS_SYNC = "tw.com.quavazo.android.pi.services.action.ACTION_TXNS_SYNC";
    private static final String ACTION_TXN_FEES_SYNC = "tw.com.quavazo.android.pi.services.action.ACTION_TXN_FEES_SYNC";

    private CopyOnWriteArrayList<String> pendingMessages = new CopyOnWriteArrayList<>();

    /**
     * Queues a sync of the transaction list.
     */
    public static void enqueueSync(Context context) {
        Intent intent = new Intent(context, TransactionSyncService.class);
        intent.setAction(ACTION_TXNS_SYNC);
        // All four enqueue methods pass the same job id 1004 and differ by action, which is the
        // only thing onHandleWork branches on. Created and updated syncs also carry the push
        // message.
        enqueueWork(context, TransactionSyncService.class, 1004, intent);
    }

    public static void enqueueCreatedSync(Context context, String message) {
        Intent intent = new Intent(context, TransactionSyncService.class);
        intent.setAction(ACTION_TXNS_CREATED);
        intent.putExtra("message", message);
        enqueueWork(context, TransactionSyncService.class, 1004, intent);
    }

    public static void enqueueUpdatedSync(Context context, String message) {
        Intent intent = new Intent(context, TransactionSyncService.class);
        intent.setAction(ACTION_TXNS_UPDATED);
        intent.putExtra("message", message);
        enqueueWork(context, TransactionSyncService.class, 1004, intent);
    }

    public static void enqueueFeesSync(Context context) {
        Intent intent = new Intent(context, TransactionSyncService.class);
        intent.setAction(ACTION_TXN_FEES_SYNC);
        enqueueWork(context, TransactionSyncService.class, 1004, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        final String action = intent.getAction();
        String strStartTime;

        // The created and updated branches run identical code; only the message read from the
        // extra differs in what reaches TxnResponseTask.
        if (ACTION_TXNS_CREATED.equals(action)) {
            // A non-null message makes TxnResponseTask show a notification and, on a short page,
            // start a friend sync.
            String message = intent.getStringExtra("message");

            try {
                fetchTransactions(message);
            } catch (Exception e) {
                AppUtil.reportException(e);
            }
        } else if (ACTION_TXNS_UPDATED.equals(action)) {
            final String message = intent.getStringExtra("message");

            try {
                fetchTransactions(message);
            } catch (Exception e) {
                AppUtil.reportException(e);
            }
        } else if (ACTION_TXNS_SYNC.equals(action)) {
            try {
                // A plain sync passes a null message, so no notification or friend sync follows.
                fetchTransactions(null);
            } catch (Exception e) {
                AppUtil.reportException(e);
            }
        } else if (ACTION_TXN_FEES_SYNC.equals(action)) {
            // This action requests the settlement list first; fees are fetched only when
            // SettlementResponseTask finds a changed settlement.
            try {
                AppUtil appUtil = AppUtil.getInstance();
                // Defaults to "2001-01-01 00:00:00" when nothing is stored, so after the
                // one-second step the first request starts at "2001-01-01 00:00:01". A parse
                // failure lands in the catch and no request is sent.
                strStartTime = appUtil.new EncryptedPrefs().getString("A7", "2001-01-01 00:00:00");

                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date startTime = dateFormat.parse(strStartTime);

                Calendar c = Calendar.getInstance();
                c.setTime(startTime);
                c.add(Calendar.SECOND, 1);

                JSONObject params = new JSONObject();
                params.put("start_time", dateFormat.format(c.getTime()));
                params.put("sort", "asc");

                ApiRequest2 request = new ApiRequest2(
                        AppUtil.getApiUrl("/api/transaction/sett-list"),
                        params,
                        new SettlementListener(this, strStartTime),
                        new SettlementErrorListener(this)
                );

                AppUtil.getInstance().addToRequestQueue(request, false);
            } catch (Exception e) {
                AppUtil.reportException(e);
            }
        }
    }

    /**
     * Builds a transaction-list request from the stored A2 time. It is called from onHandleWork
     * and again by TxnResponseTask for each further page, and the message it receives travels on
     * through TxnListListener.
     */
    final void fetchTransactions(String message) {
        try {
            AppUtil appUtil = AppUtil.getInstance();
            String strStartTime = appUtil.new EncryptedPrefs().getString("A2", "2001-01-01 00:00:00");
            // An empty stored string, not only a missing key, also falls back to the default start
            // time.
            if (TextUtils.isEmpty(strStartTime)) {
                strStartTime = "2001-01-01 00:00:00";
            }

            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date startTime = dateFormat.parse(strStartTime);

            Calendar c = Calendar.getInstance();
            c.setTime(startTime);
            // The added second pairs with TxnResponseTask, which stores one second less than the
            // last row's time before asking for a follow-up page, so that page starts exactly at
            // that time.
            c.add(Calendar.SECOND, 1);

            JSONObject params = new JSONObject();
            params.put("start_time", dateFormat.format(c.getTime()));

            ApiRequest2 request = new ApiRequest2(
                    AppUtil.getApiUrl("/api/transaction/list"),
                    params,

                    new TxnListListener(this, strStartTime, message),

                    new Response.ErrorListener() {
                        @Override
                        public final void onErrorResponse(VolleyError error) {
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
     * Requests one fee-list page in ascending order, starting one second after the stored A7 time,
     * with skip sent as the offset. SettlementResponseTask calls it with skip 0, and
     * FeeResponseTask builds its own requests for later pages.
     */
    final void fetchFees(String message, int skip) {
        try {
            AppUtil appUtil = AppUtil.getInstance();
            String strStartTime = appUtil.new EncryptedPrefs().getString("A7", "2001-01-01 00:00:00");

            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date startTime = dateFormat.parse(strStartTime);

            Calendar c = Calendar.getInstance();
            c.setTime(startTime);
            c.add(Calendar.SECOND, 1);

            JSONObject params = new JSONObject();
            params.put("start_time", dateFormat.format(c.getTime()));
            params.put("skip", skip);
            params.put("sort", "asc");

            ApiRequest2 request = new ApiRequest2(
                    AppUtil.getApiUrl("/api/transaction/fee-list"),
                    params,
                    new FeeListListener(this, strStartTime, message, skip),
                    new FeeErrorListener(this)
            );

            AppUtil.getInstance().addToRequestQueue(request, false);
        } catch (Exception e) {
            AppUtil.reportException(e);
        }
    }

}
