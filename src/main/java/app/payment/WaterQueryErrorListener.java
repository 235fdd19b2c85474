/*
 * Handles failures of the Taipei platform query by hiding loading and showing a dialog; error code
 * 3 gets the same no-network message the submit handler uses.
 */
package app.payment;

final class WaterQueryErrorListener implements ApiRequest4.ErrorCallback {
    private WaterBillActivity activity;

    WaterQueryErrorListener(WaterBillActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onError(int errorCode) {
        activity.hideLoading();
        if (errorCode == 3) {
            activity.showMessageDialog("此功能需要網路連線操作\n請開啟您的網路設定");
        } else {
            activity.showMessageDialog("資料處理失敗\n請重新操作或聯絡客服");
        }
    }
}
