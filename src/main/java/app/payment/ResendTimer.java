/*
 * Counts down 60 seconds in one-second ticks and writes the time left as mm:ss into the mobile
 * activity's countdown view. When the time runs out, it shows that activity's resend-timeout
 * dialog.
 */
package app.payment;

import android.os.CountDownTimer;

import java.text.NumberFormat;

final class ResendTimer extends CountDownTimer {
    private PaymentCodeMobileActivity owner;


    ResendTimer(PaymentCodeMobileActivity owner) {
        super(60000, 1000);
        this.owner = owner;
    }


    @Override
    public void onTick(long millisUntilFinished) {
        // The cast applies before the division. Example: 59,400 ms left gives t = 59, which shows
        // as 00:59; the start value of 60,000 shows as 01:00.
        int t = (int)millisUntilFinished / 1000;
        long minutes = t / 60;
        long seconds = t % 60;

        NumberFormat formatter = NumberFormat.getInstance();
        formatter.setMinimumIntegerDigits(2);

        owner.countdownView.setText(formatter.format(minutes) + ":" + formatter.format(seconds));
    }


    @Override
    public void onFinish() {
        owner.countdownView.setText("00:00");
        owner.showResendTimeoutDialog();
    }

}
