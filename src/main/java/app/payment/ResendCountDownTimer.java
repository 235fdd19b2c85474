/*
 * Formats the time left on a one-minute countdown, in one-second steps, into a text view of
 * whichever activity built it. When time runs out it writes "00:00" and asks that activity to
 * offer a resend. The constructor decides the target, and both callbacks check the forgot-password
 * field first, using the SMS screen otherwise.
 */
package app.payment;

import android.os.CountDownTimer;

import java.text.NumberFormat;

/**
 * A 60-second countdown that ticks each second as mm:ss. For example, 59500 ms left shows "00:59".
 * It drives the resend countdown text of SmsVerifyActivity or of ForgotPasswordActivity.
 */
final class ResendCountDownTimer extends CountDownTimer {

    /**
     * Each constructor sets one of these two fields; the other stays null.
     */
    private SmsVerifyActivity activity;
    private ForgotPasswordActivity forgotActivity;

    ResendCountDownTimer(SmsVerifyActivity activity) {
        super(60*1000, 1000);
        this.activity = activity;
    }

    ResendCountDownTimer(ForgotPasswordActivity forgotPasswordActivity) {
        super(60000, 1000);
        this.forgotActivity = forgotPasswordActivity;
    }

    @Override
    public final void onTick(final long restMillis) {
        if (forgotActivity != null) {
            // The int cast does no harm here because the time left never exceeds the 60000 ms the
            // timer was started with; for 3500 ms this gives 3 seconds, 0 minutes and the text
            // "00:03".
            long seconds = (long) (((int) restMillis) / 1000);
            long minutes = (long) (((int) seconds) / 60);
            seconds %= 60;
            NumberFormat format = NumberFormat.getInstance();
            format.setMinimumIntegerDigits(2);
            this.forgotActivity.countdownText.setText(format.format(minutes) + ":" + format.format(seconds));
            return;
        }
        int restSecond = (int) restMillis / 1000;
        long min = (restSecond / 60);
        long sec = (restSecond % 60);
        NumberFormat formatter = NumberFormat.getInstance();
        formatter.setMinimumIntegerDigits(2);
        activity.timerText.setText(formatter.format(min) + ":" + formatter.format(sec));
    }

    @Override
    public final void onFinish() {
        if (forgotActivity != null) {
            this.forgotActivity.countdownText.setText("00:00");
            this.forgotActivity.showResendDialog();
            return;
        }
        // The exact "00:00" text matters because SmsVerifyActivity.onResume checks for it before
        // it shows a resend prompt that was put off.
        activity.timerText.setText("00:00");
        activity.showResendPrompt();
    }
}
