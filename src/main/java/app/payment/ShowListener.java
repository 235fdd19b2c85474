/*
 * Runs when the payment sheet's dialog is shown and pins the sheet open. Back and outside touches
 * no longer cancel it, and it is expanded and made non-hideable. Any drag snaps it back to
 * expanded. It also stores the BottomSheetBehavior in the sheet's behavior field, which the drag
 * callback reads through that field.
 */
package app.payment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;

final class ShowListener implements DialogInterface.OnShowListener {
    final PaymentMethodSheet sheet;

    ShowListener(PaymentMethodSheet sheet) {
        this.sheet = sheet;
    }

    @Override
    public final void onShow(final DialogInterface dialogInterface) {
        View bottomSheet;
        BottomSheetDialog bottomSheetDialog = (BottomSheetDialog)dialogInterface;

        bottomSheetDialog.setCancelable(false);
        bottomSheetDialog.setCanceledOnTouchOutside(false);

        // design_bottom_sheet is the container that the support library's BottomSheetDialog wraps
        // around the content. Clearing its background leaves only the content's own background
        // visible.
        bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
        bottomSheet.setBackgroundColor(Color.TRANSPARENT);
        sheet.behavior = BottomSheetBehavior.from(bottomSheet);
        sheet.behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        sheet.behavior.setHideable(false);
        sheet.behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public final void onStateChanged(@NonNull View sheet, int newState) {
                // Only STATE_DRAGGING does anything; the other states fall through with no effect.
                switch (newState) {
                    case BottomSheetBehavior.STATE_HIDDEN:
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED:
                        return;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        break;
                    case BottomSheetBehavior.STATE_DRAGGING:
                        // keep the sheet expanded instead of letting it be dragged
                        ShowListener.this.sheet.behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                        break;
                    case BottomSheetBehavior.STATE_SETTLING:
                        break;
                }
            }

            @Override
            public final void onSlide(@NonNull View sheet, float slideOffset) {
            }
        });
        // A peek height equal to the sheet's current height means even a collapsed sheet shows all
        // of it.
        sheet.behavior.setPeekHeight(bottomSheet.getHeight());
    }
}
