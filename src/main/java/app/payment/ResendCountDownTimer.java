package app.payment;

import android.os.CountDownTimer;

import java.text.NumberFormat;

/**
 * A 60-second countdown that ticks each second as mm:ss. For example, 59500 ms left shows "00:59".
 */
final class ResendCountDownTimer extends CountDownTimer {

    private SmsVerifyActivity activity;

    ResendCountDownTimer(SmsVerifyActivity activity) {
        super(60*1000, 1000);
        this.activity = activity;
    }

    @Override
    public final void onTick(final long restMillis) {
        int restSecond = (int) restMillis / 1000;
        long min = (restSecond / 60);
        long sec = (restSecond % 60);
        NumberFormat formatter = NumberFormat.getInstance();
        formatter.setMinimumIntegerDigits(2);
        activity.timerText.setText(formatter.format(min) + ":" + formatter.format(sec));
    }

    @Override
    public final void onFinish() {
        // onResume compares against this exact text before showing the prompt again.
        activity.timerText.setText("00:00");
        activity.showResendPrompt();
    }
}
