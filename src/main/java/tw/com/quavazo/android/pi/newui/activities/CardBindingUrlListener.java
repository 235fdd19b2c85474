/*
 * Parses the binding reply after hiding the loading indicator. On success it opens WebViewActivity
 * with the connect URL and expected needle. On failure it routes err_code to the activity's
 * card-limit handling, its 609 handling or its generic error handling.
 */
package tw.com.quavazo.android.pi.newui.activities;

import android.content.Intent;

import app.payment.AppUtil;
import app.ErrorCodeHelper;
import app.payment.WebViewActivity;

import org.json.JSONObject;

// Response of the api to get binding card connect url
final class CardBindingUrlListener implements com.android.volley.Response.Listener {
    private CardBindingConfirmListener owner;

    CardBindingUrlListener(CardBindingConfirmListener owner) {
        this.owner = owner;
    }

    public final void onResponse(Object response) {
        final JSONObject json = (JSONObject) response;
        this.owner.activity.hideLoading();
        JSONObject responseBody;
        String connectUrl;
        String expectedNeedle;
        Intent intent;
        try {
            // The outer "response" field carries a JSON string that needs a second parse.
            responseBody = new JSONObject(json.getString("response"));
            if ("success".equals(responseBody.getString("result"))) {
                connectUrl = responseBody.getString("redirect_url");
                expectedNeedle = responseBody.getString("expected_needle");
                // An empty redirect URL is ignored silently; a missing key throws and lands in the
                // catch.
                if (!connectUrl.equals("")) {
                    intent = new Intent();
                    intent.setClass(this.owner.activity, WebViewActivity.class);
                    intent.putExtra("connect_url", connectUrl);
                    intent.putExtra("expected_needle", expectedNeedle);
                    // startActivityForResult returns the WebView's outcome to the launching
                    // activity under request code 1122.
                    NewDashboardActivity.getActivity(this.owner.activity).startActivityForResult(intent, 1122);
                }
            } else {
                String errCode = responseBody.getString("err_code");
                if (ErrorCodeHelper.isCode607(errCode)) {
                    // True here, against false in CardBindingConfirmListener, where the local card
                    // count reached the limit.
                    NewDashboardActivity.setCardLimitState(this.owner.activity, true);
                } else if (ErrorCodeHelper.isCode609(errCode)) {
                    NewDashboardActivity.handleCode609(this.owner.activity);
                } else {
                    NewDashboardActivity.handleErrorResponse(this.owner.activity, errCode, responseBody);
                }
            }
        } catch (Exception e) {
            // Parse failures, including a missing result or err_code key, are reported without
            // showing the user a message.
            this.owner.activity.hideLoading();
            AppUtil.reportException(e);
            return;
        }
    }
}
