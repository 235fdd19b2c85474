/*
 * ListView adapter for vehicle binding rows: each row shows a gov source name, a status text and a
 * switch whose state and enabled flag come from the row's status code. Flipping a switch starts
 * BindCheckListener, which confirms with the user and sends a bind or unbind request. The replies
 * return to this adapter's bind, unbind and error listeners, and currentRow carries the row from
 * the request to its reply. The rows list is shared with the caller and read by position.
 */
package app.payment;

import android.support.v7.widget.SwitchCompat;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.VehicleBindingStatusRow;

public final class VehicleBindingAdapter extends BaseAdapter {
  Context context;
  /**
   * getView overwrites it with the last row drawn, and ConfirmDialogListener with the row being
   * sent, so it holds whichever was set most recently.
   */
  VehicleBindingStatusRow currentRow;
  public RefreshCallback callback;
  /**
   * Copy-on-write, so iterating it while another thread changes it does not throw a concurrent
   * modification error.
   */
  public CopyOnWriteArrayList<VehicleBindingStatusRow> rows;
  Response.Listener<JSONObject> bindListener = new BindResponseListener(this);
  Response.Listener<JSONObject> unbindListener = new UnbindResponseListener(this);

  /**
   * Any network or server error for bind or unbind shows the same general error dialog.
   */
  Response.ErrorListener errorListener = new Response.ErrorListener() {
    @Override
    public final void onErrorResponse(VolleyError paramVolleyError) {
      new ConfirmDialog(VehicleBindingAdapter.this.context, R.string.general_error).show();
    }
  };
  /**
   * Passed to each request through a weak reference, as that request's context.
   */
  StatusCallback owner;

  public VehicleBindingAdapter(Context paramContext, StatusCallback paramStatusCallback, CopyOnWriteArrayList<VehicleBindingStatusRow> paramCopyOnWriteArrayList) {
    this.context = paramContext;
    this.rows = paramCopyOnWriteArrayList;
    this.owner = paramStatusCallback;
  }

  public static int getGrayColor() {
    // Builds the grey from the red, green and blue channels of a fixed colour constant, with that
    // constant's alpha multiplied by 100 and rounded.
    return Color.argb(Math.round(100.0F * Color.alpha(-7297870)), Color.red(-7297870), Color.green(-7297870), Color.blue(-7297870));
  }

  @Override
  public final int getCount() {
    return this.rows.size();
  }

  @Override
  public final Object getItem(int paramInt) {
    return this.rows.get(paramInt);
  }

  @Override
  public final long getItemId(int paramInt) {
    // Ids are positions, so an item's id changes when rows move.
    return paramInt;
  }

  @Override
  public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
    // A new view is inflated on each call, and the recycled view passed in is not used.
    View localView = ((LayoutInflater)this.context.getSystemService("layout_inflater")).inflate(R.layout.item_vehicle_binding, null);
    SwitchCompat localToggleSwitch = (SwitchCompat)localView.findViewById(R.id.vehicle_binding_switch);
    TextView localTextView1 = (TextView)localView.findViewById(R.id.vehicle_binding_source_text);
    TextView localTextView2 = (TextView)localView.findViewById(R.id.vehicle_binding_status_text);
    VehicleBindingStatusRow localVehicleBindingStatusRow = this.rows.get(paramInt);
    localTextView1.setText(localVehicleBindingStatusRow.getGovSourceChineseName());
    String str = localVehicleBindingStatusRow.getStatus();
    localTextView2.setText(localVehicleBindingStatusRow.getStatusText());
    // Status to switch: NA, LF and US give an enabled, unchecked switch; AL a checked, locked,
    // greyed row; LS and UF an enabled, checked switch; AU an unchecked, locked, greyed row. Any
    // other code leaves the layout defaults.
    switch (str) {
    case "NA":
    case "LF":
    case "US":
      localToggleSwitch.setEnabled(true);
      localToggleSwitch.setChecked(false);
      break;
    case "AL":
      localTextView2.setTextColor(getGrayColor());
      localTextView1.setTextColor(getGrayColor());
      localToggleSwitch.setEnabled(false);
      localToggleSwitch.setChecked(true);
      break;
    case "LS":
    case "UF":
      localToggleSwitch.setEnabled(true);
      localToggleSwitch.setChecked(true);
      break;
    case "AU":
      localTextView2.setTextColor(getGrayColor());
      localTextView1.setTextColor(getGrayColor());
      localToggleSwitch.setEnabled(false);
      localToggleSwitch.setChecked(false);
      break;
    default:
      break;
    }
    this.currentRow = localVehicleBindingStatusRow;
    // The listener is attached after the switch state is set, so setting the initial state does
    // not start a bind or unbind flow.
    localToggleSwitch.setOnCheckedChangeListener(new BindCheckListener(this, localTextView1, localTextView2, localVehicleBindingStatusRow, paramInt));
    return localView;
  }

  public static abstract interface RefreshCallback {
    public abstract void refresh();
  }
}
