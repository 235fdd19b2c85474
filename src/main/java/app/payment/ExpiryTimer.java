/*
 * Counts down a transaction's remaining time for the detail screen. It rewrites the owning
 * activity's status line once per second with the status text plus the time left, and ends with
 * the status text alone.
 */
package app.payment;

import android.os.CountDownTimer;

import java.text.NumberFormat;

final class ExpiryTimer extends CountDownTimer {
    private TransactionDetailActivity3 outer;
    ExpiryTimer(TransactionDetailActivity3 outer, long millisInFuture) {
        super(millisInFuture, 1000);
        this.outer = outer;
    }
    @Override
    public final void onTick(long millisUntilFinished) {
        // Splits the remaining time into parts. For example, 90061000 ms gives 1 day, 1 hour, 1
        // minute and 1 second, which shows as the status followed by "1天1:01:01".
        int seconds = (int) millisUntilFinished / 1000;
        int minutes = seconds / 60;
        int hours = minutes / 60;
        int days = hours / 24;

        seconds = seconds % 60;
        minutes = minutes % 60;
        hours = hours % 24;

        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMinimumIntegerDigits(2);

        // Zero leading parts are dropped: with no days the day part is left out, and with no hours
        // too only mm:ss remains.
        if(days > 0){
            outer.statusText.setText(outer.transaction.getStatusText() + " " +days + "天" + hours + ":" + numberFormat.format(minutes) + ":" + numberFormat.format(seconds));
        }
        else {
            if (hours > 0) {
                outer.statusText.setText(outer.transaction.getStatusText() + " " + hours + ":" + numberFormat.format(minutes) + ":" + numberFormat.format(seconds));
            } else {
                outer.statusText.setText(outer.transaction.getStatusText() + " " + numberFormat.format(minutes) + ":" + numberFormat.format(seconds));
            }
        }
    }

    @Override
    public final void onFinish() {
        outer.statusText.setText(outer.transaction.getStatusText());
    }
}
