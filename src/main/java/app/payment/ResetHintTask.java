/*
 * Restores the fingerprint prompt in black after a failure hint, run by FingerprintDialog's
 * delayed handler post; it does nothing once authentication has ended or the view or context is
 * gone.
 */
package app.payment;

import android.support.v4.content.ContextCompat;

final class ResetHintTask implements Runnable {
    private FingerprintDialog dialog;

    ResetHintTask(FingerprintDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        if (dialog.cancellationSignal == null) return;
        if (dialog.messageView == null || dialog.mContext == null) return;
        dialog.messageView.setText("請輕觸指紋感應器");
        dialog.messageView.setTextColor(ContextCompat.getColor(dialog.mContext, R.color.colorBlack));
    }
}
