/*
 * Answers the invalid-captcha dialog: confirming asks for a new code, and declining does nothing.
 */
package app.payment;

final class InvalidCaptchaCallback implements BaseDialogCallback {
    private CaptchaVerifyListener verifyListener;

    @Override
    public final void onCancel2() {

    }

    InvalidCaptchaCallback(CaptchaVerifyListener captchaVerifyListener) {
        this.verifyListener = captchaVerifyListener;
    }

    @Override
    public final void onConfirm() {
        // Clearing isResending first is needed, or resendCaptcha would return without sending.
        this.verifyListener.activity.isResending = false;
        this.verifyListener.activity.resendCaptcha();
    }
}
