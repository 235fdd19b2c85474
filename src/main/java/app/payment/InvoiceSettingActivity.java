/*
 * Edits the user's invoice settings: the user picks an invoice storage method from a bottom sheet,
 * fills in the fields shown for that method, and submits them to the update-invoice-setting API.
 * The views themselves hold all form state. Every picker, focus and text listener calls
 * updateSubmitState, which enables the submit button only when the selected method's fields pass
 * its checks. On startup onCreate fills the views from encrypted preferences keys I1 to I9, and a
 * successful response writes the same keys back before the activity closes.
 */
package app.payment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.cocosw.bottomsheet.BottomSheet;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.R;

public class InvoiceSettingActivity extends BaseActivity {

    /**
     * View references looked up once in onCreate; there is no separate model, so validation, the
     * request payload and the saved preferences all read the current text back from these views.
     */
    private RelativeLayout methodLayout, countyLayout, cityLayout, addressLayout;
    private TextView methodText, cityText, memberLabel;
    private TextView districtText, zipcodeText;
    private EditText addressInput;
    private FormInputView phoneBarcodeInput, moicaInput, ubnInput;
    private FormInputView loveCodeInput;
    private LinearLayout memberLayout;
    private BottomButtonBar submitButton;

    @Override
    protected final int getPageType() {
        return 3;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate and setContentView, the point where a theme has to be in
        // place to apply to the inflated layout.
        themeResId = R.style.AppThemeWhite;
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_payment_invoice_setting);

