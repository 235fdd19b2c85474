/*
 * Validates the meter number and account name typed into WaterMeterBindActivity and, when both
 * pass, posts them to the bind API. The results are written into the activity's two invalid flags.
 * The reply goes to a BindResponseListener built for the same activity, and request errors go to
 * the activity's own error listener.
 */
package app.payment;

import android.view.View;

import org.json.JSONObject;

final class BindClickListener implements View.OnClickListener {
    private WaterMeterBindActivity activity;

    BindClickListener(WaterMeterBindActivity waterMeterBindActivity) {
        this.activity = waterMeterBindActivity;
    }

    @Override
    public final void onClick(View view) {
        // Both flags are cleared first so that a result from an earlier tap cannot block this one.
        this.activity.meterNumberInvalid = false;
        this.activity.accountNameInvalid = false;
        String meterNumber = this.activity.meterNumberInput.getText().toString();
        String accountName = this.activity.accountNameInput.getText().toString();

        // Only the length is checked here, so any 11 characters pass: "12345678901" is accepted
        // and a 10-character value is not.
        if (meterNumber.length() != 11) {
            this.activity.meterNumberInvalid = true;
        }
        // A name fails if it is blank, longer than 20 characters, or holds a space anywhere; "王小明"
        // passes and "王 明" does not.
        if (accountName.trim().length() == 0 || accountName.length() > 20 || accountName.contains(" ")) {
            this.activity.accountNameInvalid = true;
        }

        // This case is checked before the single cases so that both messages appear in one dialog
        // instead of only the first.
        if (this.activity.meterNumberInvalid && this.activity.accountNameInvalid) {
            ConfirmDialog confirmDialog =
                    new ConfirmDialog(this.activity, "水號格式有誤 \n 水號戶名格式有誤");
            confirmDialog.show();
            return;
        }
        if (this.activity.meterNumberInvalid) {
            ConfirmDialog confirmDialog =
                    new ConfirmDialog(this.activity, "台水水號長度為 11 碼，請輸入正確的水號。");
            confirmDialog.show();
            return;
        }
        if (this.activity.accountNameInvalid) {
            ConfirmDialog confirmDialog =
                    new ConfirmDialog(this.activity, "戶名請輸入中文名稱。");
            confirmDialog.show();
            return;
        }

        try {
            this.activity.showLoading();
            String api = AppUtil.getApiUrl("/api/enterprise/taiwater/bind");

            JSONObject jsonObject = new JSONObject();
            // The meter number is sent upper-cased, so "a1234567890" goes out as "A1234567890".
            jsonObject.put("utility_no", meterNumber.toUpperCase());
            jsonObject.put("utility_name", accountName);

            ApiRequest2 apiRequest = new ApiRequest2(
                    api,
                    jsonObject,
                    new BindResponseListener(this.activity),
                    this.activity.errorListener,
                    null,
                    null
            );

            AppUtil.getInstance().addToRequestQueue(apiRequest, false);

        } catch (Exception exception) {
            // If building or queuing the request fails, onFinish is called, the same call
            // BindResponseListener makes when a reply arrives.
            try {
                this.activity.onFinish();
                exception.printStackTrace();
            } catch (Exception e) {
                this.activity.onFinish();
                e.printStackTrace();
            }
        }
    }
}
