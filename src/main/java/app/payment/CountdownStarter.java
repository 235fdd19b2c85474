/*
 * Runnable that starts an expiry countdown of row.expiredIn() milliseconds and stores the running
 * timer on the view.
 */
package app.payment;

final class CountdownStarter implements Runnable {
    final TransactionView view;

    CountdownStarter(final TransactionView view) {
        this.view = view;
    }

    @Override
    public void run() {
        this.view.countDownTimer = new ExpiryCountDownTimer(this, this.view.row.expiredIn()).start();
    }
}
