/*
 * Collects an ID number, a birthdate and a hospital district, posts them as a query, and hands the
 * reply to QuerySuccessListener or QueryFailureListener. Every input change ends in
 * refreshButtonState, which enables the query button only once all three fields are filled. The
 * district text is filled by DistrictSelectListener, which also sets the index the button handler
 * reads. A stored profile ID is shown masked while the real value stays in savedId, and any edit
 * or a tap on the clear button drops both. A RESULT_OK from the bill screen closes this form.
 */
package app.payment;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cocosw.bottomsheet.BottomSheet;

import java.util.Calendar;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.netdata.request.PlatformQueryRequest;
import tw.com.quavazo.android.pi.netdata.response.platform.PlatformQueryInfo;
import tw.com.quavazo.android.pi.netdata.response.platform.PlatformQueryResponse;
import tw.com.quavazo.android.pi.rows.ProfileRow;

/**
 * Taipei City Hospital fee query form (ID number + birthdate + hospital branch).
 * Backend endpoint is /api/payqrcode/gov/tpe/smartpay/order/query.
 */
public class PlatformQueryActivity extends BaseActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    /**
     * Single message-dialog slot shared with the response listeners; callers run
     * dismissActiveDialog before assigning a new one, so an older dialog is closed rather than
     * left behind.
     */
    ConfirmDialog activeDialog;
    private BottomButtonBar queryButton;

    private ImageView idIcon;
    private ImageView birthdateIcon;
    private ImageView districtIcon;
    private EditText idInput;
    private ImageView clearButton;
    private RelativeLayout birthdateLayout;
    private RelativeLayout districtLayout;

    private DatePickerDialog datePickerDialog;
    private TextView birthdateText;
    /**
     * Starting date for the picker while no birthdate has been chosen; the month is 1-based, like
     * the month field.
     */
    private static int defaultYear = 1988;
    private static int defaultMonth = 1;
    private static int defaultDay = 1;
    /**
     * -1 marks that no date has been chosen yet; month is stored 1-based (1 to 12), unlike
     * DatePicker's 0-based month.
     */
    private int year = -1;
    private int month = -1;
    private int day = -1;

    /**
     * Labels shown in the bottom sheet; the index picked there also selects the matching entry of
     * districtCodes.
     */
    final String districtNames[] =
            {"中興", "仁愛", "和平", "婦幼", "陽明", "忠孝", "林森", "昆明", "松德"};

    /**
     * Stays -1 until DistrictSelectListener stores the picked index.
     */
    int selectedDistrictIndex = -1;
    TextView districtText;

    // API code for each entry of districtNames, same index
    private final String districtCodes[] =
            {"G", "F", "H", "J", "M", "Q", "X", "W", "K"};

    /**
     * When true, the field shows a masked profile ID and savedId holds the full value that is
     * actually sent.
     */
    private boolean idMasked = false;
    private String savedId = "";

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // string resource id read by the base activity
        themeResId = R.string.screen_platform_query;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_platform_query);

        idIcon = (ImageView) findViewById(R.id.activity_platform_query_id_icon);
        birthdateIcon = (ImageView) findViewById(R.id.activity_platform_query_birthdate_icon);
        districtIcon = (ImageView) findViewById(R.id.activity_platform_query_district_icon);
        idInput = (EditText) findViewById(R.id.activity_platform_query_id_input);
        clearButton = (ImageView) findViewById(R.id.activity_platform_query_clear);
        birthdateLayout = (RelativeLayout) findViewById(R.id.activity_platform_query_birthdate_layout);
        districtLayout = (RelativeLayout) findViewById(R.id.activity_platform_query_district_layout);
        birthdateText = (TextView) findViewById(R.id.activity_platform_query_birthdate_text);
        districtText = (TextView) findViewById(R.id.activity_platform_query_district_text);

        queryButton = (BottomButtonBar) findViewById(R.id.activity_platform_query_query_button);



        birthdateLayout.setOnClickListener(this);
        districtLayout.setOnClickListener(this);

        final PlatformQueryActivity activity = this;


        queryButton.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {

                                               String id;

                                               // A masked field contains asterisks, so the stored
                                               // full ID is sent instead.
                                               if (activity.idMasked) {
                                                   id = activity.savedId;
                                               } else {
                                                   id = activity.idInput.getText().toString();
                                               }
                                               // An invalid ID stops here with a message and no
                                               // request is sent, even though the button can be
                                               // enabled by length alone.
                                               if (!PasswordRules.isValidTwId(id)) {
                                                   activity.dismissActiveDialog();
                                                   activity.activeDialog = new ConfirmDialog(activity, R.string.message_dialog_input_wrong_id);
                                                   activity.activeDialog.show();
                                                   return;
                                               }

                                               // Both callbacks call hideProgress, so the indicator
                                               // is cleared on success and on failure.
                                               showProgress();

                                               String url = AppUtil.getApiUrl("/api/payqrcode/gov/tpe/smartpay/order/query");
                                               PlatformQueryRequest request = new PlatformQueryRequest(3, id);
                                               // The birthdate is sent as the displayed text, in
                                               // the year/MM/dd form built by updateBirthdateText.
                                               request.parameter2 = activity.birthdateText.getText().toString();
                                               // The button is enabled only when the district text
                                               // is non-empty, and DistrictSelectListener sets that
                                               // text together with this index.
                                               request.parameter3 = activity.districtCodes[activity.selectedDistrictIndex];

                                               ApiRequest4<PlatformQueryRequest, PlatformQueryResponse> req = new ApiRequest4<PlatformQueryRequest, PlatformQueryResponse>(request, url, PlatformQueryResponse.class, new QuerySuccessListener(activity), new QueryFailureListener(activity));
                                               AppUtil.getInstance().addToRequestQueue(req, false);
                                           }
                                       }

        );
        clearButton.setOnClickListener(this);

        idInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                boolean changed = false;

                // Any edit to a masked ID wipes the field and the saved value, so the full ID must
                // be retyped. The inner setText re-enters this watcher, which then finds idMasked
                // false.
                if (activity.idMasked) {
                    activity.idMasked = false;
                    activity.idInput.setText("");
                    activity.savedId = "";
                    changed = true;
                }

                if (!changed) {
                    // Forces letters to upper case. The setText call fires this watcher again, but
                    // the second pass finds the text unchanged and stops. The cursor position is
                    // restored because setText resets it.
                    String alpha = s.toString().toUpperCase();
                    if (!alpha.equals(s.toString())) {
                        int idSelection = activity.idInput.getSelectionStart();
                        activity.idInput.setText(alpha);
                        activity.idInput.setSelection(idSelection);
                    }
                }

                activity.refreshButtonState();
            }
        });

        // With year still -1, this clears the birthdate text and runs the first
        // refreshButtonState, which needs every view bound above.
        updateBirthdateText();



        setupDefaults();
        setTitle("臺北市立聯合醫院費用查詢");

        // 自動帶入 ID 遮罩
        String profileId = ProfileRow.getInstance().getIdno();
        // Pre-fills from the stored profile. For a 10-character ID such as A123456789, characters
        // 4 to 6 are replaced: A123 + *** + 789 gives A123***789, still 10 long. IDs of other
        // lengths are shown unmasked.
        if (!TextUtils.isEmpty(profileId)) {
            savedId = profileId;
            String masked = savedId;
            if (masked.length() == 10) {
                masked = masked.substring(0, 4) + "***" + masked.substring(7);
            }
            // setText runs the watcher before idMasked is set to true, so the watcher does not
            // wipe the prefilled text.
            idInput.setText(masked);
            idMasked = true;
            refreshButtonState();
        }




    }

    @Override
    public void onClick(View v) {
        final PlatformQueryActivity activity = this;
        switch (v.getId()) {
            case R.id.activity_platform_query_clear: {
                // idMasked is cleared before setText, so the watcher treats the clearing as a
                // plain edit.
                if (activity.idMasked) {
                    activity.idMasked = false;
                    activity.idInput.setText("");
                    activity.savedId = "";
                }
                idInput.setText("");
                refreshButtonState();
                break;
            }
            case R.id.activity_platform_query_birthdate_layout: {
                Calendar c = Calendar.getInstance();
                // An empty birthdate opens the picker on the default date, otherwise on the chosen
                // date; either way the month is turned back to 0-based for the dialog.
                if (TextUtils.isEmpty(birthdateText.getText())) {
                    int y = defaultYear;
                    int m = defaultMonth;
                    int d = defaultDay;

                    // Any earlier picker is dismissed and dropped, so only one instance is held.
                    if (datePickerDialog != null) {
                        if (datePickerDialog.isShowing()) {
                            datePickerDialog.dismiss();
                            datePickerDialog = null;
                        } else {
                            datePickerDialog = null;
                        }
                    }

                    datePickerDialog = new DatePickerDialog(this, R.style.Theme_PIstudio_AppCompat_Payment_DatePicker, this, y, m - 1, d);
                    datePickerDialog.show();
                } else {
                    int y = this.year;
                    int m = this.month;
                    int d = this.day;

                    if (datePickerDialog != null) {
                        if (datePickerDialog.isShowing()) {
                            datePickerDialog.dismiss();
                            datePickerDialog = null;
                        } else {
                            datePickerDialog = null;
                        }
                    }

                    datePickerDialog = new DatePickerDialog(this, R.style.Theme_PIstudio_AppCompat_Payment_DatePicker, this, y, m - 1, d);
                    datePickerDialog.show();
                }
                break;
            }

            case R.id.activity_platform_query_district_layout: {
                BottomSheet.Builder builder = new BottomSheet.Builder(this).title(("院區"));

                // Adds nine entries, one for each districtNames element. The item id i is what
                // DistrictSelectListener receives as which and uses as the array index.
                for (int i = 0; i < 9; i++) {
                    builder.sheet(i, districtNames[i]);
                }

                builder.listener(new DistrictSelectListener(this));

                builder.show();

                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * The ID counts as complete when it is masked or exactly 10 characters long, while its icon
     * only reflects whether any text is present. Birthdate and district count as complete when
     * their text is non-empty. All three are required to enable the button.
     */
    final void refreshButtonState() {
        boolean idState;

        if (idMasked) {
            idState = true;
        } else {
            idState = idInput.getText().toString().length() == 10;
        }

        boolean birthdateState = false;
        boolean districtState = false;
        if (idInput.getText().length() > 0) {
            idIcon.setImageResource(R.drawable.ic_id_after);
        } else {
            idIcon.setImageResource(R.drawable.ic_id_before);
        }

        if (TextUtils.isEmpty(birthdateText.getText())) {
            birthdateIcon.setImageResource(R.drawable.ic_tppf_birthdate_before);
        } else {
            birthdateState = true;
            birthdateIcon.setImageResource(R.drawable.ic_tppf_birthdate_after);
        }

        if (TextUtils.isEmpty(districtText.getText())) {
            districtIcon.setImageResource(R.drawable.ic_tppf_hptype_before);
        } else {
            districtState = true;
            districtIcon.setImageResource(R.drawable.ic_tppf_hptype_after);
        }

        if (idState && birthdateState && districtState) {
            queryButton.enable();
        } else {
            queryButton.disable();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses dialogs still on screen so they do not outlive the activity's window.
        if (datePickerDialog != null) {
            if (datePickerDialog.isShowing()) {
                datePickerDialog.dismiss();
                datePickerDialog = null;
            } else {
                datePickerDialog = null;
            }
        }
        if (activeDialog != null) {
            if (activeDialog.isShowing()) {
                activeDialog.dismiss();
                activeDialog = null;
            } else {
                activeDialog = null;
            }
        }
    }

    /**
     * Used by the response listeners before they show a new message; does nothing when no dialog
     * is held.
     */
    final void dismissActiveDialog() {
        if (activeDialog != null) {
            if (activeDialog.isShowing()) {
                activeDialog.dismiss();
                activeDialog = null;
            } else {
                activeDialog = null;
            }
        }
    }

    /**
     * Example: year 1990, month 3, day 5 gives 1990/03/05. Month and day are zero-padded, the year
     * is not.
     */
    private void updateBirthdateText() {

        if (year != -1 && month != -1 && day != -1) {
            birthdateText.setText(String.format("%1$d/%2$02d/%3$02d", year, month, day));
        } else {
            birthdateText.setText("");
        }
        refreshButtonState();
    }

    /**
     * DatePicker months are 0-based, so 2 (March) is stored as 3.
     */
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        this.year = year;
        this.month = month + 1;
        this.day = dayOfMonth;
        updateBirthdateText();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 202 is the request code QuerySuccessListener uses to open BillSelectionActivity.
            // RESULT_OK closes this form, while a cancel leaves it open for another query.
            case 202: {
                switch (resultCode) {
                    case RESULT_OK: {
                        finish();
                        break;
                    }
                    case RESULT_CANCELED: {
                        break;
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
    }
}
