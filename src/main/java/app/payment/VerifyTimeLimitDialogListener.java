/*
 * Answers the dialog shown for an "over_verify_time_limit" result: "yes" clears requestPending and
 * sends a new SMS code, while "no" leaves everything as it is.
 */
package app.payment;

final class VerifyTimeLimitDialogListener implements MessageDialog.ConfirmListener {

    private VerifyResponseListener owner;

    VerifyTimeLimitDialogListener(final VerifyResponseListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel2() {
        // Do nothing
    }

    @Override
    public final void onConfirm() {
        owner.activity.requestPending = false;
        owner.activity.requestSmsCode();
    }
}
