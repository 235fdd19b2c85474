/*
 * Counts down 60 seconds in one-second ticks and shows the time left as mm:ss in the captcha
 * screen's timerText, then asks whether to send a new code. The timer is that dialog's listener:
 * confirming starts a resend, and declining starts a fresh countdown.
 */
package app.payment;

import android.os.CountDownTimer;

import java.text.NumberFormat;

import tw.com.quavazo.android.pi.R;

final class CaptchaCountDownTimer extends CountDownTimer implements BaseDialogCallback {
    private CaptchaActivity2 captchaActivity;

    CaptchaCountDownTimer(CaptchaActivity2 captchaActivity) {
        super(60000L, 1000L);
        this.captchaActivity = captchaActivity;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // Gives whole seconds left, rounded down: 59,400 ms gives 59 and shows "00:59", and 60,000
        // ms gives 60 and shows "01:00".
        int i = ((int) millisUntilFinished) / 1000;

        int minute = i / 60;
        int second = i % 60;
        NumberFormat numberFormat = NumberFormat.getInstance();
        // A minimum of two digits pads single-digit values, so 5 seconds prints as "05".
        numberFormat.setMinimumIntegerDigits(2);
        this.captchaActivity.timerText.setText(numberFormat.format(minute) + ":" + numberFormat.format(second));
    }

    @Override
    public final void onFinish() {
        this.captchaActivity.timerText.setText("00:00");
        MessageDialog confirmDialog = new MessageDialog(this.captchaActivity, R.string.msg_captcha_resend);
        AppUtil.getInstance();
        confirmDialog.confirmButton.setText("是");
        AppUtil.getInstance();
        confirmDialog.cancelButton.setText("否");
        confirmDialog.listener = this;
        // The dialog is skipped when the activity is finishing, and any failure to show it is
        // reported.
        if (!this.captchaActivity.isFinishing()) {
            try {
                confirmDialog.show();
            } catch (Exception exception) {
                AppUtil.reportException(exception);
            }
        }
    }

    @Override
    public final void onCancel2() {
        CaptchaActivity2 captchaActivity = this.captchaActivity;
        if (captchaActivity.countDownTimer != null) {
            captchaActivity.countDownTimer.cancel();
        }
        // The new timer replaces the activity's reference, so onDestroy and later restarts cancel
        // the one that is running.
        captchaActivity.countDownTimer = new CaptchaCountDownTimer(captchaActivity).start();
    }

    @Override
    public final void onConfirm() {
        this.captchaActivity.isResending = false;
        this.captchaActivity.resendCaptcha();
    }
}
