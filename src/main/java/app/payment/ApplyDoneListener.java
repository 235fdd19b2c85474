/*
 * Handles the confirm button of the application success dialog: it starts a fresh
 * PhoneBarcodeActivity2 and finishes the current one, so the new screen loads the stored barcode
 * in onCreate.
 */
package app.payment;

import android.content.Intent;

final class ApplyDoneListener implements MessageDialog3.OnConfirmListener {
    private ApplyBarcodeListener outer;

    ApplyDoneListener(ApplyBarcodeListener applyBarcodeListener) {
        this.outer = applyBarcodeListener;
    }

    @Override
    public final void onConfirm() {
        Intent intent = new Intent(this.outer.activity, PhoneBarcodeActivity2.class);
        this.outer.activity.startActivity(intent);
        this.outer.activity.finish();
    }
}
