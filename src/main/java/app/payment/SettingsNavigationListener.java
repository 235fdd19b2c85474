/*
 * Confirm callback for the carrier setup prompt: confirming opens PhoneBarcodeActivity2 with a
 * slide transition, and onCancel2 does nothing.
 */
package app.payment;

import android.content.Intent;

import tw.com.quavazo.android.pi.R;

final class SettingsNavigationListener implements BaseDialog.BaseDialogCallback
{
    private PaymentCodeActivity6 activity;
    
    SettingsNavigationListener(final PaymentCodeActivity6 activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onCancel2() {
    }
    
    @Override
    public final void onConfirm() {
        this.activity.startActivity(new Intent(this.activity, PhoneBarcodeActivity2.class));
        // The transition is set right after startActivity, as overridePendingTransition requires.
        this.activity.overridePendingTransition(R.anim.slide_in_fade_out_middle, R.anim.slide_out_from_top);
    }
}
