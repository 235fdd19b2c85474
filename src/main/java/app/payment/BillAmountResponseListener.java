/*
 * Success path of the bill-calculation request sent by BillSelectionActivity's submit button. A
 * successful reply becomes a PlatformQueryInfo built from the returned amounts, the activity's
 * feeNo and the receiver captured at submit time. That info goes to PaymentQueryActivity, whose
 * result comes back to BillSelectionActivity.onActivityResult under request code 209. A failed
 * reply ends in a dialog instead.
 */
package app.payment;

import android.content.Intent;

import com.android.volley.Response;

import tw.com.quavazo.android.pi.netdata.response.platform.PlatformAmount;
import tw.com.quavazo.android.pi.netdata.response.platform.PlatformAmountQueryResponse;
import tw.com.quavazo.android.pi.netdata.response.platform.PlatformQueryInfo;
import tw.com.quavazo.android.pi.netdata.response.platform.ReceiverUser;
import app.ErrorCodeHelper;

// 提交繳費 click 後，服務端回應資料的 Response.Listener
final class BillAmountResponseListener implements Response.Listener {
	
	private BillSelectionActivity activity;
	private ReceiverUser receiverUser;
	
	@Override
	public final void onResponse(Object object) {
		PlatformAmountQueryResponse response = (PlatformAmountQueryResponse) object;

		// Hidden before any branch, so every outcome below clears the loading indicator.
		activity.hideLoading();

		if (response.isSuccess()) {
			// The outer check is the envelope's status and this one is the payload's; a payload
			// failure gets a generic dialog instead of a mapped error code.
			if (response.response.isSuccess()) {

				PlatformAmount amount = response.response.data;

				PlatformQueryInfo platformInfo = new PlatformQueryInfo(
						amount.trial_origin, amount.trial_discount,
						amount.trial_pay, amount.active_title, amount.description,
						activity.feeNo);
				platformInfo.receiver_user = receiverUser;

				Intent toQueryPaymentIntent = new Intent();
				toQueryPaymentIntent.setClass(activity, PaymentQueryActivity.class);

				toQueryPaymentIntent.putExtra("platform_query_info", platformInfo);

				toQueryPaymentIntent.putExtra("source", "payment_search_query");
				toQueryPaymentIntent.putExtra("txn", activity.transaction);
				activity.overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
				activity.startActivityForResult(toQueryPaymentIntent,
						209);

			} else {
				activity.showDialog("發生錯誤，請重新操作或與客服聯繫");
			}
		} else {

			ErrorCodeHelper errorMessages = ErrorCodeHelper.getInstance();
			errorMessages.errorMessage = response.getErrMessage();
			String errorMessage = errorMessages
					.getErrorMessage(response.getErrCode());

			activity.showDialog(errorMessage);

		}

	}

	BillAmountResponseListener(BillSelectionActivity activity,
			ReceiverUser receiverUser) {
		this.activity = activity;
		this.receiverUser = receiverUser;
	}

}
