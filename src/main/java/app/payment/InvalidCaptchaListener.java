/*
 * Confirm handler that retries through its owner: the forgot-password request when
 * owner.forgotActivity is set, otherwise the captcha resend.
 */
package app.payment;

final class InvalidCaptchaListener implements ConfirmDialog.ConfirmListener, BaseDialog.ConfirmListener {

    private VerifyResponseListener owner;

    InvalidCaptchaListener(VerifyResponseListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onConfirm() {
        if (this.owner.forgotActivity != null) {
            this.owner.forgotActivity.requesting = false;
            this.owner.forgotActivity.sendForgotPasswordRequest();
            return;
        }
        // The flag is cleared first because resendCaptcha sends nothing while it is true.
        this.owner.phoneActivity.resendInProgress = false;
        this.owner.phoneActivity.resendCaptcha();
    }

}
