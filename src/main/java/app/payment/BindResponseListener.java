/*
 * Handles the JSON reply to a bind request for one of three callers, chosen by the constructor
 * that built the listener. The reply body is a JSON string stored under "response", which is
 * parsed a second time, and its "result" or "err_code" decides which dialog appears. On the
 * vehicle path, a successful reply becomes a VehicleBindingStatusRow that is saved in one database
 * transaction. The adapter's callback is then asked to refresh before a status dialog is shown.
 */
package app.payment;

import com.android.volley.Response;

import com.j256.ormlite.misc.TransactionManager;

import java.util.ArrayList;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.ParkingFeeBindingStatus;
import tw.com.quavazo.android.pi.rows.VehicleBindingStatusRow;
import app.ErrorCodeHelper;

/**
 * Handles the bind response: a success dialog, an error-code message, or a generic error.
 *
 * Built for WaterBillActivity, the response body is ignored; a completed bind only refreshes user
 * data. Built for VehicleBindingAdapter: same reply handling as for unbind, plus its own path for
 * error 18007.
 */
final class BindResponseListener implements Response.Listener<JSONObject> {
    /**
     * Each constructor sets exactly one of these three fields, and the other two stay null.
     */
    private WaterMeterBindActivity activity;
    private WaterBillActivity waterBillActivity;
    private VehicleBindingAdapter outer;

    BindResponseListener(WaterMeterBindActivity waterMeterBindActivity) {
        this.activity = waterMeterBindActivity;
    }

    BindResponseListener(WaterBillActivity activity) {
        this.waterBillActivity = activity;
    }

    BindResponseListener(VehicleBindingAdapter paramVehicleBindingAdapter) {
      this.outer = paramVehicleBindingAdapter;
    }

    @Override
    public final void onResponse(JSONObject jsonObject) {
        // The fields are tested in this order, so the water bill and vehicle callers are routed
        // away before the meter-bind activity is used.
        if (waterBillActivity != null) {
            AppUtil.syncUserData();
            return;
        }
        if (outer != null) {
            onVehicleResponse(jsonObject);
            return;
        }
        // onFinish runs before parsing, so it happens whatever the reply holds.
        this.activity.onFinish();
        try {
            JSONObject jSONObject = new JSONObject(jsonObject.getString("response"));
            if ("success".equals(jSONObject.getString("result"))) {
                ConfirmDialog confirmDialog = new ConfirmDialog(this.activity, "約定成功");
                confirmDialog.confirmListener = new BindSuccessCallback(this.activity);
                confirmDialog.show();
                return;
            }

            // On failure, ErrorCodeHelper is given the whole reply and then asked for the text
            // that belongs to err_code.
            if ("failure".equals(jSONObject.getString("result"))) {
                String errorCode = jSONObject.getString("err_code");
                ConfirmDialog confirmDialog = new ConfirmDialog(this.activity,
                        ErrorCodeHelper.getInstance().withErrorMessage(jSONObject).getErrorMessage(errorCode));
                confirmDialog.show();
                return;
            }

            // Any other result value ends here; a missing "response" or "result" key throws and is
            // reported in the catch below.
            ConfirmDialog confirmDialog = new ConfirmDialog(this.activity, R.string.ui_msg_happen_exception);
            confirmDialog.show();

        } catch (Exception e) {
            ConfirmDialog confirmDialog = new ConfirmDialog(this.activity, R.string.ui_msg_happen_exception);
            confirmDialog.show();
            AppUtil.reportException(e);
        }
    }

  private void onVehicleResponse(JSONObject paramJSONObject) {
    try {
      JSONObject localJSONObject1 = new JSONObject(paramJSONObject.getString("response"));
      if ("success".equals(localJSONObject1.getString("result"))) {
        // A success without a "vehicle" entry, or a vehicle without a "link", ends quietly with no
        // refresh and no dialog.
        if (!localJSONObject1.has("vehicle"))
          return;
        JSONObject localJSONObject2 = new JSONObject(localJSONObject1.getString("vehicle"));
        if (!localJSONObject2.has("link"))
          return;
        // The new row keeps the order value of the row the adapter is working on.
        int i = this.outer.currentRow.getOrder();
        JSONObject localJSONObject3 = localJSONObject2.getJSONObject("link");
        VehicleBindingStatusRow localVehicleBindingStatusRow = new VehicleBindingStatusRow(this.outer.context, localJSONObject3);
        localVehicleBindingStatusRow.setOrder(i);
        VehicleBindingRepository localVehicleBindingRepository = VehicleBindingRepository.getInstance();
        ArrayList<VehicleBindingStatusRow> localArrayList = new ArrayList<VehicleBindingStatusRow>();
        localArrayList.add(localVehicleBindingStatusRow);
        PiDatabaseHelper localPiDatabaseHelper = PiDatabaseHelper.getInstance();
        // The transaction manager is created on first use and kept on the shared database helper
        // for later calls.
        if (localPiDatabaseHelper.transactionManager == null)
          localPiDatabaseHelper.transactionManager = new TransactionManager(localPiDatabaseHelper.getConnectionSource());
        // SaveBindingsTask is an inner class of the repository, so it is built from the repository
        // instance. callInTransaction runs it as a single database transaction.
        localPiDatabaseHelper.transactionManager.callInTransaction(localVehicleBindingRepository.new SaveBindingsTask(localArrayList));
        if (this.outer.callback != null)
          this.outer.callback.refresh();
        String str = ParkingFeeBindingStatus.getString(localVehicleBindingStatusRow, this.outer.context);
        MessageDialog3 localMessageDialog3 = new MessageDialog3(this.outer.context, str);
        localMessageDialog3.confirmButton.setText("\u78ba\u5b9a");
        localMessageDialog3.listener = new BindDialogListener(this);
        localMessageDialog3.show();
        return;
      }
      // The message for error 18007 is used as a format string, and its placeholder is filled with
      // the current row's government source name.
      if ("18007".equals(localJSONObject1.getString("err_code"))) {
        if (this.outer.callback != null)
          this.outer.callback.refresh();
        String str = String.format(ErrorCodeHelper.getInstance().withErrorMessage(localJSONObject1).getErrorMessage(localJSONObject1.getString("err_code")), new Object[] { this.outer.currentRow.getGovSourceChineseName() });
        new ConfirmDialog(this.outer.context, str).show();
        return;
      }
      // Every other failure also refreshes before it shows the message for its err_code.
      if (this.outer.callback != null)
        this.outer.callback.refresh();
      new ConfirmDialog(this.outer.context, ErrorCodeHelper.getInstance().withErrorMessage(localJSONObject1).getErrorMessage(localJSONObject1.getString("err_code"))).show();
      return;
    } catch (Exception localException) {
      // Exceptions on the vehicle path are only reported, and no dialog is shown.
      AppUtil.reportException(localException);
    }
  }
}
