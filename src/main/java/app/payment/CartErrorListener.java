/*
 * Handles a failed cart request by reporting the error and showing the screen's fixed error
 * dialog, which closes the screen when confirmed.
 */
package app.payment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class CartErrorListener implements Response.ErrorListener {
    private QrcodePaymentActivity activity;

    CartErrorListener(QrcodePaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        AppUtil.reportException(error);
        this.activity.showErrorDialog("資料處理錯誤，請重新操作。");
    }
}
