/*
 * Counts down a transaction's remaining time once per second, writing the row's status text plus
 * the formatted remaining time into the owning view's statusText. It reads and writes view state
 * through the CountdownStarter that created it, and asks the view to refresh whenever the day
 * count changes.
 */
package app.payment;

import android.os.CountDownTimer;

import java.text.NumberFormat;

final class ExpiryCountDownTimer extends CountDownTimer {
    private CountdownStarter owner;

    ExpiryCountDownTimer(final CountdownStarter owner, final long millisInFuture) {
        super(millisInFuture, 1000L);
        this.owner = owner;
    }

    @Override
    public final void onFinish() {
        this.owner.view.statusText.setText(this.owner.view.row.getStatusText());
        this.owner.view.statusText.setVisibility(8);
    }

    @Override
    public final void onTick(final long millisUntilFinished) {
        // Rows that are neither created nor paid, or are already expired, show no countdown: the
        // status text is hidden and nothing else changes.
        if (!this.owner.view.row.isCreated() && !this.owner.view.row.isPaied() || this.owner.view.row.isExpired()) {
            this.owner.view.statusText.setVisibility(8);
            return;
        }
        // Split the remaining time into days, hours, minutes and seconds.
        long totalSeconds;
        long totalMinutes;
        long totalHours;
        // Example: 93,784,000 ms gives totalSeconds 93784, totalMinutes 1563 and totalHours 26, so
        // days 1, hours 2, minutes 3 and seconds 4, shown as the status, the day count, then
        // 2:03:04.
        final long days = (int)(totalHours = (int)(totalMinutes = (int)(totalSeconds = (int) millisUntilFinished / 1000) / 60) / 60) / 24;
        final long seconds = totalSeconds % 60L;
        final long minutes = totalMinutes % 60L;
        final long hours = totalHours % 24L;
        final NumberFormat instance = NumberFormat.getInstance();
        instance.setMinimumIntegerDigits(2);
        if (days > 0L) {
            this.owner.view.statusText.setText(this.owner.view.row.getStatusText() + " " + days + "\u5929" + hours + ":" + instance.format(minutes) + ":" + instance.format(seconds));
        }
        else if (hours > 0L) {
            this.owner.view.statusText.setText(this.owner.view.row.getStatusText() + " " + hours + ":" + instance.format(minutes) + ":" + instance.format(seconds));
        }
        else {
            this.owner.view.statusText.setText(this.owner.view.row.getStatusText() + " " + instance.format(minutes) + ":" + instance.format(seconds));
        }
        // lastDays starts at 0, so the first tick with days above 0 also triggers a refresh.
        if (this.owner.view.lastDays != days) {
            this.owner.view.refresh();
        }
        this.owner.view.lastDays = days;
        this.owner.view.statusText.setVisibility(0);
    }
}
