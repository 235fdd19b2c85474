/*
 * Handles a failed history-clear request from KgiHistorySelectActivity: it hides the progress
 * indicator, shows a retry error dialog and reports the Volley error.
 */
package app.payment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class DeleteErrorListener implements Response.ErrorListener {
    private KgiHistorySelectActivity activity;

    DeleteErrorListener(KgiHistorySelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        activity.hideProgress();
        new ConfirmDialog(activity, "資料處理發生錯誤，請重新操作。").show();
        AppUtil.reportException(error);
    }
}
