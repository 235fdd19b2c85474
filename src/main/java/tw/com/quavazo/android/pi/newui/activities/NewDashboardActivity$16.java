package tw.com.quavazo.android.pi.newui.activities;

import app.payment.MessageDialog;

/**
 * Confirm-dialog listener that keeps a reference to the dashboard it was created for.
 */
final class NewDashboardActivity$16 implements MessageDialog.ConfirmListener {
    private NewDashboardActivity activity;

    NewDashboardActivity$16(NewDashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {

    }

    @Override
    public void onCancel2() {

    }
}
