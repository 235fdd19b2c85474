/*
 * Lets the user choose a vehicle plate number and returns it to the caller as the "VehicleNum"
 * extra with RESULT_OK. A plate can be typed and submitted with the search button or the
 * keyboard's search action; it must match a hyphenated pattern and is then saved to
 * VehicleHistoryStore. A plate can also be tapped from the query history or from the registered
 * vehicles in VehicleRowStore. refreshVehicleLists rebuilds both lists from those stores on each
 * onResume and after the history is cleared.
 */
package app.payment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.VehicleQueryHistoryRow;
import tw.com.quavazo.android.pi.rows.VehicleRow;

public class VehicleSearchActivity extends BaseActivity {


    private LinearLayout historyEmptyView;
    private LinearLayout historyContainer;
    private ImageView plateIcon;
    private EditText plateInput;
    private BottomButtonBar searchButton;
    private LinearLayout registeredVehiclesSection;
    private LinearLayout registeredVehiclesContainer;
    private TextView clearHistoryButton;
    /**
     * Screen density, read once in onCreate; createVehicleItem uses it to turn dp padding into
     * pixels.
     */
    private float density;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        themeResId = R.string.screen_vehicle_search;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_search);
        setupToolbar();
        setToolbarTitle("");
        setupActionBar();


        final VehicleSearchActivity activity = this;
        activity.density = activity.getResources().getDisplayMetrics().density;

        clearHistoryButton = (TextView) findViewById(R.id.vehicle_search_text_clear_history);
        plateIcon = (ImageView) findViewById(R.id.vehicle_search_image_plate_icon);
        plateInput = (EditText) findViewById(R.id.vehicle_search_edit_plate);

        historyEmptyView = (LinearLayout) findViewById(R.id.vehicle_search_layout_history_empty);
        registeredVehiclesSection = (LinearLayout) findViewById(R.id.vehicle_search_section_registered_vehicles);
        historyContainer = (LinearLayout) findViewById(R.id.vehicle_search_layout_history);
        registeredVehiclesContainer = (LinearLayout) findViewById(R.id.vehicle_search_layout_registered_vehicles);

        clearHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                try {
                    // Clears the stored history and then rebuilds the lists at once, so the
                    // history entries vanish without waiting for the next onResume.
                    VehicleHistoryStore.getInstance().clear();
                    activity.refreshVehicleLists();
                } catch (Exception e) {
                    AppUtil.reportException(e);
                }
            }
        });
        plateInput.addTextChangedListener(plateTextWatcher);

        plateInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View v, boolean hasFocus) {
                // Runs on both focus gain and focus loss, and asks for the soft keyboard each
                // time.
                InputMethodManager imm = (InputMethodManager)
                        AppUtil.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(plateInput, InputMethodManager.SHOW_IMPLICIT);


                if (hasFocus) {
                    plateInput.requestFocus();
                }
            }
        });

        searchButton = (BottomButtonBar) findViewById(R.id.vehicle_search_button_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                try {
                    // The input is uppercased before trimming, so " abc-1234 " becomes "ABC-1234"
                    // before matching.
                    String vehicleNumber = activity.plateInput.getText().toString().toUpperCase().trim();
                    // An empty entry is not checked against the pattern; it is returned to the
                    // caller as an empty plate and is not saved to history.
                    if (vehicleNumber.equals("")) {
                        activity.returnResult(vehicleNumber);
                    } else {
                        // Needs 2 to 4 letters or digits, a hyphen, then 2 to 4 more. "ABC-1234"
                        // matches; "AB1234" (no hyphen) and "A-123" (first part too short) show
                        // the error toast.
                        String pattern = "^[A-Z0-9]{2,4}-[A-Z0-9]{2,4}$";
                        Pattern p = Pattern.compile(pattern);
                        Matcher m = p.matcher(vehicleNumber);
                        if (m.matches()) {

                            VehicleQueryHistoryRow row = new VehicleQueryHistoryRow();
                            row.setVehicleNo(vehicleNumber);
                            // Only valid, non-empty plates are added to history, before the result
                            // is returned.
                            VehicleHistoryStore.getInstance().add(row);
                            activity.returnResult(vehicleNumber);
                        } else {
                            Toast.makeText(activity, "車牌號碼不正確", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    AppUtil.reportException(e);
                }
            }
        });

        plateInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Repeats the search button's logic for the keyboard's search action; a change to
                // the validation has to go into both places.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    try {
                        String vehicleNumber = activity.plateInput.getText().toString().toUpperCase().trim();
                        if (vehicleNumber.equals("")) {
                            activity.returnResult(vehicleNumber);
                        } else {
                            String pattern = "^[A-Z0-9]{2,4}-[A-Z0-9]{2,4}$";
                            Pattern p = Pattern.compile(pattern);
                            Matcher m = p.matcher(vehicleNumber);
                            if (m.matches()) {
                                VehicleQueryHistoryRow row = new VehicleQueryHistoryRow();
                                row.setVehicleNo(vehicleNumber);
                                VehicleHistoryStore.getInstance().add(row);
                                activity.returnResult(vehicleNumber);
                            } else {
                                Toast.makeText(activity, "車牌號碼不正確", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        AppUtil.reportException(e);
                    }

                    // Returning true consumes the search action; every other action returns false
                    // so the default handling still runs.
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Finishes without calling setResult, so the caller receives RESULT_CANCELED and no plate.
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_left);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private TextWatcher plateTextWatcher = new TextWatcher() {
        final VehicleSearchActivity activity = VehicleSearchActivity.this;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only swaps the plate icon: one image while the field is empty, the other once it
            // holds any text.
            String plate = activity.plateInput.getText().toString();

            if (plate.length() == 0) {
                activity.plateIcon.setImageResource(R.drawable.ic_carsearch_licenseplate_before);
            } else {
                activity.plateIcon.setImageResource(R.drawable.ic_carsearch_licenseplate_after);
            }
        }
    };

    /**
     * Shared exit for typed, history and registered plates: it puts the plate under "VehicleNum",
     * sets RESULT_OK and closes the screen.
     */
    private void returnResult(String vehicleNumber) {
        Intent returnIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("VehicleNum", vehicleNumber);
        returnIntent.putExtras(bundle);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds both lists on every resume, so history added or cleared elsewhere shows up when
        // the screen returns.
        refreshVehicleLists();
    }

    /**
     * Builds one tappable plate row with 18dp text, a vertical padding of 6dp each way, and a
     * pressed shade while touched.
     */
    private TextView createVehicleItem(String vehicle_string, View.OnClickListener clickListener) {
        final TextView newvehicle = new TextView(VehicleSearchActivity.this);
        newvehicle.setText(vehicle_string);
        newvehicle.setOnClickListener(clickListener);
        newvehicle.setTextColor(Color.parseColor("#333333"));
        // Converts 6dp to pixels, rounded to the nearest pixel: at density 2.625 this is
        // (int)(15.75 + 0.5) = 16.
        newvehicle.setPadding(0, (int) (6 * density + 0.5f), 0, (int) (6 * density + 0.5f));
        newvehicle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        newvehicle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    newvehicle.setBackgroundColor(Color.parseColor("#f1f1f1"));
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    newvehicle.setBackgroundColor(Color.parseColor("#f1f1f1"));
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    newvehicle.setBackgroundColor(Color.parseColor("#e7e7e7"));
                }
                // Returning false leaves the touch unconsumed, so the row's click listener still
                // fires after the shading change.
                return false;
            }

        });
        return newvehicle;
    }

    private void refreshVehicleLists() {
        // Both containers are emptied first, so repeated calls never stack duplicate rows.
        historyContainer.removeAllViews();
        registeredVehiclesContainer.removeAllViews();


        CopyOnWriteArrayList<VehicleQueryHistoryRow> history = VehicleHistoryStore.getInstance().getHistory();
        // historyEmptyView is hidden when the history is empty and shown when it has entries.
        if (history.size() <= 0) {
            historyEmptyView.setVisibility(View.GONE);
        } else {
            historyEmptyView.setVisibility(View.VISIBLE);
            // Each row's listener captures its own final history row, so a tap returns that row's
            // plate.
            for (final VehicleQueryHistoryRow historyRow : history) {
                TextView item = createVehicleItem(historyRow.getVehicleNo(), new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        returnResult(historyRow.getVehicleNo());
                    }

                });
                historyContainer.addView(item);
            }
        }
        CopyOnWriteArrayList<VehicleRow> vehicles = VehicleRowStore.getInstance().getAllVehicles();

        // The whole registered-vehicles section is hidden when the store has no vehicles.
        if (vehicles.size() <= 0) {
            registeredVehiclesSection.setVisibility(View.GONE);
        } else {
            registeredVehiclesSection.setVisibility(View.VISIBLE);
            for (final VehicleRow vehicleRow : vehicles) {
                TextView item = createVehicleItem(vehicleRow.getVehicleNo(), new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        returnResult(vehicleRow.getVehicleNo());
                    }

                });
                registeredVehiclesContainer.addView(item);
            }
        }
    }
}
