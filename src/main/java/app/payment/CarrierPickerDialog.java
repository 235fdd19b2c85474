/*
 * Builds a cancelable sheet with one DropdownOptionView row per name in CarrierNames.names, all
 * sharing this dialog as their click listener; a click reads the row's label text and passes it to
 * itemSelectListener.
 */
package app.payment;

import android.content.Context;
import android.view.View;

/**
 * Sheet listing the telecom carriers by name. A tap hands the picked name to itemSelectListener,
 * which closes the sheet.
 */
public final class CarrierPickerDialog extends BaseSheetDialog implements View.OnClickListener {

    public interface ItemSelectListener {
        void onItemSelected(String item);
    }

    public ItemSelectListener itemSelectListener;

    public CarrierPickerDialog(Context context) {
        super(context);
        setCancelable(true);
        titleView.setText("選擇電信業者");
        for (String name : CarrierNames.names) {
            DropdownOptionView option = new DropdownOptionView(context);
            option.setText(name);
            option.setOnClickListener(this);
            contentView.addView(option);
        }
    }

    @Override
    public void onClick(View view) {
        // With no listener set, a tap is ignored.
        if (itemSelectListener != null) {
            // The cast holds because the constructor attaches this listener only to
            // DropdownOptionView rows; the label's current text is sent, so the listener gets the
            // name exactly as shown.
            itemSelectListener.onItemSelected(((DropdownOptionView) view).label.getText().toString());
        }
    }
}
