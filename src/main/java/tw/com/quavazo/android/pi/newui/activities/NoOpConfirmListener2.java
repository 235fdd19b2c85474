/*
 * Second dialog listener with the same behaviour: confirming or cancelling runs no code, so the
 * dialog triggers no follow-up.
 */
package tw.com.quavazo.android.pi.newui.activities;

import app.payment.MessageDialog;

final class NoOpConfirmListener2 implements MessageDialog.ConfirmListener {
    private NewDashboardActivity activity;

    NoOpConfirmListener2(NewDashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {

    }

    @Override
    public void onCancel2() {

    }
}
