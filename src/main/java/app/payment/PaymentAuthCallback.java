/*
 * Receives the fingerprint outcome for one PaymentActivity2. On success it copies the activity's
 * split amounts, mode, instrument, card and coordinates into the shared transaction, with the
 * token as the payment code, and opens the confirm dialog. Cancel and unavailable both fall back
 * to the code dialog. onTokenUsed stores a suffix that PaymentConfirmListener appends to the
 * payment code.
 */
package app.payment;

import tw.com.quavazo.android.pi.rows.PaymentInstrumentRow;

final class PaymentAuthCallback implements FingerprintAuthHelper.AuthCallback {
    private PaymentActivity2 activity;

    PaymentAuthCallback(PaymentActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String token) {
        // This repeats the code-dialog path step for step, so any change to how amounts are copied
        // must be made in both places.
        activity.transaction.setPaymentCode(token);
        activity.transaction.setPaymode(activity.paymentMode);

        activity.transaction.setPointAmount(String.valueOf(activity.pointsUsed));
        activity.transaction.setBalanceAmount(activity.balanceUsed);
        activity.transaction.setCardAmount(activity.cardUsed);
        activity.transaction.setTransType("4");
        activity.transaction.setOtherPaymentAmount(activity.otherUsed);
        if (activity.paymentMode.equals("6") || activity.paymentMode.equals("5")) {
            PaymentInstrumentRow instrument = (PaymentInstrumentRow) activity.selection.value;
            activity.transaction.setOtherPayment(instrument);
        }
        if (activity.mCard != null) activity.transaction.setCard(activity.mCard);

        activity.transaction.calculateFee();

        String Latitude = AppUtil.getInstance()
                .new EncryptedPrefs().getString("latitude", "");
        String Longitude = AppUtil.getInstance()
                .new EncryptedPrefs().getString("longitude", "");

        if (Latitude != null && Longitude != null) {
            activity.transaction.setLatitude(Latitude);
            activity.transaction.setLongtitude(Longitude);
        }

        activity.transaction.setStatus("0");

        PayConfirmDialog confirmDialog = new PayConfirmDialog(
                activity, activity.transaction);
        confirmDialog.listener = new PaymentConfirmListener(activity, confirmDialog);
        confirmDialog.show();
    }

    @Override
    public void onCancel() {
        activity.verifying = false;
        activity.showPaymentCodeDialog();
    }

    @Override
    public void onUnavailable() {
        activity.verifying = false;
        activity.showPaymentCodeDialog();
    }

    @Override
    public void onTokenUsed(String token) {
        // The token is not sent by itself. It is appended to the payment code when the request
        // body is built.
        activity.paymentCodeSuffix = token;
    }
}
