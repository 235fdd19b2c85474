/*
 * When the user confirms, builds the member-payment JSON body from the activity's transaction and
 * request data and queues it. The server reply goes to the activity's responseListener and
 * errorListener. Cancel only dismisses the dialog.
 */
package app.payment;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

import tw.com.quavazo.android.pi.rows.BalanceRow;

final class PaymentConfirmListener implements MessageDialog.ConfirmListener {
    private PaymentActivity2 activity;
    private PayConfirmDialog dialog;

    PaymentConfirmListener(PaymentActivity2 activity, PayConfirmDialog confirmDialog) {
        this.activity = activity;
        this.dialog = confirmDialog;
    }

    @Override
    public void onCancel2() {
        dialog.dismiss();
    }

    @Override
    public void onConfirm() {
        JSONObject data = new JSONObject();
        JSONObject trader = new JSONObject();
        JSONObject paymentMethod = new JSONObject();

        // The path is resolved to a full URL by AppUtil.getSdkUrl.
        String url = AppUtil.getSdkUrl("/sdk/v1/payments/member/payment");
        try {
            data.put("trans_mode", "pay");
            trader.put("id", activity.thirdWayInfo.partner_id);
            trader.put("partner_key", activity.thirdWayInfo.productDesc);
            data.put("trader", trader);
            data.put("bill_id", activity.billId);

            data.put("bill_no", "");

            // The stored code or fingerprint token is concatenated with any suffix from
            // onTokenUsed.
            data.put("payment_code", activity.transaction.getPaymentCode() +
                    activity.paymentCodeSuffix);

            // A pipoint entry is added only for modes 1, 3 and 5 with a positive point amount.
            // Mode 1 with point amount "0" sends no pipoint entry.
            if ((activity.transaction.getPaymode().equals("1") ||
                    activity.transaction.getPaymode().equals("3") ||
                    activity.transaction.getPaymode().equals("5")) &&
                    Integer.parseInt(activity.transaction.getPointAmount()) > 0) {
                JSONObject pipointObject = new JSONObject();
                if (BalanceRowHolder.instance == null) {
                    BalanceRowHolder.instance = new BalanceRowHolder();
                }
                pipointObject.put("id", BalanceRow.getInstance().getPointId());
                pipointObject.put("subtotal",
                        Integer.parseInt(activity.transaction.getPointAmount()));
                paymentMethod.put("pipoint", pipointObject);
            }

            // Exactly one of credit_card, balance or other is added, chosen by mode. Any mode
            // outside 1 to 6 adds none of them.
            if (activity.transaction.getPaymode().equals("1") ||
                    activity.transaction.getPaymode().equals("2")) {
                JSONObject creditcardObject = new JSONObject();
                creditcardObject.put("id", activity.transaction.getCardId());
                // A zero or negative amount is sent as subtotal 0, so the key is always present.
                if (activity.transaction.getCardAmount() > 0)
                    creditcardObject.put("subtotal", activity.transaction.getCardAmount());
                else creditcardObject.put("subtotal", 0);
                paymentMethod.put("credit_card", creditcardObject);
            } else if (activity.transaction.getPaymode().equals("3") ||
                    activity.transaction.getPaymode().equals("4")) {
                JSONObject balance = new JSONObject();
                if (BalanceRowHolder.instance == null) {
                    BalanceRowHolder.instance = new BalanceRowHolder();
                }
                balance.put("id", BalanceRow.getInstance().getId());
                if (activity.transaction.getBalanceAmount() > 0)
                    balance.put("subtotal", activity.transaction.getBalanceAmount());
                else balance.put("subtotal", 0);
                paymentMethod.put("balance", balance);
            } else if (activity.transaction.getPaymode().equals("5") ||
                    activity.transaction.getPaymode().equals("6")) {
                JSONObject other = new JSONObject();
                other.put("id", activity.transaction.getOtherPaymentId());
                if (activity.transaction.getOtherPaymentAmount() > 0)
                    other.put("subtotal", activity.transaction.getOtherPaymentAmount());
                else other.put("subtotal", 0);
                paymentMethod.put("other", other);
            }
            data.put("payment_method", paymentMethod);
            data.put("money", activity.transaction.getMoney());
            data.put("latitude", activity.transaction.getLatitude());
            data.put("longitude", activity.transaction.getLongtitude());
            data.put("partner_user_id", activity.partnerUserId);

            ApiRequest2 apiRequest2 = new ApiRequest2(
                    url,
                    data,
                    activity.responseListener,
                    activity.errorListener);
            // The button and the activity are held through weak references, so a queued request
            // does not keep the screen alive.
            if (activity.submitButton != null)
                apiRequest2.mViewRef = new WeakReference<>(activity.submitButton);
            else apiRequest2.mViewRef = null;
            apiRequest2.contextRef = new WeakReference<>(activity);
            AppUtil.getInstance().addToRequestQueue(apiRequest2, false);
        } catch (Exception e) {
            AppUtil.reportException(e);
        }
        dialog.dismiss();
    }
}
