package app.payment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Network errors are only reported. No message appears and no screen opens.
 *
 * Built for CreditCardListActivity: network or HTTP failure: the error is reported and progress
 * hidden, with no dialog shown.
 */
final class BindingErrorListener implements Response.ErrorListener {
    private ParkingFeeInfoActivity activity;
    private CreditCardListActivity cardListActivity;

    BindingErrorListener(ParkingFeeInfoActivity parkingFeeActivity) {
        this.activity = parkingFeeActivity;
    }

    BindingErrorListener(CreditCardListActivity cardListActivity) {
        this.cardListActivity = cardListActivity;
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        AppUtil.reportException(volleyError);
        if (cardListActivity != null) {
            cardListActivity.hideProgress();
        }
    }
}
