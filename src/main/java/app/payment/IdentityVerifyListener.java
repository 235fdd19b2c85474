/*
 * Confirm handler for the identity-number error dialog in showErrorDialog: confirm opens
 * IdentityActivity with the slide-up transition, and cancel does nothing.
 */
package app.payment;

import android.content.Intent;

final class IdentityVerifyListener implements MessageDialog.ConfirmListener {
    private CreditCardListActivity activity;

    IdentityVerifyListener(CreditCardListActivity cardListActivity) {
        this.activity = cardListActivity;
    }

    @Override
    public final void onCancel2() {
    }

    @Override
    public final void onConfirm() {
        Intent profileIntent = new Intent(activity, IdentityActivity.class);
        activity.startActivity(profileIntent);
        activity.overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
    }
}
