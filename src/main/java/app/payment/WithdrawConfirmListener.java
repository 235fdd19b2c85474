/*
 * Sends the withdraw request when the confirmation dialog is confirmed, reading the bank id, typed
 * amount, listeners and submit button from the activity it was built with.
 */
package app.payment;

import org.json.JSONObject;

/* package */ final class WithdrawConfirmListener implements BaseDialog.ConfirmListener {

    private WithdrawActivity activity;

    WithdrawConfirmListener(WithdrawActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {

        try {

            JSONObject content = new JSONObject();
            content.put("bank_account_id", activity.bankId);
            // Only the amount is sent, as a string; the fee shown in the dialog is not part of the
            // request.
            content.put("amount", String.valueOf(activity.amountInput.money));

            ApiRequest2 request = new ApiRequest2(AppUtil.getApiUrl("/api/wallet/withdraw"),
                    content, activity.responseListener, activity.errorListener, activity.submitButton, activity);
            // The server's reply is handled by the activity's responseListener or errorListener.
            AppUtil.getInstance().addToRequestQueue(request, false);
        } catch (Exception ex) {
            AppUtil.reportException(ex);
        }
    }

    /**
     * Cancelling the dialog sends nothing.
     */
    @Override
    public void onCancel2() {

    }
}
