/*
 * Parses the government-source list response on a worker thread started by
 * GovListResponseListener. A non-success result is turned into an exception and reported. On
 * success, each gov_list entry with a gov_source becomes a ParkingFeeGovRow, the collected rows go
 * to ParkingFeeGovRepository, and a local broadcast on the listener's service tells receivers that
 * the source data changed.
 */
package app.payment;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.ParkingFeeGovRow;

final class GovListParser implements Runnable {
    private GovListResponseListener parent;
    private JSONObject responseJson;

    GovListParser(GovListResponseListener parent, JSONObject json) {
        this.parent = parent;
        this.responseJson = json;
    }

    @Override
    public void run() {
        try {
            JSONObject jo = new JSONObject(this.responseJson.getString("response"));
            if (!"success".equals(jo.getString("result"))) {
                // The pretty-printed response (indent 4) becomes the exception message, which the
                // catch below reports.
                throw new JSONException(jo.toString(4));
            }
            if ("success".equals(jo.getString("result"))) {
                if (jo.has("gov_list")) {
                    JSONArray a = jo.getJSONArray("gov_list");
                    ArrayList<ParkingFeeGovRow> rows = new ArrayList<>();
                    for (int i = 0; i < a.length(); i++) {
                        JSONObject o = a.getJSONObject(i);
                        ParkingFeeGovRow row = new ParkingFeeGovRow();
                        // Entries without gov_source are skipped; an entry that has it but lacks
                        // any other key throws, which abandons the whole list before saveRows.
                        if (o.has("gov_source")) {
                            row.setSource(o.getString("gov_source"));
                            row.setType(o.getString("gov_exchange_way"));
                            row.setBillName(o.getString("gov_bill_name"));
                            row.setChineseName(o.getString("gov_name"));
                            row.setUserId(o.getString("user_id"));
                            row.setVehicleQueryFunction(o.getString("vehicle_query_function"));

                            rows.add(row);
                        }
                    }
                    ParkingFeeGovRepository.getInstance().saveRows(rows);
                }
                // The broadcast goes out even when gov_list is absent and nothing was saved.
                Intent intent = new Intent();
                intent.setAction("tw.com.quavazo.android.pi.services.action.BCAST_VEHICLE_SOURCE_UPDATE");
                LocalBroadcastManager.getInstance(parent.service).sendBroadcast(intent);
            }

        } catch (Exception e) {
            AppUtil.reportException(e);
        }
    }
}
