/*
 * Volley success listener for one vehicle's link-list request. It keeps the vehicle number and
 * type the request was made for, because LinkResponseRunnable uses them to delete that vehicle's
 * old bindings. It parses the response on a new thread.
 */
package app.payment;

import com.android.volley.Response;

import org.json.JSONObject;

final class VehicleLinkResponseListener implements Response.Listener {
    final VehicleStatusService service;
    final String vehicleNo;
    final String vehicleType;

    VehicleLinkResponseListener(VehicleStatusService service, final String vehicleNo, final String vehicleType) {
        this.service = service;
        this.vehicleNo = vehicleNo;
        this.vehicleType = vehicleType;
    }

    @Override
    public void onResponse(Object response) {
        JSONObject responseObj = (JSONObject) response;
        final Thread thread = new Thread(new LinkResponseRunnable(this, responseObj));
        thread.start();
    }
}
