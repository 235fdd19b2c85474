/*
 * Error callback for the query request: it hides the progress indicator, then replaces any open
 * dialog with a prompt to turn on the network for error case 3, or a generic processing-failure
 * notice for any other case.
 */
package app.payment;

final class QueryFailureListener implements ApiRequest4.ErrorCallback {
    private PlatformQueryActivity activity;

    QueryFailureListener(PlatformQueryActivity activity) {
        this.activity = activity;
    }

    public final void onError(int errorCase) {
        activity.hideProgress();
        switch (errorCase) {
            case 3: {
                activity.dismissActiveDialog();
                activity.activeDialog = new ConfirmDialog(activity, "此功能需要網路連線操作\n請開啟您的網路設定");
                activity.activeDialog.show();

                break;
            }
            default: {
                activity.dismissActiveDialog();
                activity.activeDialog = new ConfirmDialog(activity, "資料處理失敗\n請重新操作或聯絡客服");
                activity.activeDialog.show();
                break;
            }
        }
    }
}
