package app.payment;

import android.content.Intent;

/**
 * Confirming opens CardAddActivity under REQUEST_ON_PAY_SUCCESS, so a RESULT_OK with data then
 * opens the receipt.
 */
final class AddCardListener implements BaseDialog.BaseDialogCallback {
    private TransactionDetailActivity3 outer;
    AddCardListener(TransactionDetailActivity3 outer) { this.outer = outer; }
    @Override
    public void onCancel() { }
    @Override
    public void onConfirm() {
        Intent intent = new Intent(outer, CardAddActivity.class);
        outer.startActivityForResult(intent, TransactionDetailActivity3.REQUEST_ON_PAY_SUCCESS);
        outer.overridePendingTransition(R.anim.fade_in_safe, R.anim.fade_out_safe);
    }
}
