/*
 * Receives the fingerprint result for the payment screen and goes on the same way a typed code
 * does. On success it copies the activity's mode and amounts onto the transaction, sets location
 * and status, and opens the confirm dialog; cancel and unavailable fall back to the code dialog.
 */
package app.payment;

import tw.com.quavazo.android.pi.rows.PaymentInstrumentRow;

final class PinDialogListener implements FingerprintAuthHelper.AuthCallback {

    private ParkingFeePaymentActivity outer;

    PinDialogListener(ParkingFeePaymentActivity outer) {
        this.outer = outer;
    }

    @Override public final void onSuccess(String paymentCode) {
        outer.transaction.setPaymentCode(paymentCode);
        outer.transaction.setPaymode(outer.paymentMode);
        outer.transaction.setPointAmount(String.valueOf(outer.pointsUsed)); // 點數欄位為 String
        outer.transaction.setBalanceAmount(outer.balanceUsed);
        outer.transaction.setCardAmount(outer.cardUsed);
        outer.transaction.setOtherPaymentAmount(outer.otherUsed);
        if (outer.paymentMode.equals("6") || outer.paymentMode.equals("5")) {outer.transaction.setOtherPayment((PaymentInstrumentRow)outer.selectedPayment.value);}
        if (outer.mCard != null) outer.transaction.setCard(outer.mCard);
        outer.transaction.calculateFee();

        String myLatitude = AppUtil.getInstance().new EncryptedPrefs().getString("latitude", "");
        String myLongitude = AppUtil.getInstance().new EncryptedPrefs().getString("longitude", "");

        if ((myLatitude != null) && (myLongitude != null)) {
            outer.transaction.setLatitude(myLatitude);
            outer.transaction.setLongtitude(myLongitude);
        }

        // 改 status 為 0 , 跳出確認支付視窗
        outer.transaction.setStatus("0");
        PayConfirmDialog dialog = new PayConfirmDialog(outer, outer.transaction);
        dialog.listener = new ConfirmListener(outer, dialog);
        dialog.show();
    }

    @Override public final void onCancel() {
        outer.pinDialogShown = false;
        outer.showPaymentCodeDialog();
    }

    @Override public final void onUnavailable() {
        outer.pinDialogShown = false;
        outer.showPaymentCodeDialog();
    }

    /**
     * The token lands in pinCode, which ConfirmListener appends to the payment code on confirm;
     * the activity empties pinCode before each prompt.
     */
    @Override public final void onTokenUsed(String token) { outer.pinCode = token; }

}
