/*
 * Handles the prompt shown when the server answers an application with code 906. Confirm restarts
 * PhoneBarcodeActivity2 so it reloads the stored barcode, and cancel only finishes the screen.
 */
package app.payment;

import android.content.Intent;

final class SetupPromptListener implements MessageDialog.ConfirmListener {
    private ApplyBarcodeListener outer;

    SetupPromptListener(ApplyBarcodeListener applyBarcodeListener) {
        this.outer = applyBarcodeListener;
    }

    @Override
    public final void onConfirm() {
        Intent intent = new Intent(this.outer.activity, PhoneBarcodeActivity2.class);
        this.outer.activity.startActivity(intent);
        this.outer.activity.finish();
    }

    @Override
    public final void onCancel2() {
        this.outer.activity.finish();
    }
}
