package app.payment;

import android.os.CountDownTimer;

import java.text.NumberFormat;

/**
 * Drives the resend countdown text of ForgotPasswordActivity.
 */
final class ResendCountdownTimer extends CountDownTimer {
    private ForgotPasswordActivity activity;

    ResendCountdownTimer(ForgotPasswordActivity forgotPasswordActivity) {
        // Runs 60 seconds and ticks once per second.
        super(60000, 1000);
        this.activity = forgotPasswordActivity;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // For example, 59000 ms gives 0 minutes and 59 seconds, shown as "00:59".
        long seconds = (long) (((int) millisUntilFinished) / 1000);
        long minutes = (long) (((int) seconds) / 60);
        seconds %= 60;
        NumberFormat format = NumberFormat.getInstance();
        format.setMinimumIntegerDigits(2);
        this.activity.countdownText.setText(format.format(minutes) + ":" + format.format(seconds));
    }

    @Override
    public final void onFinish() {
        // Sets "00:00" explicitly, since the last tick need not reach zero. onResume checks for
        // this text.
        this.activity.countdownText.setText("00:00");
        this.activity.showResendDialog();
    }
}
