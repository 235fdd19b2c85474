/*
 * Counts down 300000 ms in one-second ticks, writes the time left into the activity's
 * countdownView as two-digit mm:ss, and finishes the activity when the count ends.
 */
package app.payment;

import android.os.CountDownTimer;

import java.text.NumberFormat;

final class LibraryCardCountdown extends CountDownTimer {
  private LibraryCardActivity activity;

  LibraryCardCountdown(LibraryCardActivity libraryCardActivity) {
    super(300000, 1000);
    this.activity = libraryCardActivity;
  }

  @Override
  public final void onTick(long j) {
    // Integer division rounds down; for example 299500 ms becomes 299 s, shown as "04:59".
    int i = ((int) j) / 1000;
    long j2 = (long) (i / 60);
    long j3 = (long) (i % 60);
    NumberFormat instance = NumberFormat.getInstance();
    instance.setMinimumIntegerDigits(2);
    String str = instance.format(j2) + ":" + instance.format(j3);
    this.activity.countdownView.setText(str);
  }

  @Override
  public final void onFinish() {
    this.activity.finish();
  }
}
