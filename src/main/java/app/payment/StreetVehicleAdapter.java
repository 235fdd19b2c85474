/*
 * Lists street vehicle rows as toggle fields and starts the unbind flow when a toggle changes.
 * ToggleListener asks for confirmation, UnbindConfirmListener sends the unbind request with this
 * adapter's success and error listeners, and the result reaches the owner through callback. The
 * rows list is the caller's own object, kept by reference.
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

import tw.com.quavazo.android.pi.rows.StreetVehicleRow;

public final class StreetVehicleAdapter extends BaseAdapter {
    Context            context;
    public CopyOnWriteArrayList<StreetVehicleRow> rows;

    /**
     * Handed to each unbind request as a weak context reference.
     */
    StatusCallback     view;
    StreetVehicleRow   selectedRow;
    /**
     * Must be set before any toggle is changed, since ToggleListener and the unbind listeners call
     * it directly.
     */
    public UnbindCallback callback;

    /**
     * Shows the connection-failed dialog in the adapter's context when an unbind request fails.
     */
    Response.ErrorListener errorListener  = new Response.ErrorListener() {
        @Override
        public final void onErrorResponse(final VolleyError error) {
            StreetVehicleAdapter adapter = StreetVehicleAdapter.this;
            new ConfirmDialog(adapter.context, R.string.err_connection_failed).show();
        }
    };
    /**
     * UnbindSuccessListener later reads this listener's adapter field to reach callback.
     */
    Response.Listener<JSONObject> successListener = new UnbindResponseListener(this);

    public StreetVehicleAdapter(final Context context, final StatusCallback view, final CopyOnWriteArrayList<StreetVehicleRow> rows) {
        this.context = context;
        this.rows    = rows;
        this.view    = view;
    }

    private static int disabledColor() {
        return Color.argb(Math.round(Color.alpha(-7297870) * 100.0F), Color.red(-7297870), Color.green(-7297870), Color.blue(-7297870));
    }

    @Override
    public final int getCount() {
        return rows.size();
    }

    @Override
    public final Object getItem(final int position) {
        return rows.get(position);
    }

    @Override
    public final long getItemId(final int position) {
        return position;
    }

    /**
     * A fresh row view is inflated on every call, and the row's type name goes into field1.
     */
    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        View        vi     = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.form_underlined_toggle_field, null);
        SwitchCompat toggle = (SwitchCompat) vi.findViewById(R.id.edit1);
        TextView    field1 = (TextView) vi.findViewById(R.id.field1);
        TextView    prompt = (TextView) vi.findViewById(R.id.prompt);

        StreetVehicleRow streetVehicle = rows.get(position);
        field1.setText(streetVehicle.getType_name());
        // Switching on the constant "1" means each toggle starts enabled and checked.
        switch ("1") {
            case "1":
                toggle.setEnabled(true);
                toggle.setChecked(true);
                break;
            case "2":
                prompt.setTextColor(disabledColor());
                field1.setTextColor(disabledColor());
                toggle.setEnabled(false);
                toggle.setChecked(false);
                break;
        }

        selectedRow = streetVehicle;
        // The listener is attached after setChecked, so setting the initial state does not start
        // an unbind.
        toggle.setOnCheckedChangeListener(new ToggleListener(this, streetVehicle));

        return vi;
    }

    /**
     * onUnbindSucceeded comes from UnbindSuccessListener; onUnbindFailed comes from a cancelled
     * confirmation or from a toggle changed with no network.
     */
    public interface UnbindCallback {
        void onUnbindSucceeded();
        void onUnbindFailed();
    }
}
