package app.payment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Network or HTTP failure: the error is reported and progress hidden, with no dialog shown.
 */
final class BindingErrorListener implements Response.ErrorListener {
    private CreditCardListActivity activity;

    BindingErrorListener(CreditCardListActivity cardListActivity) {
        this.activity = cardListActivity;
    }
    @Override
    public final void onErrorResponse(VolleyError error) {
        AppUtil.reportException(error);
        activity.hideProgress();
    }
}
