/*
 * Confirm handler for the bind dialog: it shows progress first, because requestBinding hides it
 * again when building the request fails. Cancel does nothing.
 */
package app.payment;

final class OtpConfirmListener implements MessageDialog.ConfirmListener {
    private CreditCardListActivity activity;

    OtpConfirmListener(CreditCardListActivity cardListActivity) {
        this.activity = cardListActivity;
    }

    @Override
    public final void onCancel2() {
    }

    @Override
    public final void onConfirm() {
        activity.showProgress();
        activity.requestBinding();
    }
}
