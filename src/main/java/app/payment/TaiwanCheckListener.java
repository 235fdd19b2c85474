/*
 * Keeps the auto-fill checkbox's drawable in step with its checked state, and copies that state
 * into the activity's autoFillChecked flag.
 */
package app.payment;

import android.widget.CompoundButton;

import tw.com.quavazo.android.pi.R;

final class TaiwanCheckListener implements CompoundButton.OnCheckedChangeListener {

    private WaterBillActivity activity;

    TaiwanCheckListener(WaterBillActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            buttonView.setButtonDrawable(R.drawable.radiobutton_on);
        } else {
            buttonView.setButtonDrawable(R.drawable.radiobutton_off);
        }
        // The submit handler reads this flag to decide whether to queue the bind request before
        // the bill query.
        activity.autoFillChecked = isChecked;
    }
}
