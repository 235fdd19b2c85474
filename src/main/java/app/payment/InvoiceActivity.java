/*
 * Collects a delivery address and an electronic-invoice choice, checks them as they change, saves
 * them to the server and then hands off to payment. onCreate wires every field and then fetches
 * saved user data, which infoListener pours into the form. Edits, focus changes and bottom-sheet
 * picks call updateSubmitState, the only place that enables the submit button. Submit posts the
 * form, and on success orderListener reads the cached product id and calls onProductIdReady. That
 * method either starts payment or first sends the user to add a card, resuming in
 * onActivityResult. The product price and id come from StringCache, which cancel clears.
 */
package app.payment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.cocosw.bottomsheet.BottomSheet;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.TransactionRow;

public class InvoiceActivity extends BaseActivity {

    /**
     * Lets the anonymous and inner listeners pass the activity as Context and caller without
     * writing InvoiceActivity.this.
     */
    private InvoiceActivity activity = this;

    private AmountInputView amountBar;

    private TextView name;
    private TextView phone;
    private TextView city;
    private RelativeLayout cityLayout;
    private TextView area;
    private TextView zipcode;
    private RelativeLayout districtLayout;
    private EditText addressDetail;
    private RelativeLayout addressLayout;

    private EditText carrierId;
    private RelativeLayout carrierLayout;
    private EditText loveCode;
    private RelativeLayout donateLayout;
    private EditText invoiceBan;
    private RelativeLayout tripleLayout;
    private TextView invoiceMethod;
    private RelativeLayout invoiceMethodLayout;

    private ImageButton agreeCheckbox;
    private TextView agreementText;

    private BottomButtonBar cancelButton;
    private BottomButtonBar submitButton;

    /**
     * Starts true, so the terms checkbox begins ticked. The checkbox toggles it, and
     * updateSubmitState never enables submit while it is false.
     */
    private boolean agreed = true;

