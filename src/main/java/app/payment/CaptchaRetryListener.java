/*
 * Listens to the invalid-captcha dialog. Declining restarts the 60-second countdown, and
 * confirming clears the resending flag and asks for a new captcha.
 */
package app.payment;

final class CaptchaRetryListener implements BaseDialog.ConfirmListener {
    private CaptchaResponseListener outer;

    CaptchaRetryListener(CaptchaResponseListener captchaResponseListener) {
        this.outer = captchaResponseListener;
    }

    @Override
    public final void onCancel2() {
        if (this.outer.activity.countdownTimer != null) {
            this.outer.activity.countdownTimer.cancel();
        }
        this.outer.activity.countdownTimer = new CaptchaCountdown(this.outer.activity).start();
    }

    @Override
    public final void onConfirm() {
        // Cleared first so the guard in resendCaptcha lets the call through.
        this.outer.activity.resending = false;
        this.outer.activity.resendCaptcha();
    }
}
