/*
 * Replaces the stored bindings of one vehicle with the links in a server response. It runs on the
 * thread started by VehicleLinkResponseListener and reads that listener's vehicleNo, vehicleType
 * and service. On success it first deletes the vehicle's old bindings in one transaction, then
 * builds ordered VehicleBindingStatusRow objects and saves them in a second transaction, and
 * finally sends a local status-update broadcast.
 */
package app.payment;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.j256.ormlite.misc.TransactionManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.VehicleBindingStatusRow;
import app.ErrorCodeHelper;

final class LinkResponseRunnable implements Runnable {
    private VehicleLinkResponseListener parent;
    private JSONObject responseJson;

    LinkResponseRunnable(VehicleLinkResponseListener parent, JSONObject json) {
        this.parent = parent;
        this.responseJson = json;
    }

    @Override
    public void run() {
        try {
            JSONObject jo = new JSONObject(this.responseJson.getString("response"));
            // Any other result does nothing here: no database change, no broadcast, no report.
            if ("success".equals(jo.getString("result"))) {
                if (jo.has("vehicle")) {
                    final ArrayList<VehicleBindingStatusRow> links = new ArrayList<>();
                    VehicleBindingRepository bindingRepository = VehicleBindingRepository.getInstance();
                    PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
                    // The shared TransactionManager is created on first use and kept on the
                    // PiDatabaseHelper singleton.
                    if (helper.transactionManager == null) {
                        helper.transactionManager = new TransactionManager(helper.getConnectionSource());
                    }
                    // Deleting runs before the links are read, so a vehicle object with no link
                    // array leaves the vehicle with no bindings.
                    helper.transactionManager.callInTransaction(
                            bindingRepository.new DeleteBindingsTask(parent.vehicleNo, parent.vehicleType));
                    JSONObject lvo = new JSONObject(jo.getString("vehicle"));
                    if (lvo.has("link")) {
                        JSONArray a = lvo.getJSONArray("link");
                        for (int i = 0; i < a.length(); i++) {
                            JSONObject o = a.getJSONObject(i);
                            VehicleBindingStatusRow row = new VehicleBindingStatusRow(parent.service, o);
                            // Order is 1-based and follows array order: the third link gets 3.
                            row.setOrder(i + 1);
                            links.add(row);
                        }
                        VehicleBindingRepository saveRepository = VehicleBindingRepository.getInstance();
                        PiDatabaseHelper saveHelper = PiDatabaseHelper.getInstance();
                        if (saveHelper.transactionManager == null) {
                            saveHelper.transactionManager = new TransactionManager(saveHelper.getConnectionSource());
                        }
                        saveHelper.transactionManager.callInTransaction(saveRepository.new SaveBindingsTask(links));
                    }
                } else {
                    // When the success response carries no vehicle object, the message for its
                    // err_code is shown in a dialog; the broadcast below is still sent.
                    ConfirmDialog dialog = new ConfirmDialog(parent.service.getApplicationContext(), ErrorCodeHelper.getInstance()
                            .withErrorMessage(jo)
                            .getErrorMessage(jo.getString("err_code"))
                    );
                    dialog.show();
                }
                Intent intent = new Intent();
                intent.setAction("tw.com.quavazo.android.pi.services.action.BCAST_VEHICLE_STATUS_UPDATE");
                LocalBroadcastManager.getInstance(parent.service).sendBroadcast(intent);
            }
        } catch (Exception e) {
            AppUtil.reportException(e);
        }
    }
}