        /* Init toolbar */
        setToolbarTitle(R.string.menu_invoice_setting);
        setToolbarIcon(R.drawable.ic_store_invoice);
        initToolbar();
        showToolbarNavigation();
        // Final alias so the anonymous listeners below can reach this activity's private fields by
        // an explicit name.
        final InvoiceSettingActivity activity = this;
        setToolbarNavigationListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });


        memberLayout = (LinearLayout)findViewById(R.id.member_layout);

        memberLabel = (TextView)findViewById(R.id.member_label);

        cityText = (TextView)findViewById(R.id.city_value);
        districtText = (TextView)findViewById(R.id.district_value);
        zipcodeText = (TextView)findViewById(R.id.zipcode_value);

        cityLayout = (RelativeLayout)findViewById(R.id.city_layout);
        cityLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The district list is looked up by city name, so this picker does nothing until a
                // city has been chosen.
                if (activity.cityText.getText().toString().isEmpty()) return;

                BottomSheet.Builder builder = new BottomSheet.Builder(activity).title("鄉鎮市區");
                // Each row's first column is the district name shown; the sheet item id is the row
                // index, so `which` in the listener indexes the same list when passed to
                // getAreaName.
                final String[][] areas = RegionData.getAreas(cityText.getText().toString());
                for (int i = 0; i < areas.length; ++i) {
                    builder.sheet(i, areas[i][0]);
                }
                builder.listener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.districtText.setText(RegionData.getAreaName(activity.cityText.getText().toString(), which));
                        // The zipcode is looked up from the city and the district set on the line
                        // above, so that line must run first.
                        activity.zipcodeText.setText(RegionData.getAreaCode(activity.cityText.getText().toString(), activity.districtText.getText().toString()));
                        activity.updateSubmitState();
                    }
                });
                builder.limit(R.integer.bs_grid_columns);
                builder.show();
            }
        });

        countyLayout = (RelativeLayout)findViewById(R.id.county_layout);
        countyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomSheet.Builder builder = new BottomSheet.Builder(activity).title("縣市");
                String[] names = RegionData.getRegionNames();
                for (int i = 0; i < names.length; ++i) {
                    builder.sheet(i, names[i]);
                }
                builder.listener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Picking a city clears district and zipcode because they belong to the
                        // previous city; methods that need an address then stay disabled until a
                        // district is picked again.
                        activity.cityText.setText(RegionData.getRegionName(which));
                        activity.districtText.setText("");
                        activity.zipcodeText.setText("");
                        activity.updateSubmitState();
                    }
                });
                builder.limit(R.integer.bs_grid_columns);
                builder.show();
            }
        });

        addressInput = (EditText)findViewById(R.id.address_input);
        // Losing or gaining focus also re-runs validation, besides showing the keyboard when the
        // field gains focus.
        addressInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(activity.addressInput, InputMethodManager.SHOW_IMPLICIT);
                }
                activity.updateSubmitState();
            }
        });
        addressInput.addTextChangedListener(new TextWatcher(){
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}
            public void onTextChanged(CharSequence s, int start, int before, int count){}
            public void afterTextChanged(Editable s) {
                activity.updateSubmitState();
            }
        });

        addressLayout = (RelativeLayout)findViewById(R.id.address_layout);
        addressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping anywhere on the row moves focus to the address field and asks for the
                // soft keyboard.
                activity.addressInput.requestFocus();
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(activity.addressInput, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        phoneBarcodeInput = (FormInputView)findViewById(R.id.phone_barcode_input);
        phoneBarcodeInput.setKeyboardVisible(true);
        // FormInputView exposes its watcher as a field that is assigned directly; this input and
        // the three below re-run updateSubmitState after every edit.
        phoneBarcodeInput.mTextWatcher = new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                activity.updateSubmitState();
            }
        };

        moicaInput = (FormInputView)findViewById(R.id.moica_input);
        moicaInput.setKeyboardVisible(true);
        moicaInput.mTextWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                activity.updateSubmitState();
            }
        };

        ubnInput = (FormInputView)findViewById(R.id.ubn_input);
        ubnInput.setKeyboardVisible(true);
        ubnInput.mTextWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                activity.updateSubmitState();
            }
        };

        loveCodeInput = (FormInputView)findViewById(R.id.love_code_input);
        loveCodeInput.setKeyboardVisible(true);
        loveCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // On focus, the default donation text is cleared so the user types a code into
                    // an empty field instead of editing that text.
                    if (activity.loveCodeInput.editText.getText().toString().equals("621 漸凍人協會"))
                        activity.loveCodeInput.setText("");
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(activity.loveCodeInput, InputMethodManager.SHOW_IMPLICIT);
                }
                activity.updateSubmitState();
            }
        });
        loveCodeInput.mTextWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                activity.updateSubmitState();
            }
        };

        methodText = (TextView)findViewById(R.id.method_value);

        methodLayout = (RelativeLayout)findViewById(R.id.method_layout);
        methodLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomSheet.Builder builder = new BottomSheet.Builder(activity).title("發票儲存方式");
                String[] names = TransactionType.getTypes();
                for (int i = 0; i < names.length; ++i) {
                    builder.sheet(i, names[i]);
                }
                builder.listener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // `which` is the picked index; all method-specific views are hidden and
                        // every input, including the address, is cleared before the switch shows
                        // only the views for that index.
                        activity.methodText.setText(TransactionType.getType(which));
                        activity.memberLabel.setVisibility(View.GONE);
                        activity.memberLayout.setVisibility(View.GONE);
                        activity.phoneBarcodeInput.setVisibility(View.GONE);
                        activity.moicaInput.setVisibility(View.GONE);
                        activity.ubnInput.setVisibility(View.GONE);
                        activity.loveCodeInput.setVisibility(View.GONE);
                        activity.cityText.setText("");
                        activity.districtText.setText("");
                        activity.zipcodeText.setText("");
                        activity.addressInput.setText("");
                        activity.phoneBarcodeInput.setText("");
                        activity.moicaInput.setText("");
                        activity.ubnInput.setText("");
                        activity.loveCodeInput.setText("");
                        // The case numbers must follow the order of TransactionType.getTypes(),
                        // because the restore code and updateSubmitState pair these same views
                        // with the method labels by string comparison.
                        switch (which) {
                            case 0: {
                                activity.memberLabel.setVisibility(View.VISIBLE);
                                activity.memberLayout.setVisibility(View.VISIBLE);
                                break;
                            }
                            case 1: {
                                activity.phoneBarcodeInput.setVisibility(View.VISIBLE);
                                break;
                            }
                            case 2: {
                                activity.moicaInput.setVisibility(View.VISIBLE);
                                break;
                            }
                            case 3: {
                                activity.ubnInput.setVisibility(View.VISIBLE);
                                // memberLayout is shown for both this case and case 0; these are
                                // the two methods for which updateSubmitState requires city,
                                // district and address.
                                activity.memberLayout.setVisibility(View.VISIBLE);
                                break;
                            }
                            case 4: {
                                activity.loveCodeInput.setVisibility(View.VISIBLE);
                                // Fills the default donation text when the field is empty; submit
                                // and the success handler turn that text into "621".
                                if (activity.loveCodeInput.editText.getText().toString().equals(""))
                                    activity.loveCodeInput.setText("621 漸凍人協會");
                                break;
                            }
                        }
                        activity.updateSubmitState();
                    }
                });
                builder.limit(R.integer.bs_grid_columns);
                builder.show();
            }
        });

        submitButton = (BottomButtonBar)findViewById(R.id.submit_button);
        // Starts disabled; the updateSubmitState call at the end of onCreate decides the first
        // state from the restored values.
        submitButton.disable();
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Address fields are always sent; the ban and love code start as the raw input
                    // text, and the branches below overwrite them so that only the selected
                    // method's identifier is non-empty.
                    JSONObject payload = new JSONObject();
                    payload.put("address_city", activity.cityText.getText().toString());
                    payload.put("address_area", activity.districtText.getText().toString());
                    payload.put("address_zipcode", activity.zipcodeText.getText().toString());
                    payload.put("address_detail", activity.addressInput.getText().toString());
                    payload.put("invoice_ban", activity.ubnInput.editText.getText().toString());
                    payload.put("invoice_love_code", activity.loveCodeInput.editText.getText().toString());

                    String invoiceMethod = activity.methodText.getText().toString();
                    payload.put("invoice_method", TransactionType.typeToCode(invoiceMethod));
                    // Example: with this method and input "/abc1234", both carrier ids become
                    // "/ABC1234" and the love code and ban are blanked. A method with no branch
                    // here sends no carrier id keys at all.
                    if (invoiceMethod.equals("手機條碼")) {
                        payload.put("invoice_carrier_id_1", activity.phoneBarcodeInput.editText.getText().toString().toUpperCase());
                        payload.put("invoice_carrier_id_2", activity.phoneBarcodeInput.editText.getText().toString().toUpperCase());
                        payload.put("invoice_love_code", "");
                        payload.put("invoice_ban", "");
                    } else if (invoiceMethod.equals("自然人憑證")) {
                        payload.put("invoice_carrier_id_1", activity.moicaInput.editText.getText().toString().toUpperCase());
                        payload.put("invoice_carrier_id_2", activity.moicaInput.editText.getText().toString().toUpperCase());
                        payload.put("invoice_love_code", "");
                        payload.put("invoice_ban", "");
                    } else if (invoiceMethod.equals("捐贈發票")) {
                        String loveCode = activity.loveCodeInput.editText.getText().toString();
                        if (loveCode.equals("621 漸凍人協會")) {
                            // The default display text is sent as the plain code "621"; any other
                            // text is sent as typed.
                            loveCode = "621";
                        }
                        payload.put("invoice_carrier_id_1", "");
                        payload.put("invoice_carrier_id_2", "");
                        payload.put("invoice_love_code", loveCode);
                        payload.put("invoice_ban", "");
                    } else if (invoiceMethod.equals("三聯式發票") && !activity.ubnInput.editText.getText().toString().isEmpty()) {
                        payload.put("invoice_carrier_id_1", "");
                        payload.put("invoice_carrier_id_2", "");
                        payload.put("invoice_love_code", "");
                        payload.put("invoice_ban", activity.ubnInput.editText.getText().toString());
                    }

                    // Success or server-side rejection arrives in responseListener; a failed
                    // request goes to errorListener.
                    ApiRequest2 apiRequest = new ApiRequest2(
                            AppUtil.getApiUrl("/api/user/update-invoice-setting"),
                            payload, responseListener, errorListener, submitButton, activity
                    );
                    AppUtil.getInstance().addToRequestQueue(apiRequest, false);
                } catch (Exception e) {
                    // Building the payload can throw JSONException; the exception is reported and
                    // no request is queued.
                    AppUtil.reportException(e);
                }
            }
        });

        /* Init state */
        AppUtil.EncryptedPrefs editor = AppUtil.getInstance().new EncryptedPrefs();

        // "C1" is the code used when nothing has been saved yet; codeToType turns the stored code
        // into the label that drives the visibility chain and validation below.
        String invoiceMethod = TransactionType.codeToType(editor.getString("I1", "C1"));

        methodText.setText(invoiceMethod);
        String city = editor.getString("I2", "");
        String area = editor.getString("I3", "");
        // A stored "0" means no selection, so city or area is shown empty; that keeps the district
        // picker locked and makes validation treat the address as missing.
        if (city.equals("0")) city = "";
        if (area.equals("0")) area = "";
        cityText.setText(city);
        districtText.setText(area);
        zipcodeText.setText(editor.getString("I4", ""));
        addressInput.setText(editor.getString("I5", ""));

        // I8 holds the saved carrier id and is loaded into both the phone-barcode and certificate
        // inputs; only the one made visible below is used, and switching method clears both.
        if (!invoiceMethod.equals("會員載具")) {
            phoneBarcodeInput.setText(editor.getString("I8", ""));
            moicaInput.setText(editor.getString("I8", ""));
        }
        ubnInput.setText(editor.getString("I7", ""));
        AppUtil.i("App.getInstance().getPrefs(App.INVOICE_DONATE_NO):" + editor.getString("I6", ""));
        loveCodeInput.setText(editor.getString("I6", ""));
        // Only the views for the restored method are made visible; this chain must stay in step
        // with the switch in the method picker.
        if (invoiceMethod.equals("會員載具")) {
            memberLabel.setVisibility(View.VISIBLE);
            memberLayout.setVisibility(View.VISIBLE);
        } else if (invoiceMethod.equals("手機條碼")) {
            phoneBarcodeInput.setVisibility(View.VISIBLE);
        } else if (invoiceMethod.equals("自然人憑證")) {
            moicaInput.setVisibility(View.VISIBLE);
        } else if (invoiceMethod.equals("三聯式發票")) {
            ubnInput.setVisibility(View.VISIBLE);
            memberLayout.setVisibility(View.VISIBLE);
        } else if (invoiceMethod.equals("捐贈發票")) {
            loveCodeInput.setVisibility(View.VISIBLE);
        }
        // Sets the initial button state now that every view has been filled.
        updateSubmitState();
    }

    /**
     * Handles the API reply; the body's "response" field holds a JSON string that is parsed a
     * second time, and its "result" value selects success or one of the error dialogs.
     */
    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            final InvoiceSettingActivity activity = InvoiceSettingActivity.this;
            try {
                JSONObject data = new JSONObject(response.getString("response"));
                if ("success".equals(data.getString("result"))) {
                    // Values are read from the views at response time, not from the submitted
                    // payload.
                    String invoiceMethod = methodText.getText().toString();

                    AppUtil.EncryptedPrefs editor = AppUtil.getInstance().new EncryptedPrefs();

                    // Same keys that onCreate reads; I1 stores the method code from typeToCode, so
                    // codeToType can map it back to the label on the next start.
                    editor.putString2("I1", TransactionType.typeToCode(invoiceMethod));
                    editor.putString2("I2", cityText.getText().toString());
                    editor.putString2("I3", districtText.getText().toString());
                    editor.putString2("I4", zipcodeText.getText().toString());
                    editor.putString2("I5", addressInput.getText().toString());

                    String s = loveCodeInput.editText.getText().toString();
                    if (s.equals("621 漸凍人協會")) s = "621";
                    editor.putString2("I6", s);

                    editor.putString2("I7", ubnInput.editText.getText().toString());
                    // I8 and I9 both get the phone barcode for that method, and the certificate
                    // input text for every other method.
                    if (invoiceMethod.equals("手機條碼")) {
                        editor.putString2("I8", phoneBarcodeInput.editText.getText().toString());
                        editor.putString2("I9", phoneBarcodeInput.editText.getText().toString());
                    } else {
                        editor.putString2("I8", moicaInput.editText.getText().toString());
                        editor.putString2("I9", moicaInput.editText.getText().toString());
                    }
                    // The puts are committed with a single apply after all of them, and only when
                    // the wrapper holds an editor.
                    if (editor.editor != null) {
                        editor.editor.apply();
                    }

                    activity.finish();
                } else if ("invalid_npoban".equals(data.getString("result"))) {
                    new ConfirmDialog(activity, "您設定的愛心碼有誤\n請檢查輸入是否正確").show();
                } else if ("invalid_phone_barcode".equals(data.getString("result"))) {
                    new ConfirmDialog(activity, "您設定的手機條碼有誤\n請檢查輸入是否正確").show();
                } else if ("invalid_moica".equals(data.getString("result"))) {
                    new ConfirmDialog(activity, "您設定的自然人憑證格式不符\n請檢查輸入是否正確").show();
                } else {
                    new ConfirmDialog(activity, "您的網路訊號不穩\n請確認網路連線狀況").show();
                }
            } catch (Exception e) {
                // A reply without "response" or "result", or with an unparsable body, is reported
                // and leaves the activity open with nothing saved.
                AppUtil.reportException(e);
            }
        }
    };

    /**
     * Disables the button first and returns at the first failed check, so it is enabled only when
     * the last line is reached; only the selected method's fields are checked, and for the member
     * method city, district and address must be non-empty while the zipcode is not checked.
     */
    final void updateSubmitState() {
        submitButton.disable();

        String city = cityText.getText().toString();
        String district = districtText.getText().toString();
        String address = addressInput.getText().toString();

        String invoiceMethod = methodText.getText().toString();

        /* Must check method first */
        if (invoiceMethod.isEmpty())
            return;

        if (invoiceMethod.equals("會員載具")) {
            if (city.isEmpty() || district.isEmpty() || address.isEmpty())
                return;
        }
        if (invoiceMethod.equals("手機條碼")) {
            // Eight characters: a slash followed by seven letters, digits, '+', '-' or '.'. For
            // example "/ABC+12." passes and "ABC12345" fails.
            String regex = "^/{1}[0-9A-Za-z+\\-.]{7}$";
            if (phoneBarcodeInput.editText.getText().toString().length() != 8) {
                return;
            } else {
                String input = phoneBarcodeInput.editText.getText().toString();
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(input);
                // Check if pattern matches
                if (!matcher.matches()) {
                    return;
                }
            }
        }
        if (invoiceMethod.equals("自然人憑證")) {
            // Two letters then fourteen digits, sixteen characters in all; "AB12345678901234"
            // passes.
            String regex = "^[A-Za-z]{2}[0-9]{14}$";
            if (moicaInput.editText.getText().toString().length() != 16) {
                return;
            } else {
                String input = moicaInput.editText.getText().toString();
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(input);
                // Check if pattern matches
                if (!matcher.matches()) {
                    return;
                }
            }
        }
        if (invoiceMethod.equals("捐贈發票")) {
            if (loveCodeInput.editText.getText().toString().isEmpty())
                return;
            // Three to seven digits, so "1234" passes and "12" fails; the default donation text is
            // accepted separately by the check below.
            String regex = "^[0-9]{3,7}$";
            String input = loveCodeInput.editText.getText().toString();
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(input);
            // Check if pattern matches
            if (!matcher.matches() && !loveCodeInput.editText.getText().toString().equals("621 漸凍人協會")) {
                return;
            }
        }
        if (invoiceMethod.equals("三聯式發票")) {
            // The UBN must be exactly eight characters and pass PasswordRules.isValidChecksum8,
            // and this method also requires city, district and address.
            if (ubnInput.editText.getText().toString().isEmpty() || ubnInput.editText.getText().toString().length() != 8 || !PasswordRules.isValidChecksum8(ubnInput.editText.getText().toString()) ||
                    city.isEmpty() || district.isEmpty() || address.isEmpty())
                return;
        }

        // Reached only when no check above returned.
        submitButton.enable();
    }
}
