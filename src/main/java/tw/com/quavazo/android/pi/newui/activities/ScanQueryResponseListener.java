/*
 * Handles the reply to a scanned payment-code query. A successful query opens PaymentQueryActivity
 * with the query info. A query error opens ErrorDialogActivity when ErrorCodeHelper classes it as
 * a query or payment failure, and shows a generic message otherwise. An unsuccessful outer reply
 * shows a processing-failed message.
 */
package tw.com.quavazo.android.pi.newui.activities;

import android.content.Intent;

import app.payment.ErrorDialogActivity;
import app.ErrorCodeHelper;
import app.payment.PaymentQueryActivity;

import tw.com.quavazo.android.pi.netdata.response.platform.PlatformQRcodeResponse;
import tw.com.quavazo.android.pi.netdata.response.platform.PlatformQueryInfo;
import tw.com.quavazo.android.pi.R;

final class ScanQueryResponseListener implements com.android.volley.Response.Listener {

    private NewDashboardActivity activity;

    ScanQueryResponseListener(NewDashboardActivity activity) {
        this.activity = activity;
    }

    public final void onResponse(Object result) {
        // Assumes the request was set up to produce a PlatformQRcodeResponse; any other type
        // throws ClassCastException.
        PlatformQRcodeResponse response = (PlatformQRcodeResponse) result;
        // There are two levels of success: the outer flag covers the reply itself and the inner
        // one covers the query result.
        if (response.isSuccess()) {
            PlatformQueryInfo queryInfo = response.response;
            if (queryInfo.isSuccess()) {
                Intent intent = new Intent();
                intent.setClass(this.activity, PaymentQueryActivity.class);
                intent.putExtra("source", "payment_scan_query");
                // PlatformQueryInfo travels as an Intent extra, so it must stay Parcelable or
                // Serializable.
                intent.putExtra("platform_query_info", queryInfo);
                this.activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                this.activity.startActivity(intent);
            } else {
                int errCode = queryInfo.err_code;
                String errMessage = queryInfo.err_message;
                if (ErrorCodeHelper.isQueryOrPaymentFailure(errCode)) {
                    Intent errorIntent = new Intent(NewDashboardActivity.getAppContext(activity), ErrorDialogActivity.class);
                    errorIntent.putExtra("error_type", 1);
                    // The int code is sent as a string, so code 12 arrives as "12".
                    errorIntent.putExtra("err_code", String.valueOf(errCode));
                    errorIntent.putExtra("err_message", errMessage);
                    NewDashboardActivity.getOwnerActivity(this.activity).startActivity(errorIntent);
                    // Zero animation ids turn off the transition for the error dialog.
                    this.activity.overridePendingTransition(0, 0);
                } else {
                    // Other error codes get a generic retry-or-contact-support message that
                    // doesn't show the code.
                    this.activity.showMessage("發生錯誤，請重新操作或與客服聯繫");
                }
            }
        } else {
            this.activity.showMessage("資料處理失敗\n請重新操作或聯絡客服");
        }

    }
}
