/*
 * Counts down 60 seconds in one-second steps and writes the remaining time into the activity's
 * timerText. On expiry it shows a two-button dialog and listens to it itself. Cancelling starts a
 * fresh countdown in the activity's shared timer field. Confirming clears the resending flag and
 * requests a new captcha.
 */
package app.payment;

import android.os.CountDownTimer;

import java.text.NumberFormat;

final class CaptchaCountdown extends CountDownTimer implements BaseDialog.ConfirmListener {
    private CaptchaActivity activity;

    CaptchaCountdown(CaptchaActivity activity) {
        super(60000L, 1000L);
        this.activity = activity;
    }

    // Shows the remaining time as mm:ss
    @Override
    public final void onTick(long millisUntilFinished) {
        // Example: 125000 ms gives second 125, so minute is 2 and second2 is 5, shown as "02:05".
        // The int cast is harmless because the count never exceeds 60000.
        int millisUntilFinished2 = (int) millisUntilFinished;
        long second = (long) (millisUntilFinished2 / 1000);
        long minute = (long) ((int) second / 60);
        long second2 = second % 60;
        NumberFormat format = NumberFormat.getInstance();
        // Pads each part to two digits, so 5 becomes "05".
        format.setMinimumIntegerDigits(2);
        this.activity.timerText.setText(format.format(minute) + ":" + format.format(second2));
    }

    @Override
    public final void onFinish() {
        this.activity.timerText.setText("00:00");
        MessageDialog messageDialog = new MessageDialog(this.activity, R.string.msg_captcha_expired_resend);
        AppUtil.getInstance();
        messageDialog.confirmButton.setText("\u662f");
        AppUtil.getInstance();
        messageDialog.cancelButton.setText("\u5426");
        // The user's answer comes back to onConfirm or onCancel2 below.
        messageDialog.listener = this;
        messageDialog.show();
    }

    @Override
    public final void onCancel2() {
        if (this.activity.countdownTimer != null) {
            this.activity.countdownTimer.cancel();
        }
        this.activity.countdownTimer = new CaptchaCountdown(this.activity).start();
    }

    @Override
    public final void onConfirm() {
        this.activity.resending = false;
        this.activity.resendCaptcha();
    }
}
