/*
 * Dialog button handler that closes the electricity binding screen when pressed; an exception from
 * finish is reported through AppUtil instead of propagating.
 */
package app.payment;

import android.content.DialogInterface;

final class FinishClickListener implements DialogInterface.OnClickListener {
    private BindElectricityActivity owner;

    FinishClickListener(final BindElectricityActivity bindElectricityActivity) {
        this.owner = bindElectricityActivity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        try {
            this.owner.finish();
        } catch (Exception e) {
            AppUtil.reportException(e);
        }
    }
}
