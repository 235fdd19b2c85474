/*
 * Sends the refund request once the user confirms the dialog, using the payment code captured when
 * the refund button was pressed.
 */
package app.payment;

import org.json.JSONObject;

final class RefundConfirmCallback
  implements BaseDialogCallback
{
  private RefundSubmitListener owner;
  private String paymentCode;

  RefundConfirmCallback(RefundSubmitListener submitListener, String paymentCode)
  {
    this.owner = submitListener;
    this.paymentCode = paymentCode;
  }

  /**
   * Cancelling does nothing here.
   */
  public final void onCancel2()
  {
  }

  /**
   * Parameters come from the activity reached through the listener, and that activity's listeners
   * receive the response or error.
   */
  public final void onConfirm()
  {
    try
    {
      JSONObject params = new JSONObject();
      params.put("txn_id", this.owner.refundActivity.transactionId);
      params.put("refund_message", this.owner.refundActivity.refundMessage);
      params.put("payment_code", this.paymentCode);
      ApiRequest2 request = new ApiRequest2(AppUtil.getApiUrl("/api/transaction/refund"), params, this.owner.refundActivity.refundResponseListener, this.owner.refundActivity.errorListener, this.owner.refundActivity.refundButton, this.owner.refundActivity);
      AppUtil.getInstance().addToRequestQueue(request, false);
      return;
    }
    catch (Exception e)
    {
    }
  }
}
