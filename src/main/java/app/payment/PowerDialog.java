/*
 * A layout inflated from dialog_power with two alternative menus and two labels. setHideDataMenu
 * shows exactly one of the menus, and the two setters write text into the labels.
 */
package app.payment;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class PowerDialog extends InflatedLinearLayout {
    private LinearLayout dataMenuLayout;
    private TextView powerNumView;
    private TextView powerNameView;
    private LinearLayout powerMenuLayout;

    public PowerDialog(Context context) {
        super(context, R.layout.dialog_power);
        // Views are looked up once from rootLayout here, so the setters work only with these
        // cached references.
        this.dataMenuLayout = (LinearLayout) this.rootLayout.findViewById(R.id.data_menu_layout);
        this.powerNumView = (TextView) this.rootLayout.findViewById(R.id.power_num_view);
        this.powerNameView = (TextView) this.rootLayout.findViewById(R.id.power_name_view);
        this.powerMenuLayout = (LinearLayout) this.rootLayout.findViewById(R.id.power_menu_layout);
    }

    public final void setHideDataMenu(Boolean hideDataMenu) {
        // Unboxing a null Boolean here throws NullPointerException, so callers must pass a value.
        if (hideDataMenu) {
            this.dataMenuLayout.setVisibility(View.GONE);
            this.powerMenuLayout.setVisibility(View.VISIBLE);
        } else {
            this.dataMenuLayout.setVisibility(View.VISIBLE);
            this.powerMenuLayout.setVisibility(View.GONE);
        }
    }

    public final void setPowerNum(String powerNum) {
        this.powerNumView.setText(powerNum);
    }

    public final void setPowerName(String powerName) {
        this.powerNameView.setText(powerName);
    }
}
