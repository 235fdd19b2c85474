/*
 * Lets the user pick a take-out reservation date and time, saves it as formatted text in encrypted
 * preferences, and returns RESULT_OK. The date field opens a date picker whose allowed range
 * depends on the hour read in onCreate. The time field opens a quarter-hour picker whose earliest
 * time depends on whether today was picked in the daytime branch. Picking a date clears the time
 * and disables submit, and picking a time writes it into selectedDate and enables submit, so
 * submit only ever reads a date whose hour and minute came from the time picker.
 */
package app.payment;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ReservationActivity extends BaseActivity {

    private EditText dateField;
    private EditText timeField;
    private BottomButtonBar submitButton;
    /**
     * Shared by the two listeners: the date listener replaces it, and the time listener sets its
     * hour and minute in place. It is null until a date is picked.
     */
    Date selectedDate;
    /**
     * Read once when the activity is created; the date range and the same-day test use this
     * moment, not the time a dialog opens.
     */
    private Date today = Calendar.getInstance().getTime();
    /**
     * These fields hold the clock read in onCreate. They set the pickers' starting values and
     * choose the date-range branch, so reopening a dialog later still uses that moment.
     */
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    /**
     * Set only when the date picker opens in the daytime branch, and never cleared. The time
     * picker applies the next-slot minimum only while it is true and today's day of month is
     * picked.
     */
    private boolean isDaytime = false;

    /**
     * Maps a quarter-hour slot number to the minute of the next slot. For example, slot "1"
     * (minutes 0-14) gives "15", and slot "4" (minutes 45-59) gives "00".
     */
    private static String[] timeSlots = { "1 15", "2 30", "3 45", "4 00" };

    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar newCalendar = Calendar.getInstance();
            // Calendar.getInstance keeps the current time of day, so selectedDate carries the
            // current hours and minutes until the time picker overwrites them.
            newCalendar.set(year, month, day);
            selectedDate = newCalendar.getTime();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
            dateField.setText(dateFormat.format(selectedDate));
            // A new date makes any earlier time invalid, so the time text is cleared and submit
            // stays disabled until a time is picked again.
            timeField.setText("");
            submitButton.disable();
        }
    };

    private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hour, int minute) {
            // The deprecated Date setters change selectedDate in place; seconds are left as they
            // were when the date was picked and do not appear in any format used here.
            selectedDate.setHours(hour);
            selectedDate.setMinutes(minute);
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
            timeField.setText(dateFormat.format(selectedDate));

            // The time text was just set, so enabling submit depends on the date text being
            // filled.
            if (!dateField.getText().toString().isEmpty() && !timeField.getText().toString().isEmpty()) {
                submitButton.enable();
            }
        }
    };

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reservation);

        showTextTitle("預約外帶點餐");
        hideActionButton();

        dateField = (EditText) findViewById(R.id.reservation_date);
        timeField = (EditText) findViewById(R.id.reservation_time);
        submitButton = (BottomButtonBar) findViewById(R.id.submit_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                // Writes through the encrypted preferences helper; apply runs only if the helper
                // created an editor, and it stores the value asynchronously.
                AppUtil.EncryptedPrefs prefsEditor = AppUtil.getInstance().new EncryptedPrefs((byte) 0);
                prefsEditor.putString2("reservation_order", dateFormat.format(selectedDate));
                if (prefsEditor.editor != null) {
                    prefsEditor.editor.apply();
                }

                // RESULT_OK tells the calling activity that a reservation string was saved.
                setResult(RESULT_OK);
                finish();
            }
        });
        // Starts disabled because no date or time has been picked yet.
        submitButton.disable();

        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);

        dateField.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DatePickerDialog dpd = new DatePickerDialog(ReservationActivity.this, dateSetListener, year, month, day);

                Calendar todayCalendar = Calendar.getInstance();
                todayCalendar.setTime(today);

                // Branches on the next hour. When hour+1 is 19 or more (e.g. 18:30 gives 19), the
                // allowed range runs from tomorrow to three days ahead and the picker opens on
                // tomorrow.
                if (hour+1 >= 6 && hour+1 >= 19) {   // request for tomorrow
                    Calendar min = (Calendar) todayCalendar.clone();
                    min.add(Calendar.DATE, 1);
                    Calendar max = (Calendar) todayCalendar.clone();
                    max.add(Calendar.DATE, 3);
                    dpd.getDatePicker().setMaxDate(max.getTimeInMillis());
                    dpd.getDatePicker().setMinDate(min.getTimeInMillis());
                    // updateDate replaces the start date given to the constructor, so the picker
                    // opens on the first allowed day.
                    dpd.getDatePicker().updateDate(min.get(Calendar.YEAR), min.get(Calendar.MONTH), min.get(Calendar.DAY_OF_MONTH));
                }
                else if (hour+1 >= 6 && hour+1 < 19)  {    // request for today
                    // When hour+1 is 6 to 18 (hours 5 through 17), the range runs from today to
                    // two days ahead, and the flag lets the time picker limit today's earliest
                    // slot.
                    isDaytime = true;

                    Calendar min = (Calendar) todayCalendar.clone();
                    Calendar max = (Calendar) todayCalendar.clone();
                    max.add(Calendar.DATE, 2);
                    dpd.getDatePicker().setMaxDate(max.getTime().getTime());
                    dpd.getDatePicker().setMinDate(min.getTime().getTime());
                    dpd.getDatePicker().updateDate(todayCalendar.get(Calendar.YEAR), todayCalendar.get(Calendar.MONTH), todayCalendar.get(Calendar.DAY_OF_MONTH));
                }
                else if (hour+1 < 6) {  // request for today
                    // When hour+1 is below 6 (e.g. 03:10 gives 4), the range again runs from today
                    // to two days ahead, but isDaytime is not set, so today gets the 6:00 minimum
                    // like any other day.
                    Calendar min = (Calendar) todayCalendar.clone();
                    min.add(Calendar.DATE, 2);
                    Calendar max = (Calendar) todayCalendar.clone();
                    dpd.getDatePicker().setMaxDate(min.getTime().getTime());
                    dpd.getDatePicker().setMinDate(max.getTime().getTime());
                    dpd.getDatePicker().updateDate(todayCalendar.get(Calendar.YEAR), todayCalendar.get(Calendar.MONTH), todayCalendar.get(Calendar.DAY_OF_MONTH));
                }

                dpd.show();
            }
        });

        timeField.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A date is required first because the time listener writes into selectedDate.
                if (dateField.getText().toString().equals("")) {
                    Toast.makeText(ReservationActivity.this, "預約日期尚未選擇", Toast.LENGTH_SHORT).show();
                }
                else {
                    // No time is set yet (the first pick, or the first pick after a date change),
                    // so the dialog opens on the earliest allowed time.
                    if (selectedDate == null || timeField.getText().toString().equals("")) {  // reservation time not set yet
                        QuarterMinuteTimePickerDialog timePickerDialog;
                        int theHour = hour;
                        int theMinute = minute;

                        // The same-day test compares only the day of the month, using the
                        // deprecated getDate.
                        if (isDaytime && selectedDate.getDate() == today.getDate()) {   // request for today
                            // The earliest time starts one hour ahead of the hour read in
                            // onCreate.
                            theHour++;

                            timePickerDialog = new QuarterMinuteTimePickerDialog(ReservationActivity.this, timeSetListener, hour, minute, DateFormat.is24HourFormat(ReservationActivity.this));
                            // Worked example: at 14:20 theHour becomes 15, slot is 20/15+1 = 2,
                            // and its minutes are "30", giving 15:30. At 14:50 the slot is 4 with
                            // minutes "00", and theHour rises again to 16, giving 16:00.
                            int slot = (theMinute / 15) + 1;
                            String slotMinutes = findSlotMinutes(String.valueOf(slot));
                            if (!"".equals(slotMinutes)) {
                                // Slot 4 rolls over to minute 00, so the hour moves up one unless
                                // it is already 19 or more.
                                if (slot == 4 && theHour < 19)
                                    theHour++;

                                int nextHour = theHour;
                                int nextMinute = Integer.valueOf(slotMinutes);

                                // The dialog opens on the next slot, and the same time is set as
                                // minHour and minMinute.
                                timePickerDialog.hour = nextHour;
                                timePickerDialog.minute = nextMinute;
                                timePickerDialog.minHour = nextHour;
                                timePickerDialog.minMinute = nextMinute;
                            }
                        }
                        else{   // other day: earliest time is 6:00
                            // Any other day, or today outside the daytime branch, opens at 6:00
                            // with 6:00 as the minimum.
                            timePickerDialog = new QuarterMinuteTimePickerDialog(ReservationActivity.this, timeSetListener, 6, 0, DateFormat.is24HourFormat(ReservationActivity.this));
                            timePickerDialog.minHour = 6;
                            timePickerDialog.minMinute = 0;
                        }

                        timePickerDialog.show();
                    }
                    else {
                        QuarterMinuteTimePickerDialog timePickerDialog;
                        // A time is already set, so the chosen hour and minute are read back from
                        // selectedDate.
                        Calendar nowCalendar = Calendar.getInstance();
                        nowCalendar.setTime(selectedDate);
                        int thehour = nowCalendar.get(Calendar.HOUR_OF_DAY);
                        int theminute = nowCalendar.get(Calendar.MINUTE);
                        int theHour = hour;
                        int theMinute = minute;

                        if (isDaytime && selectedDate.getDate() == today.getDate()) {   // request for today
                            theHour++;

                            timePickerDialog = new QuarterMinuteTimePickerDialog(ReservationActivity.this, timeSetListener, thehour, theminute, DateFormat.is24HourFormat(ReservationActivity.this));
                            int slot = (theMinute / 15) + 1;
                            String slotMinutes = findSlotMinutes(String.valueOf(slot));
                            if (!"".equals(slotMinutes)) {
                                if (slot == 4 && theHour < 19)
                                    theHour++;

                                int nextHour = theHour;
                                int nextMinute = Integer.valueOf(slotMinutes);

                                // Unlike the first pick, the dialog opens at the time picked
                                // before, while the minimum is still the next slot after the clock
                                // read in onCreate.
                                timePickerDialog.hour = thehour;
                                timePickerDialog.minute = theminute;
                                timePickerDialog.minHour = nextHour;
                                timePickerDialog.minMinute = nextMinute;
                            }
                        }
                        else{   // other day: earliest time is 6:00
                            timePickerDialog = new QuarterMinuteTimePickerDialog(ReservationActivity.this, timeSetListener, 6, 0, DateFormat.is24HourFormat(ReservationActivity.this));
                            timePickerDialog.minHour = 6;
                            timePickerDialog.minMinute = 0;
                        }

                        timePickerDialog.show();
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Linear lookup in timeSlots that returns "" when no entry matches, e.g. for slot "5".
     */
    private static String findSlotMinutes(final String slot) {
        String minutes = "";

        for (int i = 0; i < timeSlots.length; i++) {
            // Each entry holds a slot number and a minute separated by one space.
            String[] pair = timeSlots[i].split(" ");

            if (slot.equals(pair[0])) {
                minutes = pair[1];
                break;
            }
        }

        return minutes;
    }
}
