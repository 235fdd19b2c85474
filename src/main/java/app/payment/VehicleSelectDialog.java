/*
 * Sheet dialog that shows the given vehicle numbers as tappable, centred text rows inside a panel
 * inflated from dialog_vehicle_select, with a divider after each row. Tapping a row passes its
 * displayed text to listener.onVehicleSelected. onClick does not dismiss, so the dialog stays open
 * after a pick.
 */
package app.payment;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.concurrent.CopyOnWriteArrayList;

import tw.com.quavazo.android.pi.rows.VehicleRow;

public final class VehicleSelectDialog extends BaseSheetDialog implements View.OnClickListener {

    /**
     * Must be set before any row is tapped, since onClick calls it without a null check.
     */
    public VehicleListener listener;
    private final LinearLayout rootLayout;
    private final LinearLayout panelLayout;
    private LinearLayout itemsLayout;

    public interface VehicleListener {
        void onVehicleSelected(String vehicleNo);
    }

    private View.OnClickListener clickHandler = this;

    public VehicleSelectDialog(Context context, CopyOnWriteArrayList<VehicleRow> vehicles) {
        super(context);

        this.rootLayout = contentView;

        setCancelable(true);

        // Copies the window's current attributes and then widens the window to full width, while
        // its height wraps the content.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = getWindow();

        params.copyFrom(window.getAttributes());
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        panelLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_vehicle_select, null);

        itemsLayout = (LinearLayout) panelLayout.findViewById(R.id.items_layout);
        rootLayout.addView(panelLayout);

        titleView.setText("已約定車號");

        // An empty list still shows the title and panel, with no rows.
        for (VehicleRow row : vehicles) {
            TextView textView = new TextView(context);
            textView.setText(row.getVehicleNo());
            textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(16);
            // setPadding takes pixels, so each row gets 50 px above and below its text, while the
            // text size of 16 is in sp.
            textView.setPadding(0, 50, 0, 50);
            textView.setOnClickListener(clickHandler);

            itemsLayout.addView(textView);

            LinearLayout dividerLayout = new LinearLayout(context, null, R.style.VehicleSelectDivider);
            itemsLayout.addView(dividerLayout);
        }
    }

    @Override
    public void onClick(View view) {
        // The cast holds because only the TextView rows built above use this click handler.
        TextView tv = (TextView) view;

        listener.onVehicleSelected(tv.getText().toString());
    }
}
