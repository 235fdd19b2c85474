/*
 * Counts down a barcode's five-minute validity for its PaymentBarcodeActivity, writing mm:ss into
 * the activity's countdown text every second. On expiry it either shows the activity's recharge
 * dialog, once three barcodes have been used, or opens a ConfirmDialog whose confirm button calls
 * back into refreshBarcode through onConfirm.
 */
package app.payment;

import android.os.CountDownTimer;

import java.text.NumberFormat;

final class BarcodeExpiryTimer extends CountDownTimer implements ConfirmDialog.ConfirmDialogCallback {
    private PaymentBarcodeActivity activity;
    BarcodeExpiryTimer(final PaymentBarcodeActivity a) {
        // 300000 ms is the five-minute lifetime and 1000 ms the tick interval.
        super(300000, 1000);
        this.activity = a;
    }

    @Override
    public final void onTick(final long millisUntilFinished) {
        // For example, 125000 ms left gives 125 seconds, which is 2 minutes and 5 seconds, shown
        // as "02:05".
        int seconds = (int) millisUntilFinished / 1000;
        int minutes = seconds / 60;
        seconds = seconds % 60;
        final NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMinimumIntegerDigits(2);
        this.activity.countdownText.setText(numberFormat.format(minutes) + ":" + numberFormat.format(seconds));
    }

    @Override
    public final void onFinish() {
        // A timer that fires after the activity is destroyed must not touch its views or open
        // dialogs.
        if (activity.destroyed) {
            return;
        }
        this.activity.countdownText.setText("00:00");

        if (activity.repeatCount >= 3) {
            activity.showRechargeDialog();
        } else {
            ConfirmDialog dialog = new ConfirmDialog(this.activity, "條碼效期已過\n請更新條碼並重新掃描");
            dialog.confirmButton.setText("更新條碼");
            dialog.confirmListener = this;
            dialog.show();
        }

    }

    @Override
    public final void onConfirm() {
        this.activity.refreshBarcode();
    }

}
