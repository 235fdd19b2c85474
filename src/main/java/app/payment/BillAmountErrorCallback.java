/*
 * Error path of BillSelectionActivity's bill-calculation request: hides the loading indicator,
 * then shows a network-connection prompt for error code 3 and a generic failure dialog otherwise.
 */
package app.payment;

// 提交繳費 click 後發生錯誤時要執行的 ApiRequest4.ErrorCallback
final class BillAmountErrorCallback implements ApiRequest4.ErrorCallback {
	@Override
	public final void onError(int errorCode) {

		activity.hideLoading();

		if (errorCode == 3) {
			activity.showDialog("此功能需要網路連線操作\n請開啟您的網路設定");
		} else {
			activity.showDialog("資料處理失敗\n請重新操作或聯絡客服");
		}

	}

	BillAmountErrorCallback(BillSelectionActivity activity) {
		this.activity = activity;
	}

	private BillSelectionActivity activity;
}
