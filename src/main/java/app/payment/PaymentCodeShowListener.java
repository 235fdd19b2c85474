/*
 * Runs when the payment code sheet appears. It blocks dismissal by outside taps, makes the sheet
 * background transparent and expands the sheet. It then stores the sheet's BottomSheetBehavior on
 * the owner dialog.
 */
package app.payment;

import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;

import tw.com.quavazo.android.pi.R;

final class PaymentCodeShowListener implements DialogInterface.OnShowListener {
    final PaymentCodeInputDialog owner;

    PaymentCodeShowListener(PaymentCodeInputDialog paymentCodeInputDialog) {
        this.owner = paymentCodeInputDialog;
    }

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(DialogInterface dialog) {
        BottomSheetDialog d = (BottomSheetDialog) dialog;
        d.setCanceledOnTouchOutside(false);
        View bottomSheet = d.findViewById(R.id.design_bottom_sheet);
        // Color 0 is fully transparent, so only the inflated layout shows.
        bottomSheet.setBackgroundColor(0);
        this.owner.behavior = BottomSheetBehavior.from(bottomSheet);
        this.owner.behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        // Not hideable, so swiping down cannot hide the sheet.
        this.owner.behavior.setHideable(false);
        this.owner.behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override // android.support.design.widget.BottomSheetBehavior.BottomSheetCallback
            public final void onSlide(@NonNull View sheet, float slideOffset) {
            }

            // keeps the sheet expanded when the user starts dragging it
            @Override // android.support.design.widget.BottomSheetBehavior.BottomSheetCallback
            public final void onStateChanged(@NonNull View sheet, int newState) {
                // Behavior states 1, 2 and 3 are dragging, settling and expanded. Only dragging is
                // answered, by setting expanded again.
                switch (newState) {
                    case 1:
                        PaymentCodeShowListener.this.owner.behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        return;
                    case 2:
                    default:
                        return;
                    case 3:
                        return;
                }
            }
        });
    }
}
