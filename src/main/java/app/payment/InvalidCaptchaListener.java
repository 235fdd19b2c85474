package app.payment;

final class InvalidCaptchaListener implements ConfirmDialog.ConfirmListener {

    private VerifyResponseListener owner;

    InvalidCaptchaListener(VerifyResponseListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onConfirm() {
        // The guard is cleared first so that resendCaptcha actually sends.
        this.owner.activity.resendInProgress = false;
        this.owner.activity.resendCaptcha();
    }

}
