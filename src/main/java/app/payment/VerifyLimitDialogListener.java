/*
 * Answers the dialog shown for an "over_verify_limit" result: "yes" clears requestPending and
 * sends a new SMS code, while "no" restarts the one-minute resend countdown.
 */
package app.payment;

final class VerifyLimitDialogListener implements MessageDialog.ConfirmListener {

    private VerifyResponseListener owner;

    VerifyLimitDialogListener(final VerifyResponseListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel2() {
        // Relies on owner having been built for SmsVerifyActivity, since only that constructor
        // sets activity.
        if (owner.activity.countDownTimer != null)
            owner.activity.countDownTimer.cancel();
        owner.activity.countDownTimer = new ResendCountDownTimer(owner.activity).start();
    }

    @Override
    public final void onConfirm() {
        owner.activity.requestPending = false;
        owner.activity.requestSmsCode();
    }
}
