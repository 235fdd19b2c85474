/*
 * Drives a form where the user picks a telecom carrier, enters a phone number and an ID number,
 * accepts a policy and then queries unpaid telecom bills from the server. Carrier choice, masked
 * prefill values and inputs live in fields that the submit handler reads. The handler validates
 * the fields, sends one JSON request and, when bills come back, saves a history row and opens the
 * bill screen. Results from the history picker (request 214) and the bill screen (request 218)
 * return through onActivityResult. The history picker can refill the form, and the bill screen can
 * close or restart this activity.
 */
package app.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.KgiTelecomBillRow;
import tw.com.quavazo.android.pi.rows.KgiTelecomHistoryRow;
import tw.com.quavazo.android.pi.rows.ProfileRow;
import app.ErrorCodeHelper;

/**
 * Screen state is shared between listeners through the fields below. userId and phoneNumber hold
 * the real values, while the EditTexts may show masked text that contains '*'.
 */
public class KgiTelecomQueryActivity extends BaseActivity {
    LinearLayout phoneSection;
    LinearLayout idSection;
    private LinearLayout telecomSection;
    EditText phoneInput;
    EditText idInput;
    ImageView phoneClearButton;
    ImageView idClearButton;
    ImageView telecomIcon;
    TextView telecomNameView;
    private ImageView phoneIcon;
    private ImageView idIcon;
    private TextView telecomError;
    TextView phoneError;
    TextView userIdError;
    private TextView billRecordButton;
    private TextView policyLink;
    /**
     * Reloaded from KgiTelecomHistoryStore in both onCreate and onResume. Whether it is empty
     * decides the profile prefill and the style and behavior of the record button.
     */
    private ArrayList<KgiTelecomHistoryRow> historyRows;
    ImageButton checkbox;
    /**
     * Toggled only by the checkbox listener. Both updateSubmitState and the submit handler require
     * it to be true.
     */
    boolean policyAccepted = false;
    private BottomButtonBar submitButton;
    /**
     * Real ID and phone values. They are set from the profile, from a history selection or from
     * unmasked input, and the request and history row send them instead of the visible text.
     */
    String userId;
    String phoneNumber;
    /**
     * Carrier code sent as "operator". It is set from CarrierNames.carrierCodes at the same index
     * as the chosen name, and it is never set from the visible text directly.
     */
    String operator;
    String selectedTelecomName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kgi_telecom_query);
        setToolbarTitle(R.string.app_title);
        initToolbar();
        telecomIcon = findViewById(R.id.telecom_icon);
        phoneIcon = findViewById(R.id.phone_number_icon);
        idIcon = findViewById(R.id.identity_icon);
        telecomNameView = findViewById(R.id.telecom_name);
        billRecordButton = findViewById(R.id.bill_record);
        telecomError = findViewById(R.id.telecom_name_error);
        phoneError = findViewById(R.id.phone_number_error);
        userIdError = findViewById(R.id.identity_error);
        phoneInput = findViewById(R.id.phone_number_input);
        phoneInput.addTextChangedListener(phoneWatcher);
        idInput = findViewById(R.id.identity_input);
        idInput.addTextChangedListener(idWatcher);
        phoneClearButton = findViewById(R.id.phone_number_clear_button);
        idClearButton = findViewById(R.id.identity_clear_button);
        telecomSection = findViewById(R.id.telecom_name_section);
        phoneSection = findViewById(R.id.phone_number_section);
        idSection = findViewById(R.id.identity_section);
        checkbox = findViewById(R.id.checkbox);
        policyLink = findViewById(R.id.bill_policy);
        submitButton = findViewById(R.id.submit_button);

        // The profile is read only to prefill the form when no query history exists. Otherwise
        // onResume enables the history picker instead.
        ProfileRow profile = ProfileRow.getInstance();
        // The store instance is created on demand before loadHistory is called. onResume and the
        // save path repeat the same check.
        if (KgiTelecomHistoryStore.instance == null) {
            KgiTelecomHistoryStore.instance = new KgiTelecomHistoryStore();
        }
        historyRows = KgiTelecomHistoryStore.loadHistory();
        if (historyRows.size() == 0) {
            userId = profile.getIdno();
            phoneNumber = profile.getMobilePhone();
            // The fields show masked versions while userId and phoneNumber keep the real values.
            // Later code treats any text containing '*' as "use the stored value".
            idInput.setText(AccountCipher.maskPhone(userId));
            phoneInput.setText(AccountCipher.maskPhoneSafe(phoneNumber));
        }
        // Setting the text above fires the watchers, which show the clear buttons for non-empty
        // text. They are hidden again here so that they appear only when a field gains focus.
        phoneClearButton.setVisibility(View.GONE);
        idClearButton.setVisibility(View.GONE);
        phoneInput.clearFocus();
        idInput.clearFocus();

        // Clearing focus first hides the clear buttons through the focus listeners. Then all three
        // inputs are validated independently, so every error message is shown in one pass before
        // the request is allowed.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneInput.clearFocus();
                idInput.clearFocus();
                boolean isTelecomValid = validateTelecom();
                boolean isPhoneValid = false;

                String phoneNumberVal = phoneInput.getText().toString();
                String selectedTelecom = telecomNameView.getText().toString();
                // Phone rules: masked text is accepted as is, and empty text gets an empty-field
                // error. A number matching ^09 plus 8 digits (for example 0912345678) is valid for
                // any carrier. Any other number passes only when the selected carrier text equals
                // the one name checked here, and then only if it matches ^0 followed by 8 to 10
                // digits (for example 0223456789).
                if (phoneNumberVal.contains("*")) {
                    isPhoneValid = true;
                } else if (phoneNumberVal.length() == 0) {
                    phoneError.setText("請輸入手機號碼");
                    phoneError.setVisibility(View.VISIBLE);
                    // When an error label is visible, the phone section loses its bottom margin
                    // and the ID section gains a 10dp top margin, so the label sits between them.
                    // Margins are dp scaled by DeviceMetricsUtil.density, so 10dp becomes 30px at
                    // density 3.
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) phoneSection.getLayoutParams();
                    layoutParams.bottomMargin = (int) (0f * DeviceMetricsUtil.density);
                    phoneSection.setLayoutParams(layoutParams);
                    layoutParams = (LinearLayout.LayoutParams) idSection.getLayoutParams();
                    layoutParams.topMargin = (int) (10f * DeviceMetricsUtil.density);
                    layoutParams.bottomMargin = (int) (10f * DeviceMetricsUtil.density);
                    idSection.setLayoutParams(layoutParams);
                } else if (selectedTelecom.equals("中華電信") || Pattern.compile("^09[0-9]{8}$")
                        .matcher(phoneNumberVal).matches()) {
                    if (selectedTelecom.equals("中華電信")) {
                        // Within this branch, a 09 mobile number also matches the wider pattern,
                        // so only the singled-out carrier accepts landline-style numbers.
                        isPhoneValid = Pattern.compile("^0[0-9]{8,10}$").matcher(phoneNumberVal).matches();
                        if (isPhoneValid) {
                            phoneError.setVisibility(View.GONE);
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) phoneSection.getLayoutParams();
                            layoutParams.bottomMargin = (int) (10f * DeviceMetricsUtil.density);
                            phoneSection.setLayoutParams(layoutParams);
                            layoutParams = (LinearLayout.LayoutParams) idSection.getLayoutParams();
                            layoutParams.topMargin = (int) (0f * DeviceMetricsUtil.density);
                            layoutParams.bottomMargin = (int) (10f * DeviceMetricsUtil.density);
                            idSection.setLayoutParams(layoutParams);
                        } else {
                            phoneError.setText("電話號碼格式不符");
                            phoneError.setVisibility(View.VISIBLE);
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) phoneSection.getLayoutParams();
                            layoutParams.bottomMargin = (int) (0f * DeviceMetricsUtil.density);
                            phoneSection.setLayoutParams(layoutParams);
                            layoutParams = (LinearLayout.LayoutParams) idSection.getLayoutParams();
                            layoutParams.topMargin = (int) (10f * DeviceMetricsUtil.density);
                            layoutParams.bottomMargin = (int) (10f * DeviceMetricsUtil.density);
                            idSection.setLayoutParams(layoutParams);
                        }
                    } else {
                        // Reached only when the carrier is not the singled-out one, so the ^09
                        // mobile pattern has already matched.
                        isPhoneValid = true;

                        phoneError.setVisibility(View.GONE);
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) phoneSection.getLayoutParams();
                        layoutParams.bottomMargin = (int) (10f * DeviceMetricsUtil.density);
                        phoneSection.setLayoutParams(layoutParams);
                        layoutParams = (LinearLayout.LayoutParams) idSection.getLayoutParams();
                        layoutParams.topMargin = (int) (0f * DeviceMetricsUtil.density);
                        layoutParams.bottomMargin = (int) (10f * DeviceMetricsUtil.density);
                        idSection.setLayoutParams(layoutParams);
                    }
                } else {
                    phoneError.setText("電話號碼格式不符");
                    phoneError.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) phoneSection.getLayoutParams();
                    layoutParams.bottomMargin = (int) (0f * DeviceMetricsUtil.density);
                    phoneSection.setLayoutParams(layoutParams);
                    layoutParams = (LinearLayout.LayoutParams) idSection.getLayoutParams();
                    layoutParams.topMargin = (int) (10f * DeviceMetricsUtil.density);
                    layoutParams.bottomMargin = (int) (10f * DeviceMetricsUtil.density);
                    idSection.setLayoutParams(layoutParams);
                }
                boolean isIdValid = false;
                String userIdVal = idInput.getText().toString();
                // ID rules mirror the phone rules. Masked text is accepted, empty text gets its
                // own message, and other text must pass either PasswordRules check, the national
                // ID or the resident ID. Every branch leaves the ID section's bottom margin at 0.
                if (userIdVal.contains("*")) {
                    isIdValid = true;
                } else if (userIdVal.length() == 0) {
                    userIdError.setText("請輸入身分證/居留證號");
                    userIdError.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) idSection.getLayoutParams();
                    layoutParams.bottomMargin = (int) (0f * DeviceMetricsUtil.density);
                    idSection.setLayoutParams(layoutParams);
                } else if (!PasswordRules.isValidTwId(userIdVal) && !PasswordRules.isValidResidentId(userIdVal) ) {
                    userIdError.setText("身分證/居留證號格式不符");
                    userIdError.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) idSection.getLayoutParams();
                    layoutParams.bottomMargin = (int) (0f * DeviceMetricsUtil.density);
                    idSection.setLayoutParams(layoutParams);
                } else {
                    isIdValid = true;

                    userIdError.setVisibility(View.GONE);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) idSection.getLayoutParams();
                    layoutParams.bottomMargin = (int) (0f * DeviceMetricsUtil.density);
                    idSection.setLayoutParams(layoutParams);
                }
                // All four conditions must hold. Failed checks have already shown their messages
                // above, so nothing is sent and the user stays on the form.
                if (isTelecomValid && (isPhoneValid && isIdValid && policyAccepted)) {
                    try {
                        // Loading is shown before building the request. Each exit path calls
                        // hideLoading: the success listener, errorListener and both catch blocks.
                        showLoading();
                        String url = AppUtil.getApiUrl("/api/enterprise/kgi/telecombill/unpaid");
                        JSONObject param = new JSONObject();
                        try {
                            // The stored values are replaced only by unmasked input. Masked text
                            // keeps the profile or history values that were loaded earlier.
                            selectedTelecomName = telecomNameView.getText().toString();
                            if (!idInput.getText().toString().contains("*")) {
                                userId = idInput.getText().toString();
                            }
                            if (!phoneInput.getText().toString().contains("*")) {
                                phoneNumber = phoneInput.getText().toString().trim();
                            }
                            // The request body carries the timestamp, the carrier code, the ID
                            // number and the phone number, using the key names the endpoint reads.
                            Timestamp now = new Timestamp(System.currentTimeMillis());
                            param.put("timestamp", now);
                            param.put("operator", operator); // 電信公司
                            param.put("idno", userId);
                            param.put("telecom_no", phoneNumber);
                            // The success listener parses the reply. errorListener handles
                            // transport failures, and the last two arguments are passed as null.
                            ApiRequest2 request = new ApiRequest2(
                                    url,
                                    param,
                                    new Response.Listener<JSONObject>() {
                                        @Override
                                        public void onResponse(JSONObject response) {
                                            String body;
                                            try {
                                                // Loading is hidden before anything else, so a
                                                // missing "response" string ends the handler quietly
                                                // with the spinner already gone.
                                                hideLoading();
                                                body = response.getString("response");
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                AppUtil.e(e.toString());
                                                return;
                                            }
                                            try {
                                                // The "response" value is itself a JSON string and
                                                // is parsed a second time. Any exception from here
                                                // on, including a missing required bill key, ends in
                                                // the generic "22001" message dialog.
                                                JSONObject waResult = new JSONObject(body);
                                                if ("success".equals(waResult.getString("result"))) {
                                                    JSONArray array = waResult.getJSONArray("bill");
                                                    int count = array.length();
                                                    ArrayList<KgiTelecomBillRow> billList = new ArrayList<>();
                                                    // Only a non-empty bill array leads to saving
                                                    // history and opening the bill screen. An empty
                                                    // array shows the "no bills found" dialog instead.
                                                    if (count != 0) {
                                                        for (int i = 0; i < count; i++) {
                                                            JSONObject itemObj = array.getJSONObject(i);
                                                            KgiTelecomBillRow row = new KgiTelecomBillRow();
                                                            // Each bill row copies the carrier code and phone
                                                            // number used for the query, plus the bill fields.
                                                            // BILL_DATE is optional and becomes null, while the
                                                            // other keys are required by getString.
                                                            row.setOperator(operator);
                                                            row.setTelecom_no(phoneNumber);
                                                            row.setBill_no(itemObj.getString("BILL_NO"));
                                                            row.setBill_date(itemObj.has("BILL_DATE") ? itemObj.getString("BILL_DATE") : null);
                                                            row.setTxn_amount(itemObj.getString("TXN_AMOUNT"));
                                                            row.setPayment_deadline(itemObj.getString("PAYMENT_DEADLINE"));
                                                            billList.add(row);
                                                            // Track queries for a number other than the account holder's
                                                            ProfileRow profileRow = ProfileRow.getInstance();
                                                            // This compares the queried number with the profile
                                                            // mobile number. The tracking call sits inside the
                                                            // loop, so it runs once per returned bill when they
                                                            // differ.
                                                            if (!phoneNumber.equals(profileRow.getMobilePhone())) {
                                                                PaymentVerifier.trackEvent(KgiTelecomQueryActivity.this, "COLLECT",
                                                                        "KGI_Tele_Query_非帳號本人", "非帳號本人", "無");
                                                            }
                                                        }
                                                        //Add kgi telecom history
                                                        KgiTelecomHistoryRow historyRow = new KgiTelecomHistoryRow();
                                                        historyRow.setTelecom_name(selectedTelecomName);
                                                        historyRow.setPhone(phoneNumber);
                                                        historyRow.setOperator(operator);
                                                        historyRow.setUserid(userId);
                                                        // The history row is written with createOrUpdate, so
                                                        // a repeat query for the same entry updates the row
                                                        // according to the DAO's identity rules instead of
                                                        // failing. The DAO is fetched lazily and cached on
                                                        // the helper.
                                                        if (KgiTelecomHistoryStore.instance == null) {
                                                            KgiTelecomHistoryStore.instance = new KgiTelecomHistoryStore();
                                                        }
                                                        try {
                                                            PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
                                                            if (helper.kgiTelecomHistoryDao == null) {
                                                                helper.kgiTelecomHistoryDao = helper.getDao(KgiTelecomHistoryRow.class);
                                                            }
                                                            helper.kgiTelecomHistoryDao.createOrUpdate(historyRow);
                                                        } catch (SQLException e) {
                                                            AppUtil.reportException(e);
                                                            // The rethrown SQLException is caught by the
                                                            // enclosing catch. It shows the generic error
                                                            // dialog, and the bill screen is not opened.
                                                            throw e;
                                                        }
                                                        Intent it = new Intent(KgiTelecomQueryActivity.this, KgiTelecomBillActivity.class);
                                                        it.putExtra("kgi_telecom_name", telecomNameView.getText());
                                                        it.putExtra("kgi_operator", operator);
                                                        it.putExtra("kgi_phone_number", phoneNumber);
                                                        it.putExtra("kgi_user_id", userId);
                                                        // The bill list goes into the Intent as an ArrayList
                                                        // extra, so KgiTelecomBillRow must be a type that
                                                        // Intent extras accept.
                                                        it.putExtra("kgi_telecom_bill_list", billList);
                                                        // The two flags tell the bill screen whether the
                                                        // fields showed masked text at submit time.
                                                        it.putExtra("kgi_mask_phone_number", phoneInput.getText().toString().contains("*"));
                                                        it.putExtra("kgi_mask_user_id", idInput.getText().toString().contains("*"));
                                                        // Request code 218 routes the bill screen's result
                                                        // to the second case in onActivityResult.
                                                        startActivityForResult(it, 218);
                                                        overridePendingTransition(R.anim.anim_left_in, R.anim.anim_right_out);
                                                    } else {
                                                        new ConfirmDialog(KgiTelecomQueryActivity.this, "目前查無此電話號碼的繳費單資料，請確認資料是否正確或重新操作。").show();
                                                    }
                                                } else {
                                                    // For a non-success result, the server's err_code
                                                    // picks the message when it is present, and "22001"
                                                    // is the fallback. Both are resolved through
                                                    // ErrorCodeHelper with the reply attached.
                                                    if (waResult.has("err_code")) {
                                                        String err_code = waResult.getString("err_code");
                                                        new ConfirmDialog(KgiTelecomQueryActivity.this, ErrorCodeHelper.getInstance().withErrorMessage(waResult).getErrorMessage(err_code)).show();
                                                    } else {
                                                        new ConfirmDialog(KgiTelecomQueryActivity.this, ErrorCodeHelper.getInstance().withErrorMessage(waResult).getErrorMessage("22001")).show();
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                new ConfirmDialog(KgiTelecomQueryActivity.this, ErrorCodeHelper.getInstance().getErrorMessage("22001")).show();
                                            }
                                        }
                                    },
                                    errorListener,
                                    null,
                                    null);
                            // The request is queued asynchronously. Both listeners run later,
                            // after the click handler has returned.
                            AppUtil.getInstance().addToRequestQueue(request, false);
                        } catch (Exception e) {
                            hideLoading();
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        hideLoading();
                        e.printStackTrace();
                    }
                }
            }
        });
        // The button starts disabled. From here on only updateSubmitState enables it, and it is
        // called on every change to a field or the checkbox.
        submitButton.disable();

        checkbox.requestFocus();
        checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped first, then the icon and the button state follow it.
                policyAccepted = !policyAccepted;
                if (policyAccepted) {
                    checkbox.setImageResource(R.drawable.ic_checkbox_bill_focus);
                } else {
                    checkbox.setImageResource(R.drawable.ic_checkbox_bill);
                }
                updateSubmitState();
            }
        });
        phoneClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText("") fires phoneWatcher, which hides the clear button and resets the
                // icon. The explicit layout reset below also removes any error spacing.
                if (phoneInput.getText().toString().length() != 0) {
                    phoneInput.setText("");
                }
                phoneError.setVisibility(View.GONE);
                phoneClearButton.setVisibility(View.GONE);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) phoneSection.getLayoutParams();
                layoutParams.bottomMargin = (int) (10f * DeviceMetricsUtil.density);
                phoneSection.setLayoutParams(layoutParams);
                layoutParams = (LinearLayout.LayoutParams) idSection.getLayoutParams();
                layoutParams.topMargin = (int) (0f * DeviceMetricsUtil.density);
                layoutParams.bottomMargin = (int) (10f * DeviceMetricsUtil.density);
                idSection.setLayoutParams(layoutParams);
                phoneInput.requestFocus();
                // The keyboard request is posted 50 ms later so it runs after requestFocus has
                // been processed by the view.
                phoneInput.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((InputMethodManager) AppUtil.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE)).
                                showSoftInput(phoneInput, 0);
                    }
                }, 50);
            }
        });
        idClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (idInput.getText().toString().length() != 0) {
                    idInput.setText("");
                }
                userIdError.setVisibility(View.GONE);
                idClearButton.setVisibility(View.GONE);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) idSection.getLayoutParams();
                // The ID section goes back to a 0 bottom margin, which matches every branch of the
                // submit-time ID validation.
                layoutParams.bottomMargin = (int) (0f * DeviceMetricsUtil.density);
                idSection.setLayoutParams(layoutParams);
                idInput.requestFocus();
                idInput.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((InputMethodManager) AppUtil.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE)).
                                showSoftInput(idInput, 0);
                    }
                }, 50);
            }
        });
        policyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                it.setClass(KgiTelecomQueryActivity.this, TermsActivity.class);
                // The screen title and the policy URL are passed as extras for TermsActivity to
                // load.
                it.putExtra("show_title", "繳費條款");
                it.putExtra("connect_url", "https://www.wallet.example/legal/enterprise/kgi_bill/policy");
                startActivity(it);
            }
        });
        telecomSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //選電信公司
                final CarrierPickerDialog dialog = new CarrierPickerDialog(KgiTelecomQueryActivity.this);
                // A pick sets operator from the parallel code array, updates the label and icon,
                // and clears any carrier error through validateTelecom. It then refreshes the
                // submit state and moves focus to the phone field. The keyboard is opened only
                // when that field is empty.
                dialog.itemSelectListener = new CarrierPickerDialog.ItemSelectListener() {
                    @Override
                    public void onItemSelected(String item) {
                        operator = CarrierNames.carrierCodes[CarrierNames.indexOfName(item)];
                        selectedTelecomName = item;
                        telecomNameView.setText(item);
                        telecomIcon.setImageResource(R.drawable.ic_telecom_after);
                        validateTelecom();
                        dialog.cancel();
                        updateSubmitState();
                        phoneInput.requestFocus();
                        int count = phoneInput.getText().length();
                        // The cursor goes to the end of any existing phone text, so the user can
                        // keep typing after it.
                        phoneInput.setSelection(count);
                        if (count == 0) {
                            phoneInput.requestFocus();
                            phoneInput.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ((InputMethodManager) AppUtil.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE)).
                                            showSoftInput(phoneInput, 0);
                                }
                            }, 50);
                        }
                    }
                };
                dialog.show();
            }
        });
        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear button appears only while the field has focus and text. Losing focus
                // always hides it.
                if (!hasFocus) {
                    phoneClearButton.setVisibility(View.GONE);
                } else {
                    if (phoneInput.getText().toString().length() > 0) {
                        phoneClearButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        phoneInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching a field that shows masked text wipes it, so the user types a fresh
                // value. The stored phoneNumber is kept until submit reads the new text.
                if (phoneInput.getText().toString().contains("*")) {
                    phoneInput.setText("");
                }
                phoneError.setVisibility(View.GONE);
                // Returning false lets the EditText handle the touch normally, so focus and cursor
                // placement still happen.
                return false;
            }
        });
        idInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    idClearButton.setVisibility(View.GONE);
                } else {
                    if (idInput.getText().toString().length() > 0) {
                        idClearButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        idInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (idInput.getText().toString().contains("*")) {
                    idInput.setText("");
                }
                userIdError.setVisibility(View.GONE);
                return false;
            }
        });

        PaymentVerifier.trackScreen(this, R.string.tracert_ph_telecom_query);
    }

    /**
     * Keeps the clear button and icon in step with whether the phone field has text, then
     * re-evaluates the submit button.
     */
    private TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // This local variable shadows the field and is used only for the emptiness check.
            String phoneNumber = "" + phoneInput.getText();
            if (phoneNumber.length() == 0) {
                phoneClearButton.setVisibility(View.GONE);
                phoneIcon.setImageResource(R.drawable.ic_phone_number_before);
            } else {
                phoneClearButton.setVisibility(View.VISIBLE);
                phoneIcon.setImageResource(R.drawable.ic_phone_number_after);
            }
            updateSubmitState();
        }
    };
    /**
     * Normalizes ID input. Text is uppercased, and once the text reaches 3 or more characters any
     * non-digit typed at the end is removed.
     */
    private TextWatcher idWatcher = new TextWatcher() {
        // Set by onTextChanged and read in afterTextChanged for the same edit. It is left
        // unchanged when the text has 1 or 2 characters, so those lengths reuse the previous
        // value.
        private Boolean lastCharIsDigit = false;

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            if (charSequence.length() == 0) {
                lastCharIsDigit = false;
            } else if (charSequence.length() != 1 && charSequence.length() != 2) {
                // For lengths of 3 or more it records whether the final character is a digit. For
                // example, "A12" gives true and "A12B" gives false.
                lastCharIsDigit = Character.isDigit(
                        String.valueOf(charSequence.charAt(charSequence.length() - 1)).charAt(0));
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String str = idInput.getText().toString();
            str = str.toUpperCase();
            // The listener is detached while the text is rewritten so setText does not re-enter
            // this watcher. It is attached again afterwards.
            if (!lastCharIsDigit && !str.isEmpty()) {
                idInput.removeTextChangedListener(this);
                // For 1 or 2 characters the text is only replaced by its uppercase form. For
                // example, "a" becomes "A" when the flag is false.
                if (str.length() == 1 || str.length() == 2) {
                    idInput.setText(str);
                    idInput.setSelection(str.length());
                } else {
                    // With 3 or more characters and a non-digit at the end, the last character is
                    // dropped. For example, "A123B" becomes "A123", with the cursor at 4.
                    idInput.setText(str.subSequence(0, str.length() - 1));
                    idInput.setSelection(str.length() - 1);
                }
                idInput.addTextChangedListener(this);
            }
            // str still holds the uppercased text from before any trimming, so the clear button
            // and icon follow that length.
            if (str.length() == 0) {
                idClearButton.setVisibility(View.GONE);
                idIcon.setImageResource(R.drawable.ic_idenity_before);
            } else {
                idClearButton.setVisibility(View.VISIBLE);
                idIcon.setImageResource(R.drawable.ic_idenity_after);
            }
            updateSubmitState();
        }
    };

    /**
     * onResume runs after onCreate and again after returning from the history picker, the bill
     * screen or the terms screen, so this setup repeats on each return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        final KgiTelecomQueryActivity activity = KgiTelecomQueryActivity.this;
        if (KgiTelecomHistoryStore.instance == null) {
            KgiTelecomHistoryStore.instance = new KgiTelecomHistoryStore();
        }
        historyRows = KgiTelecomHistoryStore.loadHistory();
        // With saved history, the record button opens the history picker with request code 214.
        // The early return also skips the automatic carrier picker.
        if (historyRows.size() > 0) {
            billRecordButton.setBackgroundResource(R.drawable.kgi_billrecord_yellow_shape);
            billRecordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(activity, KgiHistorySelectActivity.class);
                    it.putExtra("kgi_source", "kgi_telecom");
                    activity.startActivityForResult(it, 214);
                    overridePendingTransition(R.anim.anim_down_up, R.anim.anim_out_up);
                }
            });
            return;
        }
        // Without history, the button is greyed out and its click listener is removed.
        billRecordButton.setBackgroundResource(R.drawable.kgi_billrecord_gray_shape);
        billRecordButton.setOnClickListener(null);

        // The carrier picker opens automatically whenever the screen resumes with no carrier
        // chosen and no history. Its listener does the same work as the one behind the carrier
        // section.
        if (telecomNameView.getText().toString().length() == 0) {
            //選電信公司
            final CarrierPickerDialog dialog = new CarrierPickerDialog(KgiTelecomQueryActivity.this);
            dialog.itemSelectListener = new CarrierPickerDialog.ItemSelectListener() {
                @Override
                public void onItemSelected(String item) {
                    operator = CarrierNames.carrierCodes[CarrierNames.indexOfName(item)];
                    selectedTelecomName = item;
                    telecomNameView.setText(item);
                    telecomIcon.setImageResource(R.drawable.ic_telecom_after);
                    validateTelecom();
                    dialog.cancel();
                    updateSubmitState();
                    phoneInput.requestFocus();
                    int count = phoneInput.getText().length();
                    phoneInput.setSelection(count);
                    if (count == 0) {
                        phoneInput.requestFocus();
                        phoneInput.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ((InputMethodManager) AppUtil.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE)).
                                        showSoftInput(phoneInput, 0);
                            }
                        }, 50);
                    }
                }
            };
            dialog.show();
        }
    }

    /**
     * Returns true exactly when a carrier name is shown. It adjusts the margins of the carrier and
     * phone sections the same way the phone check does for the phone and ID sections.
     */
    final boolean validateTelecom() {
        if (telecomNameView.getText().toString().length() == 0) {
            telecomError.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) telecomSection.getLayoutParams();
            layoutParams.bottomMargin = (int) (0f * DeviceMetricsUtil.density);
            telecomSection.setLayoutParams(layoutParams);
            layoutParams = (LinearLayout.LayoutParams) phoneSection.getLayoutParams();
            layoutParams.topMargin = (int) (10f * DeviceMetricsUtil.density);
            layoutParams.bottomMargin = (int) (10f * DeviceMetricsUtil.density);
            phoneSection.setLayoutParams(layoutParams);
            return false;
        } else {
            telecomError.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) telecomSection.getLayoutParams();
            layoutParams.bottomMargin = (int) (10f * DeviceMetricsUtil.density);
            telecomSection.setLayoutParams(layoutParams);
            layoutParams = (LinearLayout.LayoutParams) phoneSection.getLayoutParams();
            layoutParams.topMargin = (int) (0f * DeviceMetricsUtil.density);
            layoutParams.bottomMargin = (int) (10f * DeviceMetricsUtil.density);
            phoneSection.setLayoutParams(layoutParams);
            return true;
        }
    }

    /**
     * The button is enabled only when all three fields are non-empty and the policy is accepted.
     * Formats are not checked here, and masked text counts as non-empty.
     */
    final void updateSubmitState() {
        submitButton.disable();
        int telecomSize = telecomNameView.getText().toString().length();
        int phoneSize = phoneInput.getText().toString().length();
        int idSize = idInput.getText().toString().length();

        if (telecomSize > 0 && (phoneSize > 0 && idSize > 0) && policyAccepted) {
            submitButton.enable();
        }
    }

    /**
     * Request code 214 is the history picker and 218 is the bill screen. Other result codes fall
     * through without changes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            //歷史紀錄回呼
            case 214:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // This local variable shadows the selectedTelecomName field, so only the
                        // label changes here. Submit later reads the field back from
                        // telecomNameView.
                        String selectedTelecomName = data.getExtras().getString("kgi_telecom_name");
                        phoneNumber = data.getExtras().getString("kgi_phone_number");
                        userId = data.getExtras().getString("kgi_user_id");
                        telecomNameView.setText(selectedTelecomName);
                        operator = CarrierNames.carrierCodes[CarrierNames.indexOfName(selectedTelecomName)];
                        telecomIcon.setImageResource(R.drawable.ic_telecom_after);
                        // The real values are stored in the fields, and the inputs show masked
                        // text, as in the profile prefill. Each setText fires a watcher, and each
                        // watcher also calls updateSubmitState.
                        phoneInput.setText(AccountCipher.maskPhoneSafe(phoneNumber));
                        idInput.setText(AccountCipher.maskPhone(userId));
                        updateSubmitState();
                        break;
                }
                break;
            //繳費確認頁回呼 onActivityResult
            case 218:
                switch (resultCode) {
                    case RESULT_OK:
                        // The bill screen returns a "target" extra. "kgi_finish" closes this
                        // screen. "kgi_continue" and "kgi_try_again" start a new instance of it
                        // and finish this one, which gives an empty form. Any other value changes
                        // nothing.
                        String target = data.getExtras().getString("target");
                        String continue_or_tryagain = "kgi_continue"; //繼續繳費
                        String go_home = "kgi_finish"; //回首頁
                        if (go_home.equals(target)) {
                            finish();
                        } else if (continue_or_tryagain.equals(target) || "kgi_try_again".equals(target)) {
                            Intent it = new Intent(KgiTelecomQueryActivity.this, KgiTelecomQueryActivity.class);
                            startActivity(it);
                            finish();
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Shared by the bill query request. Loading is hidden and the error is reported before any
     * dialog is shown.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError e) {
            hideLoading();
            AppUtil.reportException(e);
            // When the server sent any response, a generic connection-failure dialog is shown.
            if (e.networkResponse != null) {
                new ConfirmDialog(KgiTelecomQueryActivity.this,
                        R.string.connect_fail_and_try).show();
            } else {
                // Without a response, only an error whose class is exactly TimeoutError shows the
                // "22003" message. Other failures only report the error.
                if (e.getClass().equals(TimeoutError.class)) {
                    new ConfirmDialog(KgiTelecomQueryActivity.this,
                            ErrorCodeHelper.getInstance().getErrorMessage("22003")).show();
                }
            }
        }
    };
}
