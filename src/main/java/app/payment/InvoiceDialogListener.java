/*
 * Answers the two-button dialog shown for an already-registered barcode. Either button closes the
 * activity with RESULT_OK, and the "target" extra tells the caller which button was chosen.
 */
package app.payment;

import android.app.Activity;
import android.content.Intent;

final class InvoiceDialogListener implements MessageDialog.ConfirmListener {
    private ApplyResponseListener responseListener;

    InvoiceDialogListener(ApplyResponseListener applyResponseListener) {
        responseListener = applyResponseListener;
    }

    @Override
    public final void onCancel2() {
        // Cancel returns "store_invoice_finish", while confirm returns "store_invoice_reload".
        Intent data = new Intent();
        data.putExtra("target", "store_invoice_finish");
        responseListener.listener.activity.setResult(Activity.RESULT_OK, data);
        responseListener.listener.activity.finish();
    }

    @Override
    public final void onConfirm() {
        Intent data = new Intent();
        data.putExtra("target", "store_invoice_reload");
        responseListener.listener.activity.setResult(Activity.RESULT_OK, data);
        responseListener.listener.activity.finish();
    }
}
