/*
 * Acts as a message dialog's confirm listener for the dashboard. Confirming opens the credit card
 * list, and cancelling does nothing.
 */
package tw.com.quavazo.android.pi.newui.activities;

import android.content.Intent;

import app.payment.MessageDialog;
import app.payment.CreditCardListActivity;
import tw.com.quavazo.android.pi.R;

final class OpenCardListListener implements MessageDialog.ConfirmListener {
    private NewDashboardActivity activity;

    OpenCardListListener(NewDashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        // Opens the credit card list, then applies the transition on the top activity after the
        // start call.
        Intent intent = new Intent(NewDashboardActivity.getContext(this.activity), CreditCardListActivity.class);
        // The intent's context, the activity that starts it and the activity given the slide
        // transition each come from a separate static accessor on NewDashboardActivity, applied to
        // the held activity.
        NewDashboardActivity.getHostActivity(this.activity).startActivity(intent);
        NewDashboardActivity.getTopActivity(this.activity).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Left empty, so dismissing the dialog leaves the dashboard as it is.
     */
    @Override
    public void onCancel2() {
    }
}
