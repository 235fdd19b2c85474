/*
 * Volley success listener for the street-vehicle request: it casts the response to JSONObject and
 * hands it to StreetVehicleParser on a new thread, which reads service from here.
 */
package app.payment;

import com.android.volley.Response;

import org.json.JSONObject;

final class StreetVehicleResponseListener implements Response.Listener {
    final VehicleStatusService service;

    StreetVehicleResponseListener(VehicleStatusService service) {
        this.service = service;
    }

    @Override
    public void onResponse(Object response) {
        JSONObject responseObj = (JSONObject) response;
        final Thread thread = new Thread(new StreetVehicleParser(this, responseObj));
        thread.start();
    }
}
