/*
 * Lets the user add a vehicle plate, or edit one passed in, and bind it for parking-fee payment.
 * onCreate reads the vehicle_no, vehicle_type and parking_fee_item extras and sets up the car and
 * motorcycle tabs. It enables submit only while the typed plate fits the accepted form. For the
 * STREET_PARKING_TAIPEI item, submit posts straight to a roadout bind endpoint whose reply goes to
 * roadoutListener. Otherwise a confirmation dialog comes first, and its vehicle-add request is
 * answered through BindingResultListener. The vehicleType and vehicleNo fields are shared state:
 * they are written here and read by both response listeners.
 */
package app.payment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.StreetVehicleRow;

/**
 * 新增車號
 */

public class AddVehicleActivity extends BaseActivity {
    /**
     * Current tab selection, "C" or "M". It is package-visible so BindingResultListener can read
     * it when the add request returns.
     */
    String vehicleType;
    /**
     * Plate sent to the server, set just before each request so the response listeners save and
     * return the same value that was submitted.
     */
    String vehicleNo;
    private PlateInputView plateInput;
    private BottomButtonBar submitButton;
    private TextView hintView;
    private TextView leftTabView;
    private TextView rightTabView;
    /**
     * Written by the global layout listener in onCreate and read in onPause to decide whether the
     * keyboard must be hidden.
     */
    private boolean keyboardVisible = false;
    /**
     * Fee item from the launching intent, possibly null, hence the null checks before equals. The
     * value STREET_PARKING_TAIPEI changes the tab styling, the hint text and the endpoint that
     * submit uses.
     */
    private String parkingFeeItem;
    /**
     * A field initializer runs at construction, so this listener exists before onConfirm can send
     * any request.
     */
    private Response.Listener<JSONObject> vehicleAddListener = new BindingResultListener(this);

