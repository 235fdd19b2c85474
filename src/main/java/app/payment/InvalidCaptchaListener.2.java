package app.payment;

/**
 * Confirming a resend clears the request guard and asks for a new code. Cancel does nothing.
 */
final class InvalidCaptchaListener implements BaseDialog.ConfirmListener {
    private VerifyResponseListener responseListener;

    InvalidCaptchaListener(VerifyResponseListener verifyResponseListener) {
        this.responseListener = verifyResponseListener;
    }

    @Override
    public final void onConfirm() {
        this.responseListener.activity.requesting = false;
        this.responseListener.activity.sendForgotPasswordRequest();
    }

    @Override
    public final void onCancel() {
    }
}
