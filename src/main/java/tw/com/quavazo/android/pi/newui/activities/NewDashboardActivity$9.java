package tw.com.quavazo.android.pi.newui.activities;

import app.payment.MessageDialog;

/**
 * Confirm-dialog listener that holds the dashboard activity it was created with.
 */
final class NewDashboardActivity$9 implements MessageDialog.ConfirmListener {
    private NewDashboardActivity activity;

    NewDashboardActivity$9(NewDashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
    }

    @Override
    public void onCancel2() {
    }
}
