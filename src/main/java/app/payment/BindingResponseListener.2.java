package app.payment;

import android.content.Intent;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Handles the binding request. The "response" field holds JSON as a string and is parsed a second
 * time.
 */
final class BindingResponseListener implements Response.Listener {
    private CreditCardListActivity activity;

    BindingResponseListener(CreditCardListActivity cardListActivity) {
        this.activity = cardListActivity;
    }

    @Override
    public final void onResponse(Object response) {
        JSONObject json = (JSONObject) response;
        try {
            String validateErrorMesg = json.getString("response");
            JSONObject jObj = new JSONObject(validateErrorMesg);
            // Hidden before branching, so every dialog or screen below opens without the progress
            // indicator. A missing key throws into the catch, which hides it again.
            activity.hideProgress();
            if ("success".equals(jObj.getString("result"))) {
                String url = jObj.getString("redirect_url");
                String expectedNeedle = jObj.getString("expected_needle");
                // An empty redirect_url on success does nothing at all.
                if (!url.equals("")) {
                    Intent intent = new Intent();
                    intent.setClass(activity, WebViewActivity.class);
                    intent.putExtra("connect_url", url);
                    intent.putExtra("expected_needle", expectedNeedle);
                    // Must equal REQUEST_BINDING so the result reaches the binding branch.
                    activity.startActivityForResult(intent, 113);
                }
            } else {
                String errCode = jObj.getString("err_code");
                // 607 and 609 get dedicated dialogs; any other code uses the general error dialog.
                if (ErrorCodeHelper.isCode607(errCode)) {
                    activity.showCardLimitDialog(true);
                } else if (ErrorCodeHelper.isCode609(errCode)) {
                    activity.showEditLimitDialog();
                } else {
                    activity.showErrorDialog(errCode, jObj);
                }
            }
        } catch (Exception e) {
            AppUtil.reportException(e);
            activity.hideProgress();
        }
    }
}
