/*
 * Close-button handler for the payment code sheet.
 */
package app.payment;

import android.view.View;

final class PaymentCodeCloseListener implements View.OnClickListener {
    private PaymentCodeInputDialog dialog;

    PaymentCodeCloseListener(PaymentCodeInputDialog paymentCodeInputDialog) {
        this.dialog = paymentCodeInputDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Dismisses only while the dialog is visible, allowing state loss so the dismissal cannot
        // throw after state was saved.
        if (this.dialog.isVisible()) {
            this.dialog.dismissAllowingStateLoss();
        }
    }
}
