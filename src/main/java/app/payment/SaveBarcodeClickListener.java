/*
 * Sends the barcode field's text in upper case to the update endpoint when the save button is
 * tapped, and UpdateBarcodeListener handles the reply. An empty field is sent as an empty string;
 * this is the removal case that barcodeRemoval marks.
 */
package app.payment;

import android.view.View;

import org.json.JSONObject;

final class SaveBarcodeClickListener implements View.OnClickListener {
    /**
     * UpdateBarcodeListener reads this field through its outer reference.
     */
    final PhoneBarcodeActivity2 activity;

    SaveBarcodeClickListener(PhoneBarcodeActivity2 activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        try {
            final JSONObject params = new JSONObject();
            params.put("phone_barcode", this.activity.barcodeInput.editText.getText().toString().toUpperCase());

            ApiRequest2 request = new ApiRequest2(
                    AppUtil.getApiUrl("/api/user/update-phone-barcode"),
                    params,
                    new UpdateBarcodeListener(this),
                    this.activity.errorListener,
                    this.activity.saveButton,
                    this.activity);
            AppUtil.getInstance().addToRequestQueue(request, false);
        } catch (Exception e) {
            // A failure while building the parameters or queueing the request is only reported,
            // and no dialog appears.
            AppUtil.reportException(e);
        }
    }
}
