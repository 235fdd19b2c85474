/*
 * Handles the server reply to the vehicle-add request sent from AddVehicleActivity. The reply's
 * response field is a JSON string that is parsed again. On success it saves the submitted plate
 * locally; if the reply also lists per-city binding links, it stores each one in a single database
 * transaction and sums them up in a dialog. On failure it maps the error code to a message and
 * shows it. It reads the activity's vehicleNo and vehicleType fields, so both must be set before
 * the request is sent.
 */
package app.payment;

import com.android.volley.Response;
import com.j256.ormlite.misc.TransactionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.ParkingFeeBindingStatus;
import tw.com.quavazo.android.pi.rows.VehicleBindingStatusRow;
import tw.com.quavazo.android.pi.rows.VehicleRow;
import app.ErrorCodeHelper;

final class BindingResultListener implements Response.Listener<JSONObject> {
    final AddVehicleActivity activity;

    BindingResultListener(AddVehicleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            JSONObject resp = new JSONObject(response.getString("response"));
            if ("success".equals(resp.getString("result"))) {
                {
                    VehicleRow row = new VehicleRow();
                    // The plate is upper-cased before saving, and this save happens even when the
                    // reply has no link list.
                    row.setVehicleNo(activity.vehicleNo.toUpperCase());
                    row.setVehicleType(activity.vehicleType);
                    VehicleRowStore.getInstance().save(row);
                }
                {
                    // A reply without vehicle, or without vehicle.link, stops here after the plate
                    // save and shows no dialog.
                    if (!resp.has("vehicle")) {
                        return;
                    }
                    JSONObject vehicles = new JSONObject(resp.getString("vehicle"));
                    if (!vehicles.has("link")) {
                        return;
                    }
                    JSONArray entries = vehicles.getJSONArray("link");
                    List<String> descs = new ArrayList<>();
                    List<VehicleBindingStatusRow> statusRows = new ArrayList<>();
                    // Holds the same row objects as statusRows: this list goes to the save task,
                    // the other is sorted for display.
                    ArrayList<VehicleBindingStatusRow> movables = new ArrayList<>();
                    for (int i = 0; i < entries.length(); i += 1) {
                        JSONObject row = entries.getJSONObject(i);
                        VehicleBindingStatusRow statusRow = new VehicleBindingStatusRow(activity, row);
                        // Orders are 1-based list positions, so two links give lines numbered 1
                        // and 2.
                        statusRow.setOrder(i + 1);
                        movables.add(statusRow);
                        statusRows.add(statusRow);
                    }
                    VehicleBindingRepository repository = VehicleBindingRepository.getInstance();
                    PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
                    // The transaction manager is created once and kept on the helper for later
                    // calls.
                    if (helper.transactionManager == null) {
                        helper.transactionManager = new TransactionManager(helper.getConnectionSource());
                    }
                    // All link rows are saved in one transaction. An exception here skips the
                    // dialog and is reported in the catch below.
                    helper.transactionManager.callInTransaction(repository.new SaveBindingsTask(movables));
                    // Sorted by the rows' natural ordering before the text is built.
                    Collections.sort(statusRows);
                    for (VehicleBindingStatusRow statusRow : statusRows) {
                        descs.add(statusRow.getOrder() + ". " + statusRow.getGovSourceChineseName() + ": " +
                                ParkingFeeBindingStatus.getString(statusRow, activity));
                    }
                    StringBuilder builder = new StringBuilder();
                    for (String desc : descs) {
                        // Lines are joined with newlines and no trailing one, for example "1. A:
                        // s1\n2. B: s2".
                        if (builder.length() > 0) {
                            builder.append("\n");
                        }
                        builder.append(desc);
                    }
                    String statusDesc = builder.toString();

                    MessageDialog3 dialog = new MessageDialog3(activity, statusDesc, "各縣市約定結果");
                    dialog.confirmButton.setText("確定");
                    dialog.listener = new ConfirmListener(this);
                    dialog.show();
                }

            } else {
                // The err_code is looked up through ErrorCodeHelper, primed with this reply, to
                // get the message shown.
                String err_code = resp.getString("err_code");
                ConfirmDialog dialog = new ConfirmDialog(activity,
                        ErrorCodeHelper.getInstance().withErrorMessage(resp).getErrorMessage(err_code));
                dialog.show();
            }

        } catch (Exception ex) {
            AppUtil.reportException(ex);
        }
    }
}
