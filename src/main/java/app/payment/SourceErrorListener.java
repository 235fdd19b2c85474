/*
 * Volley error listener for the government-source request that only passes the error to
 * AppUtil.reportException; the stored service is not read.
 */
package app.payment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class SourceErrorListener implements Response.ErrorListener {
    private VehicleStatusService service;

    SourceErrorListener(VehicleStatusService service) {
        this.service = service;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        AppUtil.reportException(error);
    }
}
