/*
 * Reacts to a vehicle row's toggle. With a network, it asks the user to confirm the unbind through
 * a MessageDialog wired to UnbindConfirmListener. Without one, it shows the no-connectivity dialog
 * and reports failure to the adapter's callback.
 */
package app.payment;

import android.widget.CompoundButton;

import tw.com.quavazo.android.pi.rows.StreetVehicleRow;

final class ToggleListener implements CompoundButton.OnCheckedChangeListener {
    final  StreetVehicleAdapter adapter;
    final  StreetVehicleRow     row;

    ToggleListener(final StreetVehicleAdapter adapter, final StreetVehicleRow row) {
        this.adapter = adapter;
        this.row = row;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
        if (AppUtil.getInstance().isNetworkAvailable()) {
            MessageDialog dialog = new MessageDialog(adapter.context, "解除約定後將無法於出場時自動扣繳停車費，是否確定要解除？");
            dialog.confirmButton.setText("確定");
            dialog.cancelButton.setText("取消");
            dialog.listener = new UnbindConfirmListener(this, dialog);
            dialog.show();
        } else {
            new ConfirmDialog(adapter.context, R.string.err_no_connectivity).show();
            adapter.callback.onUnbindFailed();
        }
    }
}
