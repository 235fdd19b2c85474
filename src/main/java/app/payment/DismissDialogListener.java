/*
 * On confirm, closes the wrapped dialog's inner window if it is still showing. It then tells the
 * payment scan activity that the error dialog has closed.
 */
package app.payment;

final class DismissDialogListener implements ConfirmDialog.ConfirmListener {

    private PaymentScanActivity activity;
    private ConfirmDialog dialog;

    DismissDialogListener(PaymentScanActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onConfirm() {
        if (this.dialog.dialog != null && this.dialog.dialog.isShowing()) {
            this.dialog.dialog.dismiss();
            // Clearing the reference means a second confirm skips the dismiss and only repeats the
            // activity callback.
            this.dialog.dialog = null;
        }
        this.activity.onErrorDialogClosed();
    }
}
