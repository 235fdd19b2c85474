/*
 * Handles a tap in the district bottom sheet by showing the chosen name, storing its index for the
 * request's code lookup, and re-checking the query button.
 */
package app.payment;

import android.content.DialogInterface;

final class DistrictSelectListener implements DialogInterface.OnClickListener {
    private PlatformQueryActivity activity;

    DistrictSelectListener(PlatformQueryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, int which) {
        activity.districtText.setText(activity.districtNames[which]);
        activity.selectedDistrictIndex = which;
        activity.refreshButtonState();
    }
}
