/*
 * Handles a failed bill-history delete request from KgiBankListActivity by closing the loading
 * spinner, showing a fixed error dialog and reporting the Volley error.
 */
package app.payment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class DeleteBillErrorListener implements Response.ErrorListener {
    private KgiBankListActivity activity;

    DeleteBillErrorListener(KgiBankListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        this.activity.hideLoading();
        new ConfirmDialog(this.activity, "資料處理發生錯誤，請重新操作。").show();
        AppUtil.reportException(volleyError);
    }
}
