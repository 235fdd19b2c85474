/*
 * Handles the confirm button of the save success dialog: it finishes PhoneBarcodeActivity2 and
 * plays the left-to-right slide, the reverse of the animation used when screens open from it.
 */
package app.payment;

import tw.com.quavazo.android.pi.R;

final class UpdateDoneListener implements MessageDialog3.OnConfirmListener {
    private UpdateBarcodeListener outer;

    UpdateDoneListener(UpdateBarcodeListener updateBarcodeListener) {
        this.outer = updateBarcodeListener;
    }

    @Override
    public final void onConfirm() {
        this.outer.outer.activity.finish();
        this.outer.outer.activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
