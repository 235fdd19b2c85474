/*
 * Volley error listener for the street-vehicle bind-status request; it passes the error to
 * AppUtil.reportException and reads nothing else, its stored service included.
 */
package app.payment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class StreetVehicleErrorListener implements Response.ErrorListener {
    private VehicleStatusService service;

    StreetVehicleErrorListener(VehicleStatusService service) {
        this.service = service;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        AppUtil.reportException(error);
    }
}
