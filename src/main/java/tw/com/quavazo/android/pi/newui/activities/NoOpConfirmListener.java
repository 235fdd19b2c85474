/*
 * Dialog listener whose confirm and cancel callbacks both run no code, so either choice triggers
 * no follow-up action.
 */
package tw.com.quavazo.android.pi.newui.activities;

import app.payment.MessageDialog;

final class NoOpConfirmListener implements MessageDialog.ConfirmListener {
    private NewDashboardActivity activity;

    NoOpConfirmListener(NewDashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
    }

    @Override
    public void onCancel2() {
    }
}
