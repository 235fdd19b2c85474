package app.payment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Network errors are only reported. No message appears and no screen opens.
 */
final class BindingErrorListener implements Response.ErrorListener {
    private ParkingFeeInfoActivity activity;
    BindingErrorListener(ParkingFeeInfoActivity parkingFeeActivity) {
        this.activity = parkingFeeActivity;
    }
    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        AppUtil.reportException(volleyError);
    }
}
