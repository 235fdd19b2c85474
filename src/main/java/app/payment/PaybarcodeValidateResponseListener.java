/*
 * Checks a pay barcode validate reply on the delivery thread itself, with no worker thread, and
 * calls AppUtil.onBarcodeValidated only when the inner result is "success".
 */
package app.payment;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

final class PaybarcodeValidateResponseListener implements Response.Listener {
    private BalanceHelper service;

    PaybarcodeValidateResponseListener(BalanceHelper service) {
        this.service = service;
    }

    @Override
    public final void onResponse(Object response) {
        JSONObject jsonObject = (JSONObject) response;
        try {
            jsonObject = new JSONObject(jsonObject.getString("response"));
            if ("success".equals(jsonObject.getString("result"))) {
                AppUtil.onBarcodeValidated();
            } else {
                // Any other result becomes a JSONException holding the body indented by 4 and is
                // reported.
                throw new JSONException(jsonObject.toString(4));
            }
        } catch (Exception e) {
            AppUtil.reportException(e);
        }
    }
}
