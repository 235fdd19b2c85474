/*
 * Background work service that queues the parking-fee API requests for vehicles and their
 * bindings. Static start methods wrap an action in an Intent (for status updates, together with
 * the vehicle number and type) and enqueue it. onHandleWork matches the action and builds an
 * ApiRequest2 whose success listener parses the reply on its own thread and whose error listener
 * reports failures. fetchVehicleLinks is shared by the status action and by VehicleParser, which
 * calls it for each listed vehicle. onHandleWork returns as soon as a request is queued, and the
 * listeners handle the replies later.
 */
package app.payment;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public class VehicleStatusService extends JobIntentService {
    /**
     * These action names only select a branch in onHandleWork; the broadcast actions sent by the
     * parsers are different strings.
     */
    private static final String ACTION_VEHICLE_UPDATE = "tw.com.quavazo.android.pi.VehicleStatusService.action.VEHICLE_UPDATE";
    private static final String ACTION_VEHICLE_STATUS_UPDATE = "tw.com.quavazo.android.pi.VehicleStatusService.action.VEHICLE_STATUS_UPDATE";
    private final static String ACTION_VEHICLE_SOURCE_UPDATE = "tw.com.quavazo.android.pi.VehicleStatusService.action.VEHICLE_SOURCE_UPDATE";
    private static final String ACTION_STREET_VEHICLE_STATUS_UPDATE = "tw.com.quavazo.android.pi.VehicleStatusService.action.STREET_VEHICLE_STATUS_UPDATE";

    public static void startVehicleUpdate(Context context) {
        Intent intent = new Intent(context, VehicleStatusService.class);
        intent.setAction(ACTION_VEHICLE_UPDATE);
        // Every enqueue uses job ID 1009, because JobIntentService needs one ID per service class.
        VehicleStatusService.enqueueWork(context, VehicleStatusService.class, 1009, intent);
    }

    public static void startVehicleStatusUpdate(Context context, String vehicleNo, String vehicleType) {
        Intent intent = new Intent(context, VehicleStatusService.class);
        // onHandleWork reads these extras back by name, so the keys must match there.
        intent.putExtra("vehicle_no", vehicleNo);
        intent.putExtra("vehicle_type", vehicleType);
        intent.setAction(ACTION_VEHICLE_STATUS_UPDATE);
        VehicleStatusService.enqueueWork(context, VehicleStatusService.class, 1009, intent);
    }

    public static void startStreetVehicleUpdate(Context context) {
        Intent intent = new Intent(context, VehicleStatusService.class);
        intent.setAction(ACTION_STREET_VEHICLE_STATUS_UPDATE);
        VehicleStatusService.enqueueWork(context, VehicleStatusService.class, 1009, intent);
    }

    /**
     * An action that matches none of the four constants is ignored.
     */
    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        final String action = intent.getAction();
        if (ACTION_VEHICLE_UPDATE.equals(action)) {
            try {
                JSONObject jo = new JSONObject();
                jo.put("fake_input", "");
                ApiRequest2 req = new ApiRequest2(
                        AppUtil.getApiUrl("/api/enterprise/parkingfeetw/vehicle/list"),
                        jo,
                        new VehicleResponseListener(this),
                        new VehicleErrorListener(this)
                );
                AppUtil.getInstance().addToRequestQueue(req, false);
            } catch (Exception e) {
                AppUtil.reportException(e);
            }
            return;
        }

        if (ACTION_VEHICLE_STATUS_UPDATE.equals(action)) {
            // A missing extra yields null, and JSONObject.put with a null value leaves that key
            // out of the request body.
            final String vehicleNo = intent.getStringExtra("vehicle_no");
            final String vehicleType = intent.getStringExtra("vehicle_type");
            fetchVehicleLinks(vehicleNo, vehicleType);
            return;
        }

        // Requests the government source list; GovListParser saves it and broadcasts the source
        // update.
        if (ACTION_VEHICLE_SOURCE_UPDATE.equals(action)) {
            try {
                JSONObject jo = new JSONObject();
                jo.put("fake_input", "");
                ApiRequest2 req = new ApiRequest2(
                        AppUtil.getApiUrl("/api/enterprise/parkingfeetw/data/get-gov-list"),
                        jo,
                        new GovListResponseListener(this),
                        new SourceErrorListener(this));
                AppUtil.getInstance().addToRequestQueue(req, false);
            } catch (Exception e) {
                AppUtil.reportException(e);
            }
            return;
        }

        // Requests the street-vehicle bind status; StreetVehicleParser replaces the stored street
        // vehicles with the result.
        if (ACTION_STREET_VEHICLE_STATUS_UPDATE.equals(action)) {
            try {
                JSONObject jo = new JSONObject();
                jo.put("fake_input", "1");
                ApiRequest2 req = new ApiRequest2(
                        AppUtil.getApiUrl("/api/payqrcode/gov/tpe/smartpay/roadout/bind_status"),
                        jo,
                        new StreetVehicleResponseListener(this),
                        new StreetVehicleErrorListener(this));
                AppUtil.getInstance().addToRequestQueue(req, false);
            } catch (Exception e) {
                AppUtil.reportException(e);
            }
            return;
        }
    }

    /**
     * Builds a link-list request for one vehicle. The listener keeps vehicleNo and vehicleType so
     * the reply updates that vehicle's bindings. It runs on whichever thread calls it, here the
     * service worker or a VehicleParser thread.
     */
    final void fetchVehicleLinks(final String vehicleNo, final String vehicleType) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("vehicle_no", vehicleNo);
            jo.put("vehicle_type", vehicleType);
            ApiRequest2 req = new ApiRequest2(
                    AppUtil.getApiUrl("/api/enterprise/parkingfeetw/vehicle/link/list"),
                    jo,
                    new VehicleLinkResponseListener(this, vehicleNo, vehicleType),
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            AppUtil.reportException(error);
                        }
                    }
            );
            AppUtil.getInstance().addToRequestQueue(req, false);
        } catch (Exception e) {
            AppUtil.reportException(e);
        }
    }
}
