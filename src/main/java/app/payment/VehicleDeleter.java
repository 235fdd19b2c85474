package app.payment;

import org.json.JSONObject;

/**
 * Confirm handler for deleting a vehicle; it reads the current vehicle through
 * vehicleScreen.this$0.
 */
final class VehicleDeleter implements ConfirmDialog.ConfirmListener {
    private VehicleScreen vehicleScreen;

    VehicleDeleter(VehicleScreen vehicleScreen) {
        this.vehicleScreen = vehicleScreen;
    }

    @Override
    public final void onConfirm() {
        try {
            JSONObject jsonObject = new JSONObject();
            // With no vehicle, the delete request is still queued, with an empty JSON body.
            if (this.vehicleScreen.this$0.vehicle != null) {
                jsonObject.put("vehicle_no", this.vehicleScreen.this$0.vehicle.getVehicleNo());
                jsonObject.put("vehicle_type", this.vehicleScreen.this$0.vehicle.getVehicleType());
            }
            AppUtil.getInstance().addToRequestQueue(new ApiRequest2(AppUtil.getApiUrl("/api/enterprise/parkingfeetw/vehicle/delete"), jsonObject, this.vehicleScreen.this$0.successListener, this.vehicleScreen.this$0.errorListener, this.vehicleScreen.this$0.failListener, this.vehicleScreen.this$0), false);
        } catch (Exception e) {
            AppUtil.reportException(e);
        }
    }
}
