/*
 * Validates the two electricity binding fields when submit is pressed. Only if both pass does it
 * post them to the link endpoint, with LinkResponseListener handling the reply.
 */
package app.payment;

import android.view.View;

import org.json.JSONObject;

final class SubmitClickListener implements View.OnClickListener {
    private BindElectricityActivity owner;

    SubmitClickListener(final BindElectricityActivity bindElectricityActivity) {
        this.owner = bindElectricityActivity;
    }

    @Override
    public final void onClick(final View v) {
        // Both flags are cleared first so a result from an earlier click cannot block this one.
        owner.electricNoInvalid  = false;
        owner.electricNameInvalid  = false;
        final String electricNo = "" + owner.electricNoInput.getText();
        final String electricName = "" + owner.electricNameInput.getText();

        // Only the length is checked: any eleven characters pass, so 12345678901 passes and a
        // ten-digit number fails.
        if (electricNo.length() != 11) {
            owner.electricNoInvalid  = true;
        }

        // The name fails when it is blank after trimming, longer than 20 characters, or contains a
        // space anywhere, so a name with an inner space is rejected.
        if (electricName.trim().length() == 0 || electricName.length() > 20 || electricName.contains(" ")) {
            owner.electricNameInvalid  = true;
        }

        if(owner.electricNoInvalid  && owner.electricNameInvalid ){
            final String message =  "電號格式有誤" + " \n " + "用電戶名格式有誤";
            new ConfirmDialog(owner, message).show();
            return;
        }

        if(owner.electricNoInvalid ){
            // 顯示電號格式有誤
            final String message =  "電號格式有誤";
            new ConfirmDialog(owner, message).show();
            return;
        }

        if(owner.electricNameInvalid ){
            // 顯示用電戶名格式有誤
            final String message =  "用電戶名格式有誤";
            new ConfirmDialog(owner, message).show();
            return;
        }

        try {
            owner.showProgress();
            final String stringUrl = AppUtil.getApiUrl("/api/enterprise/taipower/electricity/link");
            final JSONObject postData = new JSONObject();
            postData.put("electric_no", electricNo);
            postData.put("electric_name", electricName);

            final ApiRequest2 apiRequest = new ApiRequest2(stringUrl, postData, new LinkResponseListener(owner), owner.errorListener, null, null);
            AppUtil.getInstance().addToRequestQueue(apiRequest, false);
        } catch (Exception e) {
            // Ends the progress started above when building or queueing the request throws, since
            // no response will arrive to end it.
            owner.onFinish();
            e.printStackTrace();
        }
    }
}
