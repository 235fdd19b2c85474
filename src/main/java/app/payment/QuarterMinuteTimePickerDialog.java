package app.payment;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

/**
 * Time picker whose minutes move in quarters of an hour (0, 15, 30, 45) and that never goes below
 * minHour:minMinute. It opens at hour:minute, which the caller may change before show().
 */
public final class QuarterMinuteTimePickerDialog extends TimePickerDialog {
    public int hour;
    public int minute;
    public int minHour;
    public int minMinute;

    public QuarterMinuteTimePickerDialog(Context context, OnTimeSetListener listener, int hour, int minute, boolean is24HourView) {
        super(context, listener, hour, minute, is24HourView);
        this.hour = hour;
        this.minute = minute;
    }

    @Override
    public void show() {
        updateTime(hour, minute);
        super.show();
    }

    /**
     * A minute between quarters moves to the next quarter in the direction of the change; a time
     * before the minimum becomes the minimum.
     */
    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minuteOfHour) {
        int newMinute;
        if (minuteOfHour % 15 == 0) {
            newMinute = minuteOfHour;
        } else if (minuteOfHour > minute) {
            newMinute = Math.min((minuteOfHour / 15 + 1) * 15, 45);
        } else {
            newMinute = minuteOfHour / 15 * 15;
        }
        int newHour = hourOfDay;
        if (newHour < minHour || (newHour == minHour && newMinute < minMinute)) {
            newHour = minHour;
            newMinute = minMinute;
        }
        hour = newHour;
        minute = newMinute;
        if (newHour != hourOfDay || newMinute != minuteOfHour) {
            updateTime(newHour, newMinute);
        }
    }
}
