/*
 * Checks again whether the save button may be enabled after each edit of the barcode field by
 * calling updateSaveButtonState; the other two callbacks do nothing.
 */
package app.payment;

import android.text.Editable;
import android.text.TextWatcher;

final class BarcodeTextWatcher implements TextWatcher {
    private PhoneBarcodeActivity2 activity;

    BarcodeTextWatcher(PhoneBarcodeActivity2 activity) {
        this.activity = activity;
    }

    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public final void afterTextChanged(Editable s) {
        this.activity.updateSaveButtonState();
    }
}
