/*
 * Sends the credit-card payment once the user confirms the detail dialog. It reads the PIN, bill
 * and chosen bank from BankDebitPayActivity, builds the JSON body, stores the payment note on the
 * activity for the result page, and queues an ApiRequest2 whose replies go to the activity's
 * responseListener and errorListener. Any exception while building opens the failure page with
 * 22001.
 */
package app.payment;

import org.json.JSONObject;

final class CreditPayConfirmCallback implements MessageDialog.ConfirmListener {

    private CreditPayClickListener clickListener;
    private PaymentDetailDialog dialog;

    CreditPayConfirmCallback(CreditPayClickListener clickListener, PaymentDetailDialog dialog) {
        this.clickListener = clickListener;
        this.dialog = dialog;
    }

    @Override
    public void onConfirm() {

        try {

            clickListener.payActivity.showProgress("讀取中", "交易正在進行中，\n請勿離開此畫面");

            String url = AppUtil.getApiUrl("/api/enterprise/kgi/transaction/pay");

            JSONObject jsonObject = new JSONObject();
            JSONObject trader = new JSONObject();
            JSONObject bank = new JSONObject();
            JSONObject payment_method = new JSONObject();

            try {
                // The trimmed PIN, already checked as four digits by the click listener.
                jsonObject.put("payment_code", clickListener.payActivity.pinInput.editText.getText().toString().trim());
                jsonObject.put("bank", clickListener.payActivity.bankCode);
                jsonObject.put("c", AccountCipher.randomString(16));
                jsonObject.put("bill_id", clickListener.payActivity.billId);//帳單號碼
                jsonObject.put("money", clickListener.payActivity.amount);//金額
                jsonObject.put("trans_mode", "pay");
                jsonObject.put("purpose", "18");//繳費用途
                //訊息備註
                String fee = clickListener.payActivity.amountFormat.format(Double.parseDouble(clickListener.payActivity.amount));
                clickListener.payActivity.message = clickListener.payActivity.bankName + "信用卡費 $" + fee + "\n銀行轉出處理費 $" + clickListener.payActivity.bankFee + "元";

                jsonObject.put("message", clickListener.payActivity.message);

                AppUtil piApplication = AppUtil.getInstance();
                AppUtil.EncryptedPrefs encryptedPrefs = piApplication.new EncryptedPrefs();
                //經緯度
                String latitude = encryptedPrefs.getString("LAT", "0.0");
                String longitude = encryptedPrefs.getString("LNG", "0.0");

                jsonObject.put("latitude", latitude);
                jsonObject.put("longitude", longitude);
                trader.put("id", "UE00000000000022");
                trader.put("type", "e");
                jsonObject.put("trader", trader);

                bank.put("id", clickListener.payActivity.bankId);//扣款銀行行庫id
                // The whole amount is charged to the single chosen bank.
                bank.put("subtotal", clickListener.payActivity.amount);
                payment_method.put("bank", bank);

                jsonObject.put("payment_method", payment_method);

                ApiRequest2 pullRequest = new ApiRequest2(url, jsonObject, clickListener.payActivity.responseListener, clickListener.payActivity.errorListener
                        , 120
                );
                AppUtil.getInstance().addToRequestQueue(pullRequest, false);
            } catch (Exception e) {
                e.printStackTrace();
                clickListener.payActivity.showError("22001", "");
            }
        } catch (Exception e) {
            clickListener.payActivity.showError("22001", "");
            e.printStackTrace();
        }
        // Dismissed on every path, after the request is queued or the failure page opened.
        dialog.dismiss();
    }

    @Override
    public void onCancel2() {
        // Only closes the dialog; the PIN and bank choice stay for another attempt.
        dialog.dismiss();
    }
}
