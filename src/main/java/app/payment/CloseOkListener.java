/*
 * Passes a dialog confirmation on to the error-dialog-closed handler of the payment scan activity
 * given at construction.
 */
package app.payment;

final class CloseOkListener implements ConfirmDialog.ConfirmListener {

    private PaymentScanActivity activity;

    CloseOkListener(PaymentScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        this.activity.onErrorDialogClosed();
    }
}
