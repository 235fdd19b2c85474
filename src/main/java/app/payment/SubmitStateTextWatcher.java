/*
 * Refreshes the activity's submit button after every edit of the water number field, so its
 * enabled state and colours always follow the fields that the current mode requires.
 */
package app.payment;

import android.text.Editable;
import android.text.TextWatcher;

final class SubmitStateTextWatcher implements TextWatcher {
    private WaterBillActivity activity;

    SubmitStateTextWatcher(WaterBillActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        activity.updateSubmitButton();
    }
}
