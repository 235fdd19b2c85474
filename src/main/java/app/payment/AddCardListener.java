package app.payment;

import android.content.Intent;

import tw.com.quavazo.android.pi.R;

/**
 * Confirm action of the add-card dialog. Request code 123 must match the one checked in
 * onActivityResult.
 */
final class AddCardListener implements MessageDialog.ConfirmListener {
    private ParkingBillPaymentActivity activity;

    AddCardListener(ParkingBillPaymentActivity a) {
        activity = a;
    }

    @Override
    public final void onConfirm() {
        Intent i = new Intent(activity, AddCreditCardActivity.class);
        activity.startActivityForResult(i, 123);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public final void onCancel2() {
    }
}
