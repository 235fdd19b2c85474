/*
 * Counts down the five minutes a drawn payment code stays valid (300000 ms, one tick per second)
 * and writes mm:ss into the activity's timer text. On expiry it shows the password dialog once
 * repeatCount has reached maxRepeatCount. Otherwise it shows an expiry prompt whose confirm calls
 * onConfirm here to refresh the code.
 */
package app.payment;

import android.os.CountDownTimer;

import java.text.NumberFormat;

final class PaymentCodeTimer extends CountDownTimer implements ConfirmDialog.ConfirmDialogCallback
{
    private PaymentCodeActivity6 activity;
    
    PaymentCodeTimer(final PaymentCodeActivity6 activity) {
        super(300000L, 1000L);
        this.activity = activity;
    }
    
    public final void onTick(final long millisUntilFinished) {
        // 299500 ms gives 299 s, shown as 04:59; the two-digit minimum pads both parts.
        final int totalSeconds = (int)millisUntilFinished / 1000;
        final long minutes = totalSeconds / 60;
        final long seconds = totalSeconds % 60;
        final NumberFormat instance = NumberFormat.getInstance();
        instance.setMinimumIntegerDigits(2);
        this.activity.timerText.setText((CharSequence)(String.valueOf(instance.format(minutes)) + ":" + instance.format(seconds)));
    }
    
    public final void onFinish() {
        // Skipped after onDestroy so that no prompt opens on a finished activity.
        if (this.activity.destroyed) {
            return;
        }
        this.activity.timerText.setText("00:00");
        if (this.activity.repeatCount >= this.activity.maxRepeatCount) {
            this.activity.showPasswordDialog();
            return;
        }
        (this.activity.messageDialog = new ConfirmDialog(this.activity, "條碼效期已過\n請更新條碼並重新掃描")).confirmButton.setText("更新條碼");
        this.activity.messageDialog.confirmListener = this;
        boolean showing;
        if (this.activity.messageDialog.dialog != null) {
            showing = this.activity.messageDialog.dialog.isShowing();
        }
        else {
            showing = false;
        }
        if (!showing) {
            this.activity.messageDialog.show();
        }
    }
    
    @Override
    public final void onConfirm() {
        this.activity.refreshBarcode();
    }
}
