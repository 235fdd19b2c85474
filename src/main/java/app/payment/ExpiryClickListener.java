/*
 * Opens the month-and-year expiry picker when the expiry row is tapped, and the host activity
 * receives the chosen date through onDateSet. The picker allows dates from now until December
 * twenty years ahead.
 */
package app.payment;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

import java.util.Calendar;

final class ExpiryClickListener implements View.OnClickListener{
    private PaymentActivity4 activity;
    ExpiryClickListener(PaymentActivity4 host){
        activity = host;
    }

    @Override
    public final void onClick(View view) {

        Calendar mCal = Calendar.getInstance();
        int year = mCal.get(1);
        int month = mCal.get(2);

        ExpiryPickerDialog mDialogAll = new ExpiryPickerDialog(this, activity, activity, year, month);

        mDialogAll.setTitle("請選擇信用卡有效日期");
        mDialogAll.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        // Setting the lower bound ten seconds (10000 ms) before now keeps the current month
        // selectable.
        mDialogAll.getDatePicker().setMinDate(mCal.getTimeInMillis() - 10000);

        // Example: opened in March of year Y, the upper bound becomes December of Y+20.
        mCal.add(Calendar.YEAR, 20);

        mCal.set(Calendar.MONTH, Calendar.DECEMBER); //設置月份

        mDialogAll.getDatePicker().setMaxDate(mCal.getTimeInMillis());
        mDialogAll.show();
    }
}
