/*
 * Dialog callback for the ID row when no login password is set. Confirming opens
 * ForgotPasswordActivity with the slide-in-from-right transition, and cancelling does nothing.
 */
package app.payment;

import android.content.Intent;

final class PasswordDialogListener implements BaseDialog.BaseDialogCallback {
    private IdentityActivity outerActivity;

    PasswordDialogListener(final IdentityActivity outerActivity) {
        this.outerActivity = outerActivity;
    }

    @Override
    public void onCancel2() {

    }

    @Override
    public void onConfirm() {
        final Intent intent = new Intent(this.outerActivity, ForgotPasswordActivity.class);
        this.outerActivity.startActivity(intent);
        this.outerActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
