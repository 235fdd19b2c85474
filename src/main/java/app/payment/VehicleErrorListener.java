/*
 * Volley error listener for the vehicle-list request; it only passes the error to
 * AppUtil.reportException and leaves its service field unread.
 */
package app.payment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class VehicleErrorListener implements Response.ErrorListener {
    private VehicleStatusService service;

    VehicleErrorListener(VehicleStatusService service) {
        this.service = service;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        AppUtil.reportException(error);
    }
}
