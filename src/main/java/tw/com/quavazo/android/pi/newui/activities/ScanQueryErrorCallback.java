/*
 * Turns an ApiRequest4 error into a user message. Error type 3 gets a message asking the user to
 * turn on the network, and every other type gets a generic processing-failed message asking them
 * to retry or contact support.
 */
package tw.com.quavazo.android.pi.newui.activities;

import app.payment.ApiRequest4.ErrorCallback;

final class ScanQueryErrorCallback implements ErrorCallback {
    private NewDashboardActivity activity;

    ScanQueryErrorCallback(NewDashboardActivity activity) {
        this.activity = activity;
    }

    public final void onError(int errorType) {
        if (errorType == 3) {
            activity.showMessage("此功能需要網路連線操作\n請開啟您的網路設定");
        } else {
            activity.showMessage("資料處理失敗\n請重新操作或聯絡客服");
        }

    }
}
