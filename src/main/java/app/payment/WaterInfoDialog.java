/*
 * Inflates a layout showing a water number and name that switches between a data menu and a hint
 * menu; callers fill it through the three setters.
 */
package app.payment;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class WaterInfoDialog extends InflatedLinearLayout {
    private LinearLayout dataMenuLayout;
    private LinearLayout hiddenMenuLayout;
    private TextView waterNameView;
    private TextView waterNumView;

    public WaterInfoDialog(Context context) {
        super(context, R.layout.dialog_water_info);

        dataMenuLayout = (LinearLayout) rootLayout.findViewById(R.id.data_menu_layout);
        waterNumView = (TextView) rootLayout.findViewById(R.id.water_num_view);
        waterNameView = (TextView) rootLayout.findViewById(R.id.water_name_view);
        hiddenMenuLayout = (LinearLayout) rootLayout.findViewById(R.id.hint_menu_layout);
    }

    /**
     * Passing true hides the data menu and shows the hint menu, and false does the reverse, so one
     * of the two is visible after each call.
     */
    public final void setHideDataMenu(Boolean isShow) {
        if(isShow) {
            dataMenuLayout.setVisibility(View.GONE);
            hiddenMenuLayout.setVisibility(View.VISIBLE);
        } else {
            dataMenuLayout.setVisibility(View.VISIBLE);
            hiddenMenuLayout.setVisibility(View.GONE);
        }
    }

    public final void setWaterNum(String waterNum) {
        waterNumView.setText(waterNum);
    }

    public final void setWaterName(String waterName) {
        waterNameView.setText(waterName);
    }
}
