/*
 * Forwards a click on the scan header text to the activity's scanHelper, which runs the camera
 * action behind its permission check.
 */
package app.payment;

import android.view.View;

final class ScanClickListener implements View.OnClickListener {
    private WaterBillActivity activity;

    ScanClickListener(WaterBillActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.scanHelper.runIfGrantedSilently();
    }
}
