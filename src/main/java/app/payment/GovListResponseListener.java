/*
 * Volley success listener for the government-source request: it casts the response to JSONObject
 * and starts a new thread running GovListParser, which reads service from this object.
 */
package app.payment;

import com.android.volley.Response;

import org.json.JSONObject;

final class GovListResponseListener implements Response.Listener {
    final VehicleStatusService service;

    GovListResponseListener(VehicleStatusService service) {
        this.service = service;
    }

    @Override
    public void onResponse(Object response) {
        JSONObject responseObj = (JSONObject) response;
        final Thread thread = new Thread(new GovListParser(this, responseObj));
        thread.start();
    }
}
