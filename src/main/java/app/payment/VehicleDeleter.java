package app.payment;

import org.json.JSONObject;

/**
 * Confirm handler for deleting a vehicle; it reads the current vehicle, the listeners and the
 * unbind button from the vehicle settings screen.
 */
final class VehicleDeleter implements ConfirmDialog.ConfirmListener {
    private VehicleSettingActivity vehicleScreen;

    VehicleDeleter(VehicleSettingActivity vehicleScreen) {
        this.vehicleScreen = vehicleScreen;
    }

    @Override
    public final void onConfirm() {
        try {
            JSONObject jsonObject = new JSONObject();
            // With no vehicle, the delete request is still queued, with an empty JSON body.
            if (this.vehicleScreen.vehicleRow != null) {
                jsonObject.put("vehicle_no", this.vehicleScreen.vehicleRow.getVehicleNo());
                jsonObject.put("vehicle_type", this.vehicleScreen.vehicleRow.getVehicleType());
            }
            AppUtil.getInstance().addToRequestQueue(new ApiRequest2(AppUtil.getApiUrl("/api/enterprise/parkingfeetw/vehicle/delete"), jsonObject, this.vehicleScreen.onLinkResponse, this.vehicleScreen.errorListener, this.vehicleScreen.unbindButton, this.vehicleScreen), false);
        } catch (Exception e) {
            AppUtil.reportException(e);
        }
    }
}
