/*
 * A 60-second countdown with one-second ticks that shows mm:ss in the activity's timerText and, at
 * zero, asks in a MessageDialog whether to resend the captcha. Cancelling the dialog starts a new
 * countdown; confirming clears resendInProgress and calls resendCaptcha.
 */
package app.payment;

import android.os.CountDownTimer;

import java.text.NumberFormat;

final class ResendCountDown extends CountDownTimer implements ConfirmDialog.ConfirmListener {

    private PhoneVerifyActivity activity;

    ResendCountDown(PhoneVerifyActivity activity) {
        super(60000, 1000);
        this.activity = activity;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // The cast applies before the division; for 59000 ms this gives 59 seconds and 0 minutes,
        // shown as 00:59.
        int seconds = (int) millisUntilFinished / 1000;
        long minutes = seconds / 60;
        seconds %= 60;

        NumberFormat formatter = NumberFormat.getInstance();
        // Pads to two digits, so 5 seconds shows as 05.
        formatter.setMinimumIntegerDigits(2);

        this.activity.timerText.setText(formatter.format(minutes) + ":" + formatter.format(seconds));
    }

    @Override
    public final void onFinish() {
        this.activity.timerText.setText("00:00");

        MessageDialog md = new MessageDialog(this.activity, R.string.module_pcpay_resend_captcha_prompt);
        AppUtil.getInstance();
        md.confirmButton.setText("\u662f");
        AppUtil.getInstance();
        md.cancelButton.setText("\u5426");
        md.listener = this;
        md.show();
    }

    @Override
    public final void onCancel() {
        // Replaces the activity's timer with a fresh 60-second countdown, so the user waits again
        // before the next prompt.
        if (this.activity.countDownTimer != null) {
            this.activity.countDownTimer.cancel();
        }
        this.activity.countDownTimer = new ResendCountDown(this.activity);
        this.activity.countDownTimer.start();
    }

    @Override
    public final void onConfirm() {
        this.activity.resendInProgress = false;
        this.activity.resendCaptcha();
    }
}