    private Response.Listener<JSONObject> infoListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            try {
                // The payload is a JSON string nested under the key response, so it is parsed a
                // second time. Any result other than success leaves the form untouched.
                JSONObject json = new JSONObject(response.getString("response"));
                if ("success".equals(json.getString("result"))) {
                    city.setText(json.getString("address_city"));
                    area.setText(json.getString("address_area"));
                    zipcode.setText(json.getString("address_zipcode"));
                    addressDetail.setText(json.getString("address_detail"));
                    name.setText(json.getString("name"));
                    phone.setText(json.getString("phone"));

                    invoiceMethod.setText(InvoiceUtils.getInvoiceMethodLabel(json.getString("invoice_method")));
                    // The extra section to show is chosen by comparing the displayed label, so the
                    // label text from InvoiceUtils must match these literals exactly. A label that
                    // matches none of them shows no section.
                    if (invoiceMethod.getText().toString().equals("共通性載具")) {
                        carrierLayout.setVisibility(View.VISIBLE);
                    } else if (invoiceMethod.getText().toString().equals("捐贈發票")) {
                        donateLayout.setVisibility(View.VISIBLE);
                    } else if (invoiceMethod.getText().toString().equals("三聯式發票")) {
                        tripleLayout.setVisibility(View.VISIBLE);
                    }

                    carrierId.setText(json.getString("invoice_carrier_id_1"));
                    // An empty love code is not written, so any value already in the field is
                    // kept.
                    if (!json.getString("invoice_love_code").isEmpty()) {
                        loveCode.setText(json.getString("invoice_love_code"));
                    }
                    invoiceBan.setText(json.getString("invoice_ban"));

                    updateSubmitState();
                }
            } catch (Exception e) {
                // JSONObject.getString throws when a key is absent. That jumps here and skips
                // every later field and the final submit-state update.
                AppUtil.reportException(e);
            }
        }
    };

    private Response.Listener<JSONObject> orderListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            try {
                JSONObject json = new JSONObject(response.getString("response"));
                if ("success".equals(json.getString("result"))) {
                    // Reaching this line means the server saved the form. The product id is read
                    // from StringCache, and if it is null, onProductIdReady starts no payment.
                    onProductIdReady(StringCache.get("24h_wall_product_id"));
                }
            } catch (Exception e) {
                AppUtil.reportException(e);
            }
        }
    };

    /**
     * Kept so the flow can resume after AddCreditCardActivity returns, because onActivityResult
     * reads it.
     */
    private String productId;

    /**
     * Stores the id before checking cards so it survives the detour to add one. With no enabled
     * card, a dialog offers to add one; otherwise payment starts at once, but only if the id is
     * non-null.
     */
    private void onProductIdReady(String productId) {
        this.productId = productId;
        if (CreditCardRepository.getInstance().getEnabledCards().size() == 0) {
            MessageDialog dlg = new MessageDialog(this, "您必須新增一張信用卡，才可進行付款");
            dlg.cancelButton.setText("取消");
            dlg.confirmButton.setText("新增信用卡");
            dlg.listener = new AddCardListener(this);
            dlg.show();
        } else if (productId != null) {
            startPayment(productId);
        }
    }

    /**
     * Confirming opens AddCreditCardActivity for a result with request code 118, the code
     * onActivityResult matches. Cancelling does nothing and leaves the user on the form.
     */
    final class AddCardListener implements MessageDialog.ConfirmListener {

        private InvoiceActivity activity;

        AddCardListener(InvoiceActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onConfirm() {
            Intent intent = new Intent(activity, AddCreditCardActivity.class);
            activity.startActivityForResult(intent, 118);
            activity.overridePendingTransition(R.anim.pull_in_bottom, R.anim.push_out_top);
        }

        @Override
        public void onCancel2() {

        }
    }

    // Enables the submit button only when the form is complete and valid.
    private void updateSubmitState() {
        // Disabled first, so every early return below leaves submit off. Only input that passes
        // every check reaches enable.
        submitButton.disable();

        String m = city.getText().toString();
        String a = area.getText().toString();
        String d = addressDetail.getText().toString();
        String iv = invoiceMethod.getText().toString();
        
        // City, area and address detail must be non-empty; name, phone and zipcode are not
        // checked.
        if (!agreed) return;
        if (m.isEmpty()) return;
        if (a.isEmpty()) return;
        if (d.isEmpty()) return;

        if (iv.isEmpty()) return;
        // For the carrier method the code must be exactly 8 or 16 characters, and each length has
        // its own pattern.
        if (iv.equals("共通性載具") && carrierId.getText().toString().isEmpty()) return;
        if (iv.equals("共通性載具") && (carrierId.getText().toString().length() != 8) && (carrierId.getText().toString().length() != 16)) return;
        if (iv.equals("共通性載具") && (carrierId.getText().toString().length() == 8)) {
            // For 8 characters: a slash followed by seven digits, letters, plus, minus or dot. For
            // example /AB12+.9 passes, while AB123456 fails because it lacks the slash.
            final String regex = "^/{1}[0-9A-Za-z+\\-.]{7}$";
            String s = carrierId.getText().toString();
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(s);
            if (!matcher.matches()) return;
        }
        if (iv.equals("共通性載具") && (carrierId.getText().toString().length() == 16)) {
            // For 16 characters: two letters then fourteen digits. AB12345678901234 passes;
            // ABC1234567890123 fails. Either letter case is accepted here because submit
            // upper-cases the code.
            final String regex = "^[A-Za-z]{2}[0-9]{14}$";
            String s = carrierId.getText().toString();
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(s);
            if (!matcher.matches()) return;
        }

        // Donation needs any non-empty love code. The triple-part method needs exactly 8
        // characters, and nothing checks that they are digits.
        if (iv.equals("捐贈發票") && loveCode.getText().toString().isEmpty()) return;
        if (iv.equals("三聯式發票") && invoiceBan.getText().toString().isEmpty()) return;
        if (iv.equals("三聯式發票") && (invoiceBan.getText().toString().length() != 8)) return;

        submitButton.enable();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Assigned before super.onCreate; moving it after that call would leave it unset while the
        // base class's onCreate runs.
        themeResId = R.style.AppTheme_NoBackgroundDim;

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_invoice);

        initToolbar();

        amountBar = findViewById(R.id.amountBar);
        // The bar is capped at 10000 and shows the cached product price with no fee.
        // Integer.parseInt throws on a missing or non-numeric price, and nothing in onCreate
        // catches it.
        amountBar.setMaxMoney(10000);
        amountBar.setMoney(Integer.parseInt(StringCache.get("24h_wall_product_price")));
        amountBar.setFee(0);
        amountBar.setViewFeeDescriptionText("　　　　");

        name = findViewById(R.id.text_name);
        phone = findViewById(R.id.text_phone);
        city = findViewById(R.id.text_city);
        cityLayout = findViewById(R.id.city);
        cityLayout.setOnClickListener(new CityClickListener(activity));
        area = findViewById(R.id.text_district);
        zipcode = findViewById(R.id.text_code);
        districtLayout = findViewById(R.id.district);
        districtLayout.setOnClickListener(new AreaClickListener(activity));
        addressDetail = findViewById(R.id.text_address);
        // Each text field with a focus listener shows the soft keyboard when it gains focus, and
        // revalidates on both gaining and losing focus. Its TextWatcher revalidates after every
        // edit.
        addressDetail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(addressDetail, InputMethodManager.SHOW_IMPLICIT);
                }
                updateSubmitState();
            }
        });
        addressDetail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState();
            }
        });
        addressLayout = findViewById(R.id.address);
        // Tapping the surrounding row moves focus into the field and opens the keyboard, so the
        // whole row acts as the input target.
        addressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addressDetail.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(addressDetail, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        carrierId = findViewById(R.id.text_carrier_id);
        carrierId.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(carrierId, InputMethodManager.SHOW_IMPLICIT);
                }
                updateSubmitState();
            }
        });
        carrierId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState();
            }
        });
        carrierLayout = findViewById(R.id.carrier);
        carrierLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                carrierId.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(carrierId, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        // The love-code field revalidates only on edits; it has no focus listener, and
        // donateLayout gets no click handler.
        loveCode = findViewById(R.id.text_invoice_donate);
        loveCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState();
            }
        });
        donateLayout = findViewById(R.id.donate);
        invoiceBan = findViewById(R.id.text_invoice_ban);
        invoiceBan.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(invoiceBan, InputMethodManager.SHOW_IMPLICIT);
                }
                updateSubmitState();
            }
        });
        invoiceBan.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState();
            }
        });
        tripleLayout = findViewById(R.id.triple);
        tripleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invoiceBan.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(invoiceBan, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        invoiceMethod = findViewById(R.id.text_invoice);
        invoiceMethodLayout = findViewById(R.id.invoice);
        invoiceMethodLayout.setOnClickListener(new InvoiceMethodClickListener(activity));

        agreeCheckbox = findViewById(R.id.agree_check);
        agreeCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon is swapped to match the new state before revalidating, so the picture
                // and the flag stay in step.
                agreed = !agreed;
                if (agreed) {
                    agreeCheckbox.setImageResource(R.drawable.ic_checkbox_s_after);
                } else {
                    agreeCheckbox.setImageResource(R.drawable.ic_checkbox_s_before);
                }
                updateSubmitState();
            }
        });
        agreementText = findViewById(R.id.agree_text);
        // The text is parsed as HTML so the terms phrase renders underlined and coloured. A tap
        // anywhere on the TextView opens TermsActivity.
        agreementText.setText(Html.fromHtml("我已詳閱並同意 <u><font color=\"#2865b9\">Sample Co. 電子商務約定條款</font></u>"));
        agreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, TermsActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });

        cancelButton = findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing StringCache drops the cached product id and price, along with
                // everything else it holds, before the screen closes.
                StringCache.clear();
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_in_right);
            }
        });
        submitButton = findViewById(R.id.button_submit);
        // Starts disabled until the fetched data or the user's input passes updateSubmitState.
        submitButton.disable();
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject params = new JSONObject();
                    params.put("address_city", city.getText().toString());
                    params.put("address_area", area.getText().toString());
                    params.put("address_zipcode", zipcode.getText().toString());
                    params.put("address_detail", addressDetail.getText().toString());

                    // InvoiceUtils derives the invoice_method value from the label and the carrier
                    // code. Each branch below then sends its own method's field and blanks the
                    // other three.
                    String iv = invoiceMethod.getText().toString();
                    params.put("invoice_method", InvoiceUtils.buildInvoiceMethodParam(iv, carrierId.getText().toString()));
                    if (iv.equals("共通性載具")) {
                        // The carrier code is upper-cased and sent in both carrier slots.
                        params.put("invoice_carrier_id_1", carrierId.getText().toString().toUpperCase());
                        params.put("invoice_carrier_id_2", carrierId.getText().toString().toUpperCase());
                        params.put("invoice_love_code", "");
                        params.put("invoice_ban", "");
                    } else if (iv.equals("捐贈發票")) {
                        String lc = loveCode.getText().toString();
                        // The default label that InvoiceMethodClickListener puts in the field is
                        // reduced to its leading number 7505. Any other typed text is sent
                        // unchanged.
                        if (lc.equals("7505 聯合勸募協會")) lc = "7505";
                        params.put("invoice_carrier_id_1", "");
                        params.put("invoice_carrier_id_2", "");
                        params.put("invoice_love_code", lc);
                        params.put("invoice_ban", "");
                    } else if (iv.equals("三聯式發票")) {
                        // The four invoice fields are sent only when the number is non-empty.
                        // updateSubmitState already requires 8 characters before submit is
                        // enabled.
                        if (!invoiceBan.getText().toString().isEmpty()) {
                            params.put("invoice_carrier_id_1", "");
                            params.put("invoice_carrier_id_2", "");
                            params.put("invoice_love_code", "");
                            params.put("invoice_ban", invoiceBan.getText().toString());
                        }
                    }

                    // The save goes through ApiRequest2 with orderListener as its success handler,
                    // so payment begins only after the server confirms. The submit button is also
                    // handed to the request.
                    ApiRequest2 req = new ApiRequest2(AppUtil.getApiUrl("/api/enterprise/ec1/wall/user/set-user-data"), params, orderListener, errorListener, submitButton, activity);
                    AppUtil.getInstance().addToRequestQueue(req, false);
                } catch (Exception e) {
                    AppUtil.reportException(e);
                }
            }
        });

        try {
            JSONObject params = new JSONObject();
            // The fetch sends only the current time under the key fake, so each request body
            // differs from the previous one.
            params.put("fake", Calendar.getInstance().getTime().toString());
            ApiRequest2 req = new ApiRequest2(AppUtil.getApiUrl("/api/enterprise/ec1/wall/user/get-user-data"), params, infoListener, errorListener, submitButton, this);
            AppUtil.getInstance().addToRequestQueue(req, false);
        } catch (Exception e) {
            AppUtil.reportException(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Shows the RegionData region names in a bottom sheet whose item ids are the array indices.
     * The which value therefore maps straight back through RegionData.getRegionName.
     */
    final class CityClickListener implements View.OnClickListener, DialogInterface.OnClickListener {

        private InvoiceActivity activity;

        CityClickListener(InvoiceActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            BottomSheet.Builder builder = new BottomSheet.Builder(activity)
                    .title("縣市");

            String[] ss = RegionData.getRegionNames();
            for (int i=0; i<ss.length; i++) {
                builder.sheet(i, ss[i]);
            }
            builder.listener(this);
            builder.limit(R.integer.bottom_sheet_limit);
            builder.show();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            activity.city.setText(RegionData.getRegionName(which));
            // Area and zipcode are cleared because the previous area may not belong to the new
            // city. The empty area then keeps submit disabled until a new area is picked.
            activity.area.setText("");
            activity.zipcode.setText("");
            updateSubmitState();
        }
    }

    final class AreaClickListener implements View.OnClickListener, DialogInterface.OnClickListener {

        private InvoiceActivity activity;

        AreaClickListener(InvoiceActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // With no city chosen there is no area list to offer, so the tap is ignored.
            if (activity.city.getText().toString().isEmpty()) {
                return;
            }

            BottomSheet.Builder builder = new BottomSheet.Builder(activity)
                    .title("鄉鎮市區");

            // Each area entry is an array whose first element is its display name, and its index
            // becomes the sheet item id.
            String[][] aa = RegionData.getAreas(activity.city.getText().toString());
            for (int i=0; i<aa.length; i++) {
                builder.sheet(i, aa[i][0]);
            }
            builder.listener(this);
            builder.limit(R.integer.bottom_sheet_limit);
            builder.show();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            activity.area.setText(RegionData.getAreaName(activity.city.getText().toString(), which));
            // The zipcode is looked up by city and the area name set just above, so this line must
            // follow that setText.
            activity.zipcode.setText(RegionData.getAreaCode(activity.city.getText().toString(), activity.area.getText().toString()));
            updateSubmitState();
        }
    }


    /**
     * Opens a bottom sheet of the InvoiceUtils labels, using each label's index as its item id. On
     * a pick, it shows only the section that the chosen method needs.
     */
    final class InvoiceMethodClickListener implements View.OnClickListener, DialogInterface.OnClickListener {

        private InvoiceActivity activity;

        InvoiceMethodClickListener(InvoiceActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            BottomSheet.Builder builder = new BottomSheet.Builder(activity)
                    .title("發票儲存方式");

            String[] ss = InvoiceUtils.getInvoiceMethodLabels();
            for (int i=0; i<ss.length; i++) {
                builder.sheet(i, ss[i]);
            }
            builder.listener(this);
            builder.limit(R.integer.bottom_sheet_limit);
            builder.show();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // All three sections are hidden first, so switching methods never leaves the old
            // section visible.
            carrierLayout.setVisibility(View.GONE);
            donateLayout.setVisibility(View.GONE);
            tripleLayout.setVisibility(View.GONE);

            invoiceMethod.setText(InvoiceUtils.getInvoiceMethodByIndex(which));

            // The indices must match the label order from InvoiceUtils: 1 shows the carrier row, 2
            // the donation row and 4 the triple-part row, while any other index shows none.
            // Picking 2 with an empty love code fills in a default that submit later trims to
            // 7505.
            switch (which) {
                case 1:
                    carrierLayout.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    donateLayout.setVisibility(View.VISIBLE);
                    if (activity.loveCode.getText().toString().equals("")) {
                        activity.loveCode.setText("7505 聯合勸募協會");
                    }
                    break;
                case 4:
                    tripleLayout.setVisibility(View.VISIBLE);
                    break;
            }

            updateSubmitState();
        }
    }

    /**
     * Builds a TransactionRow with fixed type, purpose and receiver values, the given product id
     * and the cached price. It then opens ParkingFeePaymentActivity with that row and the source
     * ec1_wall. A missing price makes Integer.parseInt throw here too.
     */
    private void startPayment(String productId) {
        TransactionRow txn = new TransactionRow();
        txn.setTransType("4");
        txn.setType("1");
        txn.setEc1WallProductID(productId);
        txn.setPurpose("8");
        txn.setReceiverId("UE00000000000002");
        txn.setReceiverRealname("示範商城");
        txn.setReceiverNickname("示範商城");
        txn.setMoney(Integer.parseInt(StringCache.get("24h_wall_product_price")));

        Intent intent = new Intent(this, ParkingFeePaymentActivity.class);
        intent.putExtra("source", "ec1_wall");
        intent.putExtra("txn", txn);
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_bottom, R.anim.push_out_top);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 118:
                switch (resultCode) {
                    case RESULT_OK:
                        // Payment resumes only for request 118 with RESULT_OK, a non-null result
                        // Intent and a stored product id. Any other outcome, or any other request
                        // code, leaves the user on the form.
                        if (data != null && productId != null) {
                            startPayment(productId);
                        }
                        break;
                }
                break;
        }
    }
}
