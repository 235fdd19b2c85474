/*
 * Handles a failed basic-profile request by passing the Volley error to AppUtil.reportException;
 * the screen is left unchanged and no retry is made.
 */
package tw.com.quavazo.android.pi.newui.activities;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.payment.AppUtil;

final class BasicInfoRequestErrorListener implements Response.ErrorListener {
    private NewDashboardActivity activity;

    BasicInfoRequestErrorListener(NewDashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        AppUtil.reportException(error);
    }
}
