/*
 * Confirm handler for the completion dialog. It closes the activity with RESULT_OK and a "target"
 * extra of "store_invoice_reload", reaching the activity through the ApplyResponseListener that
 * created it.
 */
package app.payment;

import android.app.Activity;
import android.content.Intent;

final class ReloadDialogListener implements MessageDialog3.OnConfirmListener {
    private ApplyResponseListener responseListener;

    ReloadDialogListener(ApplyResponseListener applyResponseListener) {
        responseListener = applyResponseListener;
    }

    @Override
    public final void onConfirm() {
        Intent data = new Intent();
        data.putExtra("target", "store_invoice_reload");
        responseListener.listener.activity.setResult(Activity.RESULT_OK, data);
        responseListener.listener.activity.finish();
    }
}
