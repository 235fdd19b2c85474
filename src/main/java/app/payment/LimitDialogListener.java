/*
 * Listener for showEditLimitDialog; confirm and cancel both do nothing, so closing the dialog is
 * the only effect.
 */
package app.payment;

final class LimitDialogListener implements MessageDialog.ConfirmListener {
    private CreditCardListActivity activity;

    LimitDialogListener(CreditCardListActivity cardListActivity) {
        this.activity = cardListActivity;
    }

    @Override
    public final void onCancel2() {
    }

    @Override
    public final void onConfirm() {

    }
}
