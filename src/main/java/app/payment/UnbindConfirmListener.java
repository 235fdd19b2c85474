/*
 * Handles the unbind confirmation. Cancelling reports failure and closes the dialog; confirming
 * posts the vehicle's car number and type to the roadout unbind API with the adapter's listeners.
 */
package app.payment;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.StreetVehicleRow;

final class UnbindConfirmListener implements MessageDialog.ConfirmListener {
    private ToggleListener toggleListener;
    private MessageDialog  dialog;

    UnbindConfirmListener(final ToggleListener toggleListener, final MessageDialog dialog) {
        this.toggleListener = toggleListener;
        this.dialog = dialog;
    }

    @Override
    public final void onCancel2() {
        StreetVehicleAdapter adatper = toggleListener.adapter;
        adatper.callback.onUnbindFailed();
        dialog.dismiss();
    }

    @Override
    public final void onConfirm() {
        StreetVehicleAdapter adatper = toggleListener.adapter;
        StreetVehicleRow vehicle = toggleListener.row;
        try {
            // An exception before addToRequestQueue is reported, and then no request is queued.
            JSONObject param = new JSONObject();
            param.put("car_no",   vehicle.getCarNo());
            param.put("car_type", vehicle.getCarType());

            ApiRequest2 request = new ApiRequest2(
                    AppUtil.getApiUrl("/api/payqrcode/gov/tpe/smartpay/roadout/unbind"),
                    param, adatper.successListener, adatper.errorListener
            );
            // Holds the adapter's view weakly, so the queued request does not keep it alive.
            request.contextRef = new WeakReference<>(adatper.view);
            AppUtil.getInstance().addToRequestQueue(request, false);
        }
        catch (Exception e) {
            AppUtil.reportException(e);
        }
    }
}
