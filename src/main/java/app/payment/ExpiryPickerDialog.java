/*
 * A date picker dialog reduced to month and year spinners for card expiry, with the day fixed at 1
 * when it is created. onCreate rearranges the framework's spinner views once the base layout
 * exists. onDateChanged keeps the title fixed while the user scrolls.
 */
package app.payment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

final class ExpiryPickerDialog extends DatePickerDialog{

    private ExpiryClickListener owner;
    ExpiryPickerDialog(ExpiryClickListener ownerView, Context context, OnDateSetListener callBack ,int year, int monthOfYear){
        super(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar, callBack, year, monthOfYear, 1);
        owner = ownerView;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Framework ids are looked up by name. getIdentifier gives 0 for an absent name, so
        // findViewById returns null and the null checks skip the rearranging.
        ViewGroup mSpinners = (LinearLayout) findViewById(getContext().getResources().getIdentifier("android:id/pickers", null, null));

        if (mSpinners != null) { // This code might break in future revisions of the Android API
            NumberPicker mMonthSpinner = (NumberPicker) findViewById(getContext().getResources().getIdentifier("android:id/month", null, null));
            NumberPicker mYearSpinner = (NumberPicker) findViewById(getContext().getResources().getIdentifier("android:id/year", null, null));

            // Removing all spinners and re-adding month then year puts month first whatever the
            // default order was. The day spinner is not re-added.
            mSpinners.removeAllViews();

            if(mMonthSpinner != null) {
                mSpinners.addView(mMonthSpinner);
            }
            if(mYearSpinner != null) {
                mSpinners.addView(mYearSpinner);
            }
        }

        // After the removal above, the day spinner is no longer in the window, so this hides it
        // only when the container lookup failed.
        View daySpinner = findViewById(getContext().getResources().getIdentifier("android:id/day", null, null));
        if (daySpinner != null) {
            daySpinner.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onDateChanged(DatePicker datePicker, int year ,int month, int day) {
        // The base class retitles the dialog with the selected date, so the fixed prompt is set
        // again afterwards.
        super.onDateChanged(datePicker ,year , month, day);

        this.setTitle("請選擇信用卡有效日期");
    }
}
