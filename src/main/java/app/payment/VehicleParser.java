/*
 * Parses the vehicle-list response on a worker thread started by VehicleResponseListener. On
 * success, each vehicle_list entry becomes a VehicleRow and also triggers a link-list request
 * through the service's fetchVehicleLinks. The rows are then saved to VehicleRowStore and a local
 * vehicle-update broadcast is sent. A non-success result is reported as an exception.
 */
package app.payment;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.VehicleRow;

final class VehicleParser implements Runnable {
    private VehicleResponseListener parent;
    private JSONObject responseJson;

    VehicleParser(VehicleResponseListener parent, JSONObject json) {
        this.parent = parent;
        this.responseJson = json;
    }

    @Override
    public void run() {
        try {
            JSONObject jo = new JSONObject(this.responseJson.getString("response"));
            // A non-success result ends in the catch, with the indented response as the exception
            // message.
            if (!"success".equals(jo.getString("result"))) {
                throw new JSONException(jo.toString(4));
            }
            if ("success".equals(jo.getString("result"))) {
                JSONArray a = jo.getJSONArray("vehicle_list");
                ArrayList<VehicleRow> vehicles = new ArrayList<>();
                for (int i = 0; i < a.length(); i++) {
                    JSONObject o = a.getJSONObject(i);
                    VehicleRow row = new VehicleRow();
                    row.setVehicleNo(o.getString("vehicle_no"));
                    row.setVehicleType(o.getString("vehicle_type"));
                    vehicles.add(row);
                    // Requests are queued while the loop runs, so if a later entry lacks a key,
                    // the earlier vehicles' link requests are already sent but no VehicleRow is
                    // saved.
                    parent.service.fetchVehicleLinks(o.getString("vehicle_no"), o.getString("vehicle_type"));
                }
                VehicleRowStore.getInstance().saveAll(vehicles);
            }
            if ("success".equals(jo.getString("result"))) {
                Intent intent = new Intent();
                intent.setAction("tw.com.quavazo.android.pi.services.action.BCAST_VEHICLE_UPDATE");
                LocalBroadcastManager.getInstance(parent.service).sendBroadcast(intent);
            }

        } catch (Exception e) {
            AppUtil.reportException(e);
        }
    }
}
