/*
 * Shows a bonus-points notice before card payment. Confirming starts the fragment's payment
 * authentication, and cancelling does nothing.
 */
package app.payment;

final class CardPayConfirmListener implements MessageDialog.ConfirmListener {
    private TransactionPayFragment fragment;

    CardPayConfirmListener(TransactionPayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel2() {
        // do nothing
    }

    @Override
    public void onConfirm() {
        fragment.authenticatePayment();
    }
}
