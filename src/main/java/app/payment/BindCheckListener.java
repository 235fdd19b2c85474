/*
 * Reacts when the switch on a row of the vehicle binding list is flipped. For some statuses it
 * greys the row and shows a pending text, then asks the user to confirm binding or unbinding. The
 * row, its two texts and its position are fixed when the adapter builds the row view.
 * ConfirmDialogListener receives the answer and sends the request. Without a network the flow
 * stops and the adapter's callback is asked to refresh the list.
 */
package app.payment;

import android.support.v7.widget.SwitchCompat;
import android.widget.CompoundButton;
import android.widget.TextView;

import tw.com.quavazo.android.pi.rows.VehicleBindingStatusRow;

final class BindCheckListener implements CompoundButton.OnCheckedChangeListener {
  final VehicleBindingAdapter adapter;
  private TextView nameView;
  private int position;
  private TextView statusView;
  private VehicleBindingStatusRow row;

  BindCheckListener(VehicleBindingAdapter paramVehicleBindingAdapter, TextView paramTextView1, TextView paramTextView2, VehicleBindingStatusRow paramVehicleBindingStatusRow, int paramInt) {
    this.adapter = paramVehicleBindingAdapter;
    this.nameView = paramTextView1;
    this.statusView = paramTextView2;
    this.row = paramVehicleBindingStatusRow;
    this.position = paramInt;
  }

  @Override
  public final void onCheckedChanged(CompoundButton paramCompoundButton, boolean paramBoolean) {
    String str;
    SwitchCompat localToggleSwitch = (SwitchCompat)paramCompoundButton;
    final boolean bool = localToggleSwitch.isChecked();
    TextView localTextView1 = this.nameView;
    TextView localTextView2 = this.statusView;
    VehicleBindingStatusRow localVehicleBindingStatusRow = this.row;
    // Checked means the user asks to bind; only statuses NA, US and LF are greyed and locked here,
    // and other statuses leave the row as it is. setChecked with the value the switch already
    // holds does not call this listener again.
    if (localToggleSwitch.isChecked()) {
      if ((localVehicleBindingStatusRow.getStatus().equals("NA")) || (localVehicleBindingStatusRow.getStatus().equals("US")) || (localVehicleBindingStatusRow.getStatus().equals("LF"))) {
        localTextView2.setTextColor(VehicleBindingAdapter.getGrayColor());
        localTextView1.setTextColor(VehicleBindingAdapter.getGrayColor());
        localTextView2.setText("\u7d04\u5b9a\u8655\u7406\u4e2d");
        localToggleSwitch.setEnabled(false);
        localToggleSwitch.setChecked(true);
      }
    } else if ((localVehicleBindingStatusRow.getStatus().equals("LS")) || (localVehicleBindingStatusRow.getStatus().equals("UF"))) {
      localTextView2.setTextColor(VehicleBindingAdapter.getGrayColor());
      localTextView1.setTextColor(VehicleBindingAdapter.getGrayColor());
      localTextView2.setText("\u89e3\u7d04\u8655\u7406\u4e2d");
      localToggleSwitch.setEnabled(false);
      localToggleSwitch.setChecked(false);
    }
    // The row is read again from the adapter's list by position, so the dialog text and the
    // request use the list's current entry at that index rather than the row captured at
    // construction.
    VehicleBindingStatusRow localVehicleBindingStatusRow2 = this.adapter.rows.get(this.position);
    // The greying above has already happened, so on this early return the refresh is what asks the
    // list to be redrawn.
    if (!AppUtil.getInstance().isNetworkAvailable()) {
      new ConfirmDialog(this.adapter.context, R.string.msg_no_network).show();
      this.adapter.callback.refresh();
      return;
    }
    if (bool) {
      // For a bind, rows whose gov source is taichung use a separate message that takes only the
      // vehicle type name and number; every other source also names the source.
      str = !localVehicleBindingStatusRow2.getGovSource().equals("taichung")
          ? this.adapter.context.getResources().getString(R.string.msg_vehicle_bind_confirm, new Object[] { localVehicleBindingStatusRow2.getVehicleTypeName(), localVehicleBindingStatusRow2.getVehicleNo(), localVehicleBindingStatusRow2.getGovSourceChineseName() })
          : this.adapter.context.getResources().getString(R.string.msg_vehicle_bind_confirm_taichung, new Object[] { localVehicleBindingStatusRow2.getVehicleTypeName(), localVehicleBindingStatusRow2.getVehicleNo() });
    } else {
      // the result of this comparison is not used
      localVehicleBindingStatusRow2.getGovSource().equals("taichung");
      str = this.adapter.context.getResources().getString(R.string.msg_vehicle_unbind_confirm, new Object[] { localVehicleBindingStatusRow2.getVehicleTypeName(), localVehicleBindingStatusRow2.getVehicleNo(), localVehicleBindingStatusRow2.getGovSourceChineseName() });
    }
    MessageDialog localMessageDialog = new MessageDialog(this.adapter.context, str);
    AppUtil.getInstance();
    localMessageDialog.confirmButton.setText("\u540c\u610f");
    AppUtil.getInstance();
    localMessageDialog.cancelButton.setText("\u4e0d\u540c\u610f");
    // The checked state read at the start is passed on so the confirm handler knows whether to
    // bind or unbind.
    localMessageDialog.listener = new ConfirmDialogListener(this, localVehicleBindingStatusRow2, localMessageDialog, bool);
    localMessageDialog.show();
  }
}
