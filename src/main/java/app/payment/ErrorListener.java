/*
 * Shows the notification list a message for a failed request: code 3 gets the network-settings
 * prompt, and every other code gets a generic failure text.
 */
package app.payment;

final class ErrorListener implements ApiRequest4.ErrorCallback {

    private NotificationListActivity activity;

    ErrorListener(NotificationListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onError(int resultCode) {
        // 3 表示無網路連線
        if (resultCode == 3) {
            activity.showMessage("此功能需要網路連線操作\n請開啟您的網路設定");
        } else {
            activity.showMessage("資料處理失敗\n請重新操作或聯絡客服");
        }
    }
}