    @Override
    protected final int getPageType() {

        return 3;

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already set while the base onCreate runs.
        themeResId = R.string.screen_bind_account;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_vehicle);
        setToolbarTitle("新增車號");
        initToolbar();
        String vehicle_no = getIntent().getStringExtra("vehicle_no");
        String vehicle_type = getIntent().getStringExtra("vehicle_type");
        parkingFeeItem = getIntent().getStringExtra("parking_fee_item");
        leftTabView = (TextView) findViewById(R.id.add_vehicle_tab_left);
        leftTabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vehicleType = "C";
                setVehicleType(vehicleType);
            }
        });
        rightTabView = (TextView) findViewById(R.id.add_vehicle_tab_right);
        rightTabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vehicleType = "M";
                setVehicleType(vehicleType);
            }
        });
        //台北市公有停車場目前僅支援「汽車」約定自動扣繳停車費，機車選項要反灰不能讓人選
        if (parkingFeeItem != null && parkingFeeItem.equals("STREET_PARKING_TAIPEI")) {
            // A disabled view takes no clicks, so in this mode "M" can only arrive through the
            // vehicle_type extra of an edit intent.
            rightTabView.setEnabled(false);
            rightTabView.setBackground(getResources().getDrawable(R.drawable.bg_binding_car_tab_right_disable));
            rightTabView.setTextColor(Color.parseColor("#ff949aa1"));
        } else {
            rightTabView.setEnabled(true);
            rightTabView.setBackground(getResources().getDrawable(R.drawable.bg_binding_car_tab_right_none));
            rightTabView.setTextColor(Color.parseColor("#0084e3"));
        }

        //編輯狀況
        if (vehicle_no != null && vehicle_type != null) {
            // Edit mode applies only when both extras are present. A plate without a type, or a
            // type without a plate, falls back to a new car entry.
            vehicleType = vehicle_type;
        } else {
            vehicleType = "C";
        }
        setVehicleType(vehicleType);

        hintView = (TextView) findViewById(R.id.add_vehicle_hint);
        submitButton = (BottomButtonBar) findViewById(R.id.add_vehicle_submit_button);

        //根據站別item調整提示文字(因為公有停車場需輸入完整車號)
        if (parkingFeeItem != null && parkingFeeItem.equals("STREET_PARKING_TAIPEI")) {
            hintView.setText("北市公有停車場目前僅支援「汽車」約定自動扣繳停車費，請輸入英文及數字的完整車號。例如：PI3-1415");
        }
        submitButton.setOnClickListener(new SubmitClickListener(this));
        // Starts disabled; only the plate listener below turns it back on.
        submitButton.disable();

        plateInput = (PlateInputView) findViewById(R.id.add_vehicle_plate_input);
        plateInput.setListener(new PlateInputView.PlateChangeListener() {
            @Override
            public void onPlateChanged() {
                // Disabled first on every change, so the button ends up enabled only when the
                // current text passes both checks below.
                submitButton.disable();
                String vehicleNo = plateInput.getPlateNumber().toString();
                // Two to four letters or digits, a hyphen, then two to four more; the length check
                // then drops the longest form. For example, PI3-1415 (8 chars) enables submit,
                // while ABCD-1234 matches the pattern but has 9 chars and stays disabled.
                String pattern = "^[A-Z0-9]{2,4}-[A-Z0-9]{2,4}$";
                Pattern r = Pattern.compile(pattern);
                Matcher m = r.matcher(vehicleNo);
                if (m.matches()) {
                    if (vehicleNo.length() < 9) {
                        submitButton.enable();
                    }
                }
            }
        });
        plateInput.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        plateInput.setUpperCase(true);

        //編輯狀況
        if (vehicle_no != null && vehicle_type != null) {
            plateInput.setVehicleNo(vehicle_no);
        }
        plateInput.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        plateInput.setFocus();

        final RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.layout_root);
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {


                // The visible display frame shrinks when the soft keyboard covers part of the
                // window.
                Rect r = new Rect();
                //r will be populated with the coordinates of your view that area still visible.
                rootLayout.getWindowVisibleDisplayFrame(r);

                // Gap between the root view's height and the visible frame's bottom. With a 2000
                // px root the threshold is 300 px, so a visible bottom at 1200 px (gap 800) counts
                // as keyboard shown, and one at 1900 px (gap 100) does not.
                int heightDiff = rootLayout.getRootView().getHeight() - r.bottom;
                if (heightDiff > (int) ((double) rootLayout.getRootView().getHeight() * 0.15)) { // if more than 15% of the screen, its probably a keyboard...

                    keyboardVisible = true;
                } else {
                    keyboardVisible = false;
                }
            }

        });
    }


    @Override
    protected void onPause() {
        super.onPause();

        // Toggles only when the keyboard was seen as open, because toggleSoftInput would otherwise
        // show it instead of hiding it.
        if (plateInput != null && keyboardVisible) {
            InputMethodManager input = (InputMethodManager) plateInput.context.getSystemService(Context.INPUT_METHOD_SERVICE);

            if (input != null) {
                input.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Styles the two tabs for the given type but does not store it, so callers set vehicleType
     * themselves. Values other than "C" and "M" leave the tabs unchanged, and a null type throws
     * on equals.
     */
    private void setVehicleType(String type) {
        if (type.equals("C")) {
            leftTabView.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_binding_car_tab_left));
            leftTabView.setTextColor(Color.WHITE);
            //台北市公有停車場目前僅支援「汽車」約定自動扣繳停車費，機車選項要反灰不能讓人選
            if (parkingFeeItem != null && parkingFeeItem.equals("STREET_PARKING_TAIPEI")) {
                // Keeps the disabled look on the motorcycle tab in Taipei mode while the car tab
                // is selected.
                rightTabView.setBackground(getResources().getDrawable(R.drawable.bg_binding_car_tab_right_disable));
                rightTabView.setTextColor(Color.parseColor("#ff949aa1"));
            } else {
                rightTabView.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_binding_car_tab_right_none));
                rightTabView.setTextColor(0xFF0084E3);
            }
        } else if (type.equals("M")) {
            leftTabView.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_binding_car_tab_left_none));
            leftTabView.setTextColor(0xFF0084E3);
            rightTabView.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_binding_car_tab_right));
            rightTabView.setTextColor(Color.WHITE);
        }
    }

    /**
     * Handles the submit click and also acts as the dialog callback for the confirmation shown on
     * the non-Taipei path.
     */
    final class SubmitClickListener implements View.OnClickListener, BaseDialogCallback {

        private AddVehicleActivity activity;

        SubmitClickListener(AddVehicleActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {

            // Label used only in the confirmation text of the non-Taipei path.
            String vehicleName = "";
            if (activity.vehicleType.equals("C")) {
                vehicleName = "汽車";
            } else {
                vehicleName = "機車";
            }

            // Taipei street parking skips the confirmation and posts car_no and car_type at once;
            // the reply goes to roadoutListener.
            if (parkingFeeItem != null && parkingFeeItem.equals("STREET_PARKING_TAIPEI")) {
                try {
                    vehicleNo = plateInput.getPlateNumber().toString();
                    JSONObject params = new JSONObject();
                    params.put("car_no", vehicleNo);
                    params.put("car_type", vehicleType);
                    ApiRequest2 request = new ApiRequest2(
                            AppUtil.getApiUrl("/api/payqrcode/gov/tpe/smartpay/roadout/bind"),
                            params,
                            roadoutListener,
                            errorListener,
                            submitButton,
                            activity);
                    AppUtil.getInstance().addToRequestQueue(request, false);

                } catch (Exception ex) {
                    // An exception while building or queuing the request is reported, and the page
                    // stays open.
                    AppUtil.reportException(ex);
                }
            } else {
                // Text comes from vehicle_bind_confirm filled with the type label and the current
                // plate. Confirm leads to onConfirm, cancel to onCancel2.
                MessageDialog confirmDialog = new MessageDialog(activity, getResources().getString(R.string.vehicle_bind_confirm, vehicleName, plateInput.getPlateNumber().toString()));
                AppUtil.getInstance();
                confirmDialog.confirmButton.setText("同意");
                AppUtil.getInstance();
                confirmDialog.cancelButton.setText("不同意");
                confirmDialog.listener = this;
                confirmDialog.show();
            }
        }

        @Override
        public void onCancel2() {
            // Declining closes the page without sending anything.
            activity.finish();
        }

        @Override
        public void onConfirm() {
            //送出車號

            try {
                // Read again from the input and stored in the field, so BindingResultListener
                // saves exactly this plate.
                vehicleNo = plateInput.getPlateNumber().toString();
                JSONObject params = new JSONObject();
                params.put("vehicle_no", vehicleNo);
                params.put("vehicle_type", vehicleType);
                ApiRequest2 request = new ApiRequest2(
                        AppUtil.getApiUrl("/api/enterprise/parkingfeetw/vehicle/add"),
                        params,
                        vehicleAddListener,
                        errorListener,
                        submitButton,
                        activity);
                AppUtil.getInstance().addToRequestQueue(request, false);

            } catch (Exception ex) {
                AppUtil.reportException(ex);
            }

        }
    }


    /**
     * Handles the roadout bind reply; its response field holds a JSON string that is parsed again.
     */
    private Response.Listener<JSONObject> roadoutListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            try {
                JSONObject resp = new JSONObject(response.getString("response"));
                // On success the plate is saved locally with status "1" and returned to the caller
                // as car_no and car_type with RESULT_OK. Any other result shows the server's
                // err_message and leaves the page open.
                if ("success".equals(resp.getString("result"))) {
                    StreetVehicleRow row = new StreetVehicleRow();
                    row.setType_name("台北市路外停車費");
                    row.setCarNo(vehicleNo);
                    row.setCarType(vehicleType);
                    row.setStatus("1");
                    StreetVehicleStore.getInstance().saveRow(row);

                    Intent intent = new Intent();
                    intent.putExtra("car_no", vehicleNo);
                    intent.putExtra("car_type", vehicleType);
                    setResult(RESULT_OK, intent);

                    finish();
                } else {
                    String err_code = resp.getString("err_code");
                    ConfirmDialog dialog = new ConfirmDialog(AddVehicleActivity.this, resp.getString("err_message"));
                    dialog.show();
                }
            } catch (Exception ex) {
                AppUtil.reportException(ex);
            }
        }
    };
}
