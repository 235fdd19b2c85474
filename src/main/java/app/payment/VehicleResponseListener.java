package app.payment;

import com.android.volley.Response;

import org.json.JSONObject;

final class VehicleResponseListener implements Response.Listener {
    final VehicleStatusService service;

    VehicleResponseListener(VehicleStatusService service) {
        this.service = service;
    }

    @Override
    public void onResponse(Object response) {
        JSONObject responseObj = (JSONObject) response;
        // Parsing, saving and link requests run on a new thread.
        final Thread thread = new Thread(new VehicleParser(this, responseObj));
        thread.start();
    }
}
