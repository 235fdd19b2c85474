/*
 * Turns a successful unbind reply into saved data and a dialog, and a failed one into an error
 * dialog. The constructor used decides the path: with a StreetVehicleAdapter the street path runs,
 * otherwise the VehicleBindingAdapter path. That path reads the adapter's currentRow, saves the
 * returned binding in a database transaction and asks the adapter's callback to refresh the list.
 * Any exception is reported and ends the handling.
 */
package app.payment;

import android.view.View;

import com.android.volley.Response;
import com.j256.ormlite.misc.TransactionManager;

import java.util.ArrayList;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.ParkingFeeBindingStatus;
import tw.com.quavazo.android.pi.rows.VehicleBindingStatusRow;
import app.ErrorCodeHelper;

/**
 * Handles the unbind reply. "response" and "vehicle" arrive as JSON text, so each is parsed a
 * second time.
 *
 * Built for StreetVehicleAdapter, it handles that list's unbind reply instead: the row is deleted
 * and a dialog confirms it, or the failure is passed to the adapter's callback.
 */
final class UnbindResponseListener implements Response.Listener<JSONObject> {
  private VehicleBindingAdapter outer;
    /**
     * Non-null only when the StreetVehicleAdapter constructor built this listener; onResponse
     * branches on it.
     */
    final  StreetVehicleAdapter adapter;

  UnbindResponseListener(VehicleBindingAdapter paramVehicleBindingAdapter) {
    this.outer = paramVehicleBindingAdapter;
    this.adapter = null;
  }

    UnbindResponseListener(final StreetVehicleAdapter adapter) {
        this.adapter = adapter;
    }

  @Override
  public final void onResponse(JSONObject paramJSONObject) {
    if (adapter != null) {
      onStreetResponse(paramJSONObject);
      return;
    }
    try {
      JSONObject localJSONObject1 = new JSONObject(paramJSONObject.getString("response"));
      if ("success".equals(localJSONObject1.getString("result"))) {
        // A success without a vehicle or link object ends here, with nothing saved, refreshed or
        // shown.
        if (!localJSONObject1.has("vehicle"))
          return;
        JSONObject localJSONObject2 = new JSONObject(localJSONObject1.getString("vehicle"));
        if (!localJSONObject2.has("link"))
          return;
        // The new row takes the order of the row that ConfirmDialogListener stored as currentRow,
        // so it keeps its place in the list.
        int i = this.outer.currentRow.getOrder();
        JSONObject localJSONObject3 = localJSONObject2.getJSONObject("link");
        VehicleBindingStatusRow localVehicleBindingStatusRow = new VehicleBindingStatusRow(this.outer.context, localJSONObject3);
        localVehicleBindingStatusRow.setOrder(i);
        VehicleBindingRepository localVehicleBindingRepository = VehicleBindingRepository.getInstance();
        ArrayList<VehicleBindingStatusRow> localArrayList = new ArrayList<VehicleBindingStatusRow>();
        localArrayList.add(localVehicleBindingStatusRow);
        PiDatabaseHelper localPiDatabaseHelper = PiDatabaseHelper.getInstance();
        // The transaction manager is created once on the shared helper and reused.
        if (localPiDatabaseHelper.transactionManager == null)
          localPiDatabaseHelper.transactionManager = new TransactionManager(localPiDatabaseHelper.getConnectionSource());
        // The repository's SaveBindingsTask saves the one-row list inside a transaction before the
        // refresh is asked for.
        localPiDatabaseHelper.transactionManager.callInTransaction(localVehicleBindingRepository.new SaveBindingsTask(localArrayList));
        if (this.outer.callback != null)
          this.outer.callback.refresh();
        // The dialog text comes from the saved row's new status.
        String str = ParkingFeeBindingStatus.getString(localVehicleBindingStatusRow, this.outer.context);
        MessageDialog3 localMessageDialog3 = new MessageDialog3(this.outer.context, str);
        localMessageDialog3.confirmButton.setText("\u78ba\u5b9a");
        localMessageDialog3.listener = new UnbindDialogListener(this);
        localMessageDialog3.show();
        return;
      }
      // On a non-success result the list is still refreshed, then the message for err_code is
      // looked up, after the helper has been given the whole reply object.
      if (this.outer.callback != null)
        this.outer.callback.refresh();
      new ConfirmDialog(this.outer.context, ErrorCodeHelper.getInstance().withErrorMessage(localJSONObject1).getErrorMessage(localJSONObject1.getString("err_code"))).show();
      return;
    } catch (Exception localException) {
      AppUtil.reportException(localException);
    }
  }

    private void onStreetResponse(final Object response) {
        JSONObject result = (JSONObject) response;
        try {
            // The street reply nests its result the same way, as JSON text under response.
            JSONObject json = new JSONObject(result.getString("response"));
            if ("success".equals(json.getString("result"))) {
                StreetVehicleStore.getInstance();
                // Deletes the adapter's selected row from the local store before the success
                // dialog is shown.
                StreetVehicleStore.deleteRow(adapter.selectedRow);

                MessageDialog msg = new MessageDialog(adapter.context, "北市公有停\u2f9e場\u2f83動扣繳約定解除。", "解除約定成功");
                msg.confirmButton.setText("確定");
                // The cancel button and content layout are hidden, leaving a single confirm
                // button.
                msg.cancelButton.setVisibility(View.GONE);      // View.GONE => 0x00000008
                msg.contentLayout.setVisibility(View.GONE);     // View.GONE => 0x00000008
                msg.listener = new UnbindSuccessListener(this);
                msg.show();
            } else {
                // On failure the adapter's callback is told first, then the server's err_message
                // is shown as it is.
                adapter.callback.onUnbindFailed();
                ConfirmDialog builder = new ConfirmDialog(adapter.context, json.getString("err_message"));
                builder.show();
            }
        }
        catch (Exception e) {
            AppUtil.reportException(e);
        }
    }
}
