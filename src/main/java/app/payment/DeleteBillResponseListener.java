/*
 * Handles the reply to the bill-history delete request that KgiBankListActivity sends. The reply's
 * "response" field holds JSON as a string. A "success" result clears the stored bill-id history,
 * any other result shows an error dialog, and a parse failure also reports the exception. The
 * loading spinner is closed on every path.
 */
package app.payment;

import com.android.volley.Response;

import org.json.JSONObject;

final class DeleteBillResponseListener implements Response.Listener<JSONObject> {
    private KgiBankListActivity activity;

    DeleteBillResponseListener(KgiBankListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResponse(JSONObject jsonObject) {
        try {
            JSONObject data = new JSONObject(jsonObject.getString("response"));

            if ("success".equals(data.getString("result"))) {
                if (BillIdHistory.instance == null) BillIdHistory.instance = new BillIdHistory();
                BillIdHistory.clearBillIdHistory();

            } else {
                new ConfirmDialog(this.activity, "資料處理發生錯誤，請重新操作。").show();
            }
            this.activity.hideLoading();

        } catch (Exception e) {
            this.activity.hideLoading();
            new ConfirmDialog(this.activity, "資料處理發生錯誤，請重新操作。").show();
            AppUtil.reportException(e);
        }
        return;
    }
}
