/*
 * Handles the answer to the bind or unbind confirmation dialog. On confirm it posts the row's
 * vehicle number, vehicle type and gov source as JSON to the bind or unbind endpoint, chosen by
 * the switch state captured when the dialog was built. Replies go to the adapter's bind or unbind
 * listener, and errors go to its shared error listener. On cancel it asks the list to refresh and
 * closes the dialog.
 */
package app.payment;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.VehicleBindingStatusRow;

final class ConfirmDialogListener implements MessageDialog.ConfirmListener {
  private boolean checked;
  private MessageDialog dialog;
  private BindCheckListener owner;
  private VehicleBindingStatusRow row;

  ConfirmDialogListener(BindCheckListener paramBindCheckListener, VehicleBindingStatusRow paramVehicleBindingStatusRow, MessageDialog paramMessageDialog, boolean paramBoolean) {
    this.owner = paramBindCheckListener;
    this.row = paramVehicleBindingStatusRow;
    this.dialog = paramMessageDialog;
    this.checked = paramBoolean;
  }

  @Override
  public final void onCancel2() {
    // Refreshing lets the list redraw the switch and texts that BindCheckListener changed before
    // the dialog opened.
    this.owner.adapter.callback.refresh();
    this.dialog.dismiss();
  }

  @Override
  public final void onConfirm() {
    if (this.checked) {
      VehicleBindingAdapter localVehicleBindingAdapter = this.owner.adapter;
      VehicleBindingStatusRow localVehicleBindingStatusRow = this.row;
      try {
        // currentRow is set before the request is queued because the response listener reads it,
        // for example to keep the row's order when it saves the returned binding.
        localVehicleBindingAdapter.currentRow = localVehicleBindingStatusRow;
        JSONObject localJSONObject = new JSONObject();
        localJSONObject.put("vehicle_no", localVehicleBindingStatusRow.getVehicleNo());
        localJSONObject.put("vehicle_type", localVehicleBindingStatusRow.getVehicleType());
        localJSONObject.put("gov_source", localVehicleBindingStatusRow.getGovSource());
        ApiRequest2 localApiRequest2 = new ApiRequest2(AppUtil.getApiUrl("/api/enterprise/parkingfeetw/vehicle/link/bind"), localJSONObject, localVehicleBindingAdapter.bindListener, localVehicleBindingAdapter.errorListener);
        // The request holds the adapter's StatusCallback only through a weak reference, so a
        // pending request does not keep it reachable.
        localApiRequest2.contextRef = new WeakReference<>(localVehicleBindingAdapter.owner);
        AppUtil.getInstance().addToRequestQueue(localApiRequest2, false);
        return;
      } catch (Exception localException2) {
        AppUtil.reportException(localException2);
      }
    } else {
      VehicleBindingAdapter localVehicleBindingAdapter = this.owner.adapter;
      VehicleBindingStatusRow localVehicleBindingStatusRow = this.row;
      try {
        localVehicleBindingAdapter.currentRow = localVehicleBindingStatusRow;
        JSONObject localJSONObject = new JSONObject();
        localJSONObject.put("vehicle_no", localVehicleBindingStatusRow.getVehicleNo());
        localJSONObject.put("vehicle_type", localVehicleBindingStatusRow.getVehicleType());
        localJSONObject.put("gov_source", localVehicleBindingStatusRow.getGovSource());
        // Same body as the bind branch; only the endpoint and the success listener differ.
        ApiRequest2 localApiRequest2 = new ApiRequest2(AppUtil.getApiUrl("/api/enterprise/parkingfeetw/vehicle/link/unbind"), localJSONObject, localVehicleBindingAdapter.unbindListener, localVehicleBindingAdapter.errorListener);
        localApiRequest2.contextRef = new WeakReference<>(localVehicleBindingAdapter.owner);
        AppUtil.getInstance().addToRequestQueue(localApiRequest2, false);
        return;
      } catch (Exception localException1) {
        AppUtil.reportException(localException1);
      }
    }
  }

}
