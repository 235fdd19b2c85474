/*
 * Sends the telecom bill payment once the user confirms the detail dialog. It copies the bill's
 * operator, id number, phone number and bill number into the JSON body and builds a note from the
 * operator name, a masked phone number and, when a bill date is present, the bill month. That note
 * is kept on the activity for the result page, and an ApiRequest2 answered by the activity's
 * listeners is queued. Exceptions while building open the failure page with 22001, and the dialog
 * is dismissed afterwards in every case.
 */
package app.payment;

import org.json.JSONObject;

final class TelecomPayConfirmCallback implements MessageDialog.ConfirmListener {

    private TelecomPayClickListener clickListener;
    private PaymentDetailDialog dialog;


    TelecomPayConfirmCallback(TelecomPayClickListener clickListener, PaymentDetailDialog dialog) {
        this.clickListener = clickListener;
        this.dialog = dialog;
    }

    @Override
    public void onConfirm() {

        try {

            clickListener.payActivity.showProgress("讀取中", "交易正在進行中，\n請勿離開此畫面");

            String url = AppUtil.getApiUrl("/api/enterprise/kgi/telecombill/pay");

            JSONObject jsonObject = new JSONObject();
            JSONObject trader = new JSONObject();
            JSONObject bank = new JSONObject();
            JSONObject payment_method = new JSONObject();

            try {
                jsonObject.put("payment_code", clickListener.payActivity.pinInput.editText.getText().toString().trim());
                jsonObject.put("operator", clickListener.payActivity.telecomBill.getOperator());
                jsonObject.put("idno", clickListener.payActivity.telecomBill.getIdno());//身分證
                jsonObject.put("telecom_no", clickListener.payActivity.telecomBill.getTelecom_no());//電話號碼
                jsonObject.put("bill_no", clickListener.payActivity.telecomBill.getBill_no());
                jsonObject.put("c", AccountCipher.randomString(16));
                jsonObject.put("bill_id", clickListener.payActivity.billId);
                jsonObject.put("money", clickListener.payActivity.amount);//金額
                jsonObject.put("trans_mode", "pay");
                jsonObject.put("purpose", "19");

                // A 5-character date gives a 3-digit year and the next two characters as the
                // month; an 8-character date gives a 4-digit year and characters 4-5 as the month.
                // The year goes through parseInt, so a leading zero is dropped ("099" becomes 99),
                // and a non-numeric year throws and ends at the 22001 failure page.
                String billDate = clickListener.payActivity.telecomBill.getBill_date();

                if (billDate != null) {
                    int year = 0;
                    String month = "";
                    if (billDate.length() == 5) {
                        year = Integer.parseInt(billDate
                                .substring(0, 3));
                        month = billDate.substring(3, 5);
                    } else if (billDate.length() == 8) {
                        year = Integer.parseInt(billDate
                                .substring(0, 4));
                        month = billDate.substring(4, 6);
                    }
                    String ym = year + "年" + month + "月份";

                    //訊息備註
                    clickListener.payActivity.message = "電信公司" + " : " + clickListener.payActivity.telecomBill.getOperator_name() +
                            "\n帳單電話號碼" + " : " + AccountCipher.maskPhoneSafe(clickListener.payActivity.telecomBill.getTelecom_no()) +
                            "\n帳單月份" + " : " + ym;

                    // The note always masks the phone number with maskPhoneSafe, whatever
                    // maskPhoneNumber says, and is both sent and kept on the activity.
                    jsonObject.put("message", clickListener.payActivity.message);
                } else {
                    //訊息備註
                    clickListener.payActivity.message = "電信公司" + " : " + clickListener.payActivity.telecomBill.getOperator_name() +
                            "\n帳單電話號碼" + " : " + AccountCipher.maskPhoneSafe(clickListener.payActivity.telecomBill.getTelecom_no());

                    // Without a bill date the note holds only the operator and the masked phone
                    // number.
                    jsonObject.put("message", clickListener.payActivity.message);
                }

                AppUtil piApplication = AppUtil.getInstance();
                AppUtil.EncryptedPrefs encryptedPrefs = piApplication.new EncryptedPrefs();
                //經緯度
                String latitude = encryptedPrefs.getString("LAT", "0.0");
                // Coordinates are sent as the stored strings, or "0.0" when none were saved.
                String longitude = encryptedPrefs.getString("LNG", "0.0");

                jsonObject.put("latitude", latitude);
                jsonObject.put("longitude", longitude);
                trader.put("id", "UE00000000000033");
                trader.put("type", "e");
                jsonObject.put("trader", trader);

                bank.put("id", clickListener.payActivity.bankId);//扣款銀行行庫id
                bank.put("subtotal", clickListener.payActivity.amount);
                payment_method.put("bank", bank);

                jsonObject.put("payment_method", payment_method);

                // Unlike the credit-card request, no extra numeric argument is passed to
                // ApiRequest2 here.
                ApiRequest2 pullRequest = new ApiRequest2(url, jsonObject, clickListener.payActivity.responseListener, clickListener.payActivity.errorListener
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
        dialog.dismiss();
    }

    @Override
    public void onCancel2() {
        // Only closes the dialog, leaving the PIN and bank choice for another try.
        dialog.dismiss();
    }
}
