/*
 * Handles the server reply to the history-clear request sent from KgiHistorySelectActivity. On a
 * "success" result it wipes the matching local history store and switches the screen to its empty
 * view; on any other result it shows a retry error dialog. Any exception during parsing or
 * deletion hides the progress indicator, shows the same dialog and is reported.
 */
package app.payment;

import android.view.View;

import com.android.volley.Response;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.KgiTelecomHistoryRow;

final class DeleteSuccessListener implements Response.Listener<JSONObject> {
    private KgiHistorySelectActivity activity;

    DeleteSuccessListener(KgiHistorySelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResponse(JSONObject response) {
        try {
            // The body carries a JSON string under "response" that is parsed a second time; a
            // missing key or malformed text throws JSONException and lands in the catch below.
            final JSONObject responseObject = new JSONObject(response.getString("response"));
            if ("success".equals(responseObject.getString("result"))) {
                // sourceType picks the store to wipe: "kgi_creditcard" clears the bill-ID history,
                // and any other value, null included, deletes the telecom rows.
                if (activity.sourceType != null && activity.sourceType.equals("kgi_creditcard")) {
                    if (BillIdHistory.instance == null) BillIdHistory.instance = new BillIdHistory();
                    BillIdHistory.clearBillIdHistory();
                } else {
                    if (KgiTelecomHistoryStore.instance == null) KgiTelecomHistoryStore.instance = new KgiTelecomHistoryStore();
                    try {
                        PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
                        if (helper.kgiTelecomHistoryDao == null) {
                            helper.kgiTelecomHistoryDao = helper.getDao(KgiTelecomHistoryRow.class);
                        }
                        Dao telecomDao = helper.kgiTelecomHistoryDao;
                        // The prepared query has no conditions, so every telecom history row is
                        // fetched and then deleted in one call.
                        telecomDao.delete(telecomDao.query(telecomDao.queryBuilder().prepare()));
                    } catch (SQLException e) {
                        AppUtil.reportException(e);
                        // Rethrowing after the report sends control to the outer catch, so the
                        // user still sees the error dialog and the progress indicator is hidden.
                        throw e;
                    }
                }
                // The views switch only after the local delete has finished without an exception.
                activity.historyContainer.setVisibility(View.GONE);
                activity.emptyContainer.setVisibility(View.VISIBLE);
            } else {
                new ConfirmDialog(activity, "資料處理發生錯誤，請重新操作。").show();
            }
            // Reached for both a success and a non-success result, so the progress indicator is
            // hidden either way.
            activity.hideProgress();
        } catch (Exception e) {
            activity.hideProgress();
            new ConfirmDialog(activity, "資料處理發生錯誤，請重新操作。").show();
            AppUtil.reportException(e);
        }
    }
}
