/*
 * Collects a name, phone, address and e-mail for a food order. The form is prefilled from the user
 * profile and from encrypted preferences. On continue, the fields are checked in a fixed order and
 * the last address and e-mail are saved. The four values are then posted to the login endpoint. On
 * success, the returned store list opens in TermsActivity and this screen closes. Any failure
 * shows one shared error dialog.
 */
package app.payment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.content.Intent;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.ProfileRow;

public class MenuOrderActivity extends BaseActivity {
    private OvalButtonView mCountinueView;
    String mName;
    String email;
    EditText addressField;
    EditText emailField;
    EditText nameField;
    EditText phoneField;
    String address;
    String phone;
    /**
     * Starts true, so the form can be sent without touching the toggle; each toggle click flips
     * it.
     */
    boolean consentGiven = true;
    ImageButton consentToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_order);

        setActionBarTitle("點餐資訊");

        setupToolbar();

        nameField = findViewById(R.id.nameInput);

        // Prefills from the profile only when the real name is non-empty; otherwise the field
        // keeps its layout text.
        if (ProfileRow.getInstance().getRealname()!=null && !ProfileRow.getInstance().getRealname().isEmpty()){
            nameField.setText(ProfileRow.getInstance().getRealname());
        }


        // Touching a field resets its text from the red error colour back to grey. Returning false
        // lets the normal touch handling, such as focus and cursor placement, go on.
        nameField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                nameField.setTextColor(Color.parseColor("#545454"));
                return false;
            }
        });


        phoneField = findViewById(R.id.phoneInput);



        // The phone field cannot take focus, so the keyboard does not open for it and the
        // submitted phone is normally the prefilled profile number.
        phoneField.setFocusable(false);


        if (ProfileRow.getInstance().getMobilePhone()!=null && !ProfileRow.getInstance().getMobilePhone().isEmpty()){
            phoneField.setText(ProfileRow.getInstance().getMobilePhone());
        }

        phoneField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                phoneField.setTextColor(Color.parseColor("#545454"));
                return false;
            }
        });

        addressField = findViewById(R.id.addressInput);
        addressField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                addressField.setTextColor(Color.parseColor("#545454"));
                return false;
            }
        });

        // prefill the last used delivery address and e-mail
        AppUtil util = AppUtil.getInstance();
        // EncryptedPrefs is an inner class, so it is created through an AppUtil instance.
        AppUtil.EncryptedPrefs enc = util.new EncryptedPrefs();

        // Key W2 holds the address and W1 the e-mail. Both are written at submit, and the empty
        // default leaves the field blank on first use.
        String passedAddress = enc.getString("W2", "");
        if (passedAddress != null && !passedAddress.isEmpty()) {
            addressField.setText(passedAddress);
        }

        emailField = findViewById(R.id.emailInput);

        String passedEmail = AppUtil.getInstance().new EncryptedPrefs().getString("W1", "");
        if (passedEmail != null && !passedEmail.isEmpty()) {
            emailField.setText(passedEmail);
        }
        emailField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                emailField.setTextColor(Color.parseColor("#545454"));
                return false;
            }
        });

        consentToggle = findViewById(R.id.checkbox);
        consentToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click flips the consent flag and swaps the icon to match.
                consentGiven = !consentGiven;
                if (consentGiven)
                    consentToggle.setImageResource(R.drawable.radiobutton_on);
                else
                    consentToggle.setImageResource(R.drawable.radiobutton_off);
            }
        });




        mCountinueView = findViewById(R.id.continueView);
        mCountinueView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fields are read fresh on every click, so edits made after a failed attempt
                // are picked up.
                mName = nameField.getText().toString();
                phone = phoneField.getText().toString();
                address = addressField.getText().toString();
                email = emailField.getText().toString();

                // Checks run in the order name, phone, address, e-mail, then consent. The first
                // failure turns that field red, shows a message naming it and returns, so only one
                // problem is reported per click.
                if (mName == null || mName.isEmpty()) {
                    nameField.setTextColor(Color.parseColor("#FF0000"));
                    showMessage("姓名欄位，\n尚未填寫或格式不符");
                    return;
                }

                if (phone == null || phone.isEmpty()) {
                    phoneField.setTextColor(Color.parseColor("#FF0000"));
                    showMessage("會員手機號碼欄位，\n尚未填寫或格式不符");
                    return;
                }

                if (address == null || address.isEmpty()) {
                    addressField.setTextColor(Color.parseColor("#FF0000"));
                    showMessage("送餐地址欄位，\n尚未填寫或格式不符");
                    return;
                }

                if (email == null || email.isEmpty()
                        || !(!TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches())) {
                    emailField.setTextColor(Color.parseColor("#FF0000"));
                    showMessage("E-Mail欄位，\n尚未填寫或格式不符");
                    return;
                }

                // Consent is checked after the fields, so field errors are shown first.
                if (!consentGiven) {
                    showMessage("請勾選同意將資料傳送給有無外送，\n即可開始點餐");
                    return;
                }

                // Address and e-mail are saved before the request is sent, so they are prefilled
                // next time even if the request then fails.
                AppUtil util = AppUtil.getInstance();
                AppUtil.EncryptedPrefs enc = util.new EncryptedPrefs();
                enc.putString("W2", address);
                enc.putString("W1", email);
                if (enc.editor != null) {
                    enc.editor.apply();
                }

                try {
                    // The progress indicator is shown here, and every later outcome hides it:
                    // success, a server result other than success, a network error, or an
                    // exception.
                    showProgress();
                    JSONObject body = new JSONObject();
                    body.put("fullname", mName);
                    body.put("phone", phone);
                    body.put("email", email);
                    body.put("address", address);

                    ApiRequest2 apiRequest = new ApiRequest2(AppUtil.getApiUrl("/api/enterprise/yowoo/login"),
                            body,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject data) {
                                    try {

                                        hideProgress();
                                        // The "response" field holds JSON as text and is parsed a
                                        // second time. A missing "response", "result" or
                                        // "store_list" key throws a JSONException, which the catch
                                        // below turns into the error dialog.
                                        JSONObject innerData = new JSONObject(data.getString("response"));
                                        if ("success".equals(innerData.getString("result"))) {
                                            // The store list is passed as the URL for
                                            // TermsActivity to load, with the order title and the
                                            // platform tag.
                                            String storeList = innerData.getString("store_list");
                                            Intent intent = new Intent(MenuOrderActivity.this, TermsActivity.class);
                                            intent.putExtra("show_title", "點餐");
                                            intent.putExtra("connect_url", storeList);
                                            intent.putExtra("platform", "yowoo");
                                            startActivity(intent);
                                            // The slide animation is set right after startActivity
                                            // so that it applies to this transition. finish
                                            // removes the form, so Back does not return to it.
                                            MenuOrderActivity.this.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                                            finish();
                                        } else {
                                            new ConfirmDialog(MenuOrderActivity.this, "資料處理發生錯誤，請重新操作。").show();
                                        }

                                    } catch (Exception e) {
                                        hideProgress();
                                        AppUtil.reportException(e);
                                        new ConfirmDialog(MenuOrderActivity.this, "資料處理發生錯誤，請重新操作。").show();

                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    hideProgress();
                                    new ConfirmDialog(MenuOrderActivity.this, "資料處理發生錯誤，請重新操作。").show();
                                }
                            }
                    );

                    AppUtil.getInstance().addToRequestQueue(apiRequest, false);


                } catch (Exception e) {
                    hideProgress();
                    AppUtil.reportException(e);
                    new ConfirmDialog(MenuOrderActivity.this, "資料處理發生錯誤，請重新操作。").show();
                }


            }
        });

        // The button is enabled only after its click listener is in place.
        mCountinueView.enable();

    }

    /**
     * Shows a single-button message: cancel and the extra content area are hidden, and the confirm
     * button is relabelled.
     */
    public final void showMessage(String alertMessage) {
        MessageDialog dialog = new MessageDialog(MenuOrderActivity.this, alertMessage);
        dialog.cancelButton.setVisibility(View.GONE);
        dialog.contentLayout.setVisibility(View.GONE);
        dialog.confirmButton.setText("確定");

        // Both callbacks are empty, so closing the dialog does nothing beyond dismissing it.
        dialog.listener = new BaseDialogCallback() {
            @Override
            public void onConfirm() {

            }

            @Override
            public void onCancel2() {

            }
        };

        dialog.show();
    }
}
