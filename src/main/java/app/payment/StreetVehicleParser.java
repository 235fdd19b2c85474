/*
 * Parses the street-vehicle bind-status response on a worker thread started by
 * StreetVehicleResponseListener. A non-success result is reported as an exception. On success,
 * every stored street vehicle is deleted, each item entry becomes a StreetVehicleRow with a fixed
 * type name, the rows are saved, and a local broadcast is sent on the listener's service.
 */
package app.payment;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.StreetVehicleRow;

final class StreetVehicleParser implements Runnable {
    private StreetVehicleResponseListener parent;
    private JSONObject responseJson;

    StreetVehicleParser(StreetVehicleResponseListener parent, JSONObject json) {
        this.parent = parent;
        this.responseJson = json;
    }

    @Override
    public void run() {
        try {
            JSONObject jo = new JSONObject(this.responseJson.getString("response"));
            if (!"success".equals(jo.getString("result"))) {
                throw new JSONException(jo.toString(4));
            }
            if ("success".equals(jo.getString("result"))) {
                // Clearing comes before reading, so a missing item array or car field leaves the
                // store empty and skips both the save and the broadcast.
                StreetVehicleStore.getInstance().deleteAll();
                JSONArray a = jo.getJSONArray("item");
                ArrayList<StreetVehicleRow> items = new ArrayList<>();
                for (int i = 0; i < a.length(); i++) {
                    JSONObject o = a.getJSONObject(i);
                    StreetVehicleRow row = new StreetVehicleRow();
                    row.setCarNo(o.getString("car_no"));
                    row.setCarType(o.getString("car_type"));
                    // Every row gets this same fixed type name rather than one taken from the
                    // response.
                    row.setType_name("台北市路外停車費");
                    items.add(row);
                }
                StreetVehicleStore.getInstance().saveAll(items);
            }
            if ("success".equals(jo.getString("result"))) {
                Intent intent = new Intent();
                intent.setAction("tw.com.quavazo.android.pi.services.action.BCAST_STREET_VEHICLE_UPDATE");
                LocalBroadcastManager.getInstance(parent.service).sendBroadcast(intent);
            }

        } catch (Exception e) {
            AppUtil.reportException(e);
        }
    }
}
