package app.payment;

import android.content.Intent;

import tw.com.quavazo.android.pi.R;

/**
 * Confirm action of the add-card dialog. Request code 123 must match the one checked in
 * onActivityResult.
 *
 * Built for TransactionDetailActivity3 instead, confirming opens AddCreditCardActivity under
 * REQUEST_ON_PAY_SUCCESS, so a RESULT_OK with data then opens the receipt.
 */
final class AddCardListener implements MessageDialog.ConfirmListener, BaseDialog.BaseDialogCallback {
    private ParkingBillPaymentActivity activity;
    private TransactionDetailActivity3 outer;

    AddCardListener(ParkingBillPaymentActivity a) {
        activity = a;
    }

    AddCardListener(TransactionDetailActivity3 outer) { this.outer = outer; }

    @Override
    public final void onConfirm() {
        if (outer != null) {
            Intent intent = new Intent(outer, AddCreditCardActivity.class);
            outer.startActivityForResult(intent, TransactionDetailActivity3.REQUEST_ON_PAY_SUCCESS);
            outer.overridePendingTransition(R.anim.fade_in_safe, R.anim.fade_out_safe);
            return;
        }
        Intent i = new Intent(activity, AddCreditCardActivity.class);
        activity.startActivityForResult(i, 123);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public final void onCancel2() {
    }

    @Override
    public void onCancel() { }
}
