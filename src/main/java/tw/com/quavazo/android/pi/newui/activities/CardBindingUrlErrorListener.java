/*
 * Handles a transport-level failure of the binding-URL request by hiding the loading indicator
 * that CardBindingConfirmListener showed and reporting the error.
 */
package tw.com.quavazo.android.pi.newui.activities;

import com.android.volley.VolleyError;

import app.payment.AppUtil;

final class CardBindingUrlErrorListener implements com.android.volley.Response.ErrorListener {
    private CardBindingConfirmListener owner;

    CardBindingUrlErrorListener(CardBindingConfirmListener owner) {
        this.owner = owner;
    }

    public final void onErrorResponse(VolleyError error) {
        this.owner.activity.hideLoading();
        AppUtil.reportException(error);
    }
}
