/*
 * Attached to the user name field: after each edit it removes the last character when the text is
 * not all CJK, then refreshes the submit button.
 */
package app.payment;

import android.text.Editable;
import android.text.TextWatcher;

final class WaterNoTextWatcher implements TextWatcher {
    private WaterBillActivity activity;

    WaterNoTextWatcher(WaterBillActivity activity) {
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
        if (!PasswordRules.isAllCjk(s.toString())) {
            int length = s.length();
            // Only the final character is removed, which handles one typed character at a time;
            // changing the Editable here runs the watchers again.
            s.delete(length - 1, length);
        }
        activity.updateSubmitButton();
    }
}
