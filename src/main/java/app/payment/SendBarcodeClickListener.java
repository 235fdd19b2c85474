/*
 * Submit handler for PhoneBarcodeActivity. It re-checks the email, posts it as the only field of a
 * JSON body to the apply-phone-barcode endpoint, and routes the reply to ApplyResponseListener and
 * failures to the activity's errorListener.
 */
package app.payment;

import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;

import org.json.JSONObject;

final class SendBarcodeClickListener implements View.OnClickListener {
    final PhoneBarcodeActivity activity;
    SendBarcodeClickListener(PhoneBarcodeActivity phoneBarcodeActivity) {
        activity = phoneBarcodeActivity;
    }

    @Override
    public final void onClick(View view) {
        try {
            String email = activity.emailInput.editText.getText().toString();

            boolean valid = !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();

            // An invalid address returns without any message to the user.
            if (!valid) {
                return;
            }

            // send request
            JSONObject params = new JSONObject();
            params.put("email", activity.emailInput.editText.getText().toString());

            ApiRequest2 request = new ApiRequest2(AppUtil.getApiUrl("/api/user/apply-phone-barcode"), params, new ApplyResponseListener(this), ((BaseActivity2) activity).errorListener);
            AppUtil.getInstance().addToRequestQueue(request, false);
        } catch (Exception e) {
            // Exceptions while building or queueing the request are only reported; the user sees
            // no dialog.
            AppUtil.reportException(e);
        }
    }
}
