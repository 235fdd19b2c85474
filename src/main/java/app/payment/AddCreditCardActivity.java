/*
 * Collects a credit card's number, expiry and CVV, checks them locally, and posts them to the card
 * web-view endpoint, whose reply opens TermsActivity with request code 2018. The click listener
 * fills the shared card fields and first8Digits, which isFormValid, the response listener and
 * trackEvent then read. The result from TermsActivity decides whether this screen finishes with
 * RESULT_OK after queuing a card update, or finishes after logging the failure. Each outcome is
 * logged through trackEvent.
 */
package app.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.android.volley.Response;

import java.util.regex.Pattern;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.CreditCardRow;
import tw.com.quavazo.android.pi.rows.ProfileRow;

public class AddCreditCardActivity extends BaseActivity {
    private CreditCardInputView cardForm;
    private String cardNumber;
    private FormInputView nameField;
    private NumberKeyboardView numberKeyboard;
    /**
     * Set only by isFormValid, so it holds whatever the form had at the last validation, e.g.
     * "07".
     */
    private String validMonth;
    private String validYear;
    /**
     * Set on every submit click before validation; it stays null until then, so trackEvent labels
     * logged earlier contain the text "null".
     */
    private String first8Digits;

    /**
     * Swaps input modes: when the disabled name field gains focus, the custom number keyboard is
     * hidden; when it loses focus, the number keyboard returns and the system soft keyboard is
     * hidden.
     */
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public final void onFocusChange(View view, boolean z) {
            if (z) {
                AddCreditCardActivity.this.numberKeyboard.setVisibility(View.GONE);
                return;
            }
            InputMethodManager inputMethodManager = (InputMethodManager) AddCreditCardActivity.this.getSystemService("input_method");
            AddCreditCardActivity.this.numberKeyboard.setVisibility(View.VISIBLE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(AddCreditCardActivity.this.nameField.getWindowToken(), 0);
            }
        }
    };
    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

        @Override // com.android.volley.Response.Listener
        public final void onResponse(JSONObject jSONObject) {
            // The payload is nested: "response" and its "info" are JSON encoded as strings, so
            // each is parsed again; any missing key or bad JSON lands in the catch and is only
            // reported.
            try {
                JSONObject response = new JSONObject(jSONObject.getString("response"));
                if ("success".equals(response.getString("result"))) {
                    JSONObject iJSONObj = new JSONObject(response.getString("info"));
                    // A success reply without both url and parameters does nothing beyond
                    // returning; no screen opens and no event is logged.
                    if (iJSONObj.has("url") && iJSONObj.has("parameters")) {
                        String str = iJSONObj.getString("url");
                        String str2 = iJSONObj.getString("parameters");
                        Intent intent = new Intent();
                        intent.setClass(AddCreditCardActivity.this, TermsActivity.class);
                        intent.putExtra("show_pi", true);
                        intent.putExtra("connect_url", str);
                        intent.putExtra("parameters", str2);
                        intent.putExtra("first8num", AddCreditCardActivity.this.first8Digits);
                        AddCreditCardActivity.this.startActivityForResult(intent, 2018);
                        AddCreditCardActivity.this.trackEvent("3D_Request", "發起請求", "");
                    }
                    return;
                }

                // The failure event is logged even when err_code or err_message is missing and no
                // dialog is shown; any other result value is ignored.
                if ("failure".equals(response.getString("result"))) {
                    if (response.has("err_code") && response.has("err_message")) {
                        String string = response.getString("err_message");
                        // Shows only err_message with a single confirm button, since the cancel
                        // button and content area are hidden.
                        MessageDialog bonusPointDialog = new MessageDialog(AddCreditCardActivity.this, string, "");
                        bonusPointDialog.cancelButton.setVisibility(View.GONE);
                        bonusPointDialog.contentLayout.setVisibility(View.GONE);
                        AppUtil.getInstance();
                        bonusPointDialog.cancelButton.setText("取消");
                        AppUtil.getInstance();
                        bonusPointDialog.confirmButton.setText("確定");
                        bonusPointDialog.show();
                    }
                    AddCreditCardActivity.this.trackEvent("3D_Request_Failure", "發起失敗/錯誤", "");
                }
            } catch (Exception e) {
                AppUtil.reportException(e);
            }
        }
    };
    private BottomButtonBar submitButton;
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public final void onClick(View view) {
            try {
                AddCreditCardActivity addCreditCardActivity = AddCreditCardActivity.this;
                addCreditCardActivity.cardNumber = addCreditCardActivity.cardForm.getCardNumber().toString();
                AddCreditCardActivity addCreditCardActivity2 = AddCreditCardActivity.this;
                // A number shorter than eight characters makes substring throw, which the catch
                // below handles by making the button clickable again and reporting the exception.
                addCreditCardActivity2.first8Digits = addCreditCardActivity2.cardForm.getCardNumber().toString().substring(0,8);

                if (AddCreditCardActivity.this.isFormValid()) {
                    CreditCardRow creditCardRow = new CreditCardRow();
                    // Keeps only the last four characters, e.g. "4111111111111111" gives "1111".
                    creditCardRow.setLast4Code(AddCreditCardActivity.this.cardNumber.substring(AddCreditCardActivity.this.cardNumber.length() - 4, AddCreditCardActivity.this.cardNumber.length()));
                    creditCardRow.setTypeByCardNo(AddCreditCardActivity.this.cardNumber);
                    creditCardRow.setValidYear(AddCreditCardActivity.this.validYear);
                    creditCardRow.setValidMonth(AddCreditCardActivity.this.validMonth);
                    JSONObject jSONObject = new JSONObject();
                    jSONObject.put("card_no", AddCreditCardActivity.this.cardNumber);
                    // Expiry values go through the CreditCardRow getters, while card_no and cvv
                    // come straight from the field and the form.
                    jSONObject.put("valid_year", creditCardRow.getValidYear());
                    jSONObject.put("valid_month", creditCardRow.getValidMonth());
                    jSONObject.put("cvv", AddCreditCardActivity.this.cardForm.cvcField.getText().toString());
                    ApiRequest2 apiRequest = new ApiRequest2(AppUtil.getApiUrl("/api/creditcard/get-web-view-url"), jSONObject, AddCreditCardActivity.this.responseListener, AddCreditCardActivity.this.errorListener, AddCreditCardActivity.this.submitButton, AddCreditCardActivity.this);
                    AppUtil.getInstance().addToRequestQueue(apiRequest, false);
                }
            } catch (Exception e) {
                AddCreditCardActivity.this.submitButton.setClickable(true);
                AppUtil.reportException(e);
            }
        }
    };


    // Reads the card form into the fields and checks number, expiry and CVV.
    private boolean isFormValid() {
        this.cardNumber = this.cardForm.getCardNumber().toString();
        this.validYear = this.cardForm.expiryYearField.getText().toString();
        this.validMonth = this.cardForm.expiryMonthField.getText().toString();
        String obj = this.cardForm.cvcField.getText().toString();
        return PasswordRules.isValidLuhn(this.cardNumber) &&
                Pattern.compile("^(01|02|03|04|05|06|07|08|09|10|11|12){1}$").matcher(this.validMonth).matches() &&
                PasswordRules.isValidExpiryYear(this.validYear) &&
                PasswordRules.isFutureYearMonth(this.validYear, this.validMonth) &&
                Pattern.compile("^[0-9]{3}$").matcher(obj).matches();
    }

    /**
     * Builds the label as str2, " , ", first8Digits, " , ", str3; for example ("成功", "") with
     * first8Digits "41111111" gives "成功 , 41111111 , ". Tracking errors are logged and never reach
     * the caller.
     */
    private void trackEvent(String str, String str2, String str3) {
        try {
            PaymentVerifier.trackEvent(this, "DebugGA", str, ((str2 + " , ") + this.first8Digits) + " , " + str3, "");
        } catch (Exception e) {
            AppUtil.logError(e.toString());
        }
    }

    @Override // app.payment.BaseActivity
    protected final int getPageType() {
        return 1;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Assigned before super.onCreate, so the value is already set while the base class's
        // onCreate runs.
        this.themeResId = R.style.ActivityWhiteTheme;
        super.onCreate(bundle);
        setContentView(R.layout.activity_payment_add_credit_card);
        setActionBarTitle("新增信用卡");
        setupToolbar();
        setupViews();
        this.nameField = (FormInputView) findViewById(R.id.activity_payment_add_credit_card_name_textview);
        this.cardForm = (CreditCardInputView) findViewById(R.id.creditcard_form);
        this.numberKeyboard = (NumberKeyboardView) findViewById(R.id.numberKeyboard);
        this.submitButton = (BottomButtonBar) findViewById(R.id.submit_button);

        this.nameField.suppressFocus = true;
        // The name field cannot be edited; its hint shows the profile's real name.
        this.nameField.editText.setEnabled(false);
        this.nameField.setHint(ProfileRow.getInstance().getRealname());
        // Hands the shared number keyboard to the card form before focusing it.
        this.cardForm.setNumberKeyboard(this.numberKeyboard);
        this.cardForm.requestFocus();
        this.submitButton.setOnClickListener(this.clickListener);
        this.nameField.setOnFocusChangeListener(this.focusChangeListener);
        this.nameField.setKeyboardVisible(true);
        // Submit starts disabled and is enabled only by the text watcher or full-input callback
        // once isFormValid passes.
        this.submitButton.disable();

        // Assigned to the name field's mTextWatcher; after each edit it enables or disables submit
        // from a fresh validation.
        this.nameField.mTextWatcher = new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public final void afterTextChanged(Editable editable) {
                if (AddCreditCardActivity.this.isFormValid()) {
                    AddCreditCardActivity.this.submitButton.enable();
                } else {
                    AddCreditCardActivity.this.submitButton.disable();
                }
            }
        };
        this.cardForm.setListener(new CreditCardInputView.CardInputListener() {

            @Override
            public final void onShortInput() {
                AddCreditCardActivity.this.submitButton.disable();
            }

            @Override
            public final void onFullInput() {
                if (AddCreditCardActivity.this.isFormValid()) {
                    AddCreditCardActivity.this.submitButton.enable();
                } else {
                    AddCreditCardActivity.this.submitButton.disable();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        // Only results from the TermsActivity launch with request code 2018 are handled here.
        if (i != 2018) {
            return;
        }
        // finish() does not end this method, so the failure is still logged afterwards, using the
        // returned err_code or "unknow" when no extras came back.
        if (i2 == Activity.RESULT_CANCELED) {
            AppUtil.dismissProgress();
            finish();
            if (intent == null || null == intent.getExtras()) {
                trackEvent("3D_Failure", "發起失敗/錯誤", "unknow");
            } else {
                trackEvent("3D_Failure", "發起失敗/錯誤", intent.getExtras().getString("err_code"));
            }
        } else if (i2 == Activity.RESULT_OK) {
            AppUtil.dismissProgress();
            // Queues a card update before returning RESULT_OK, so the caller sees success only
            // after the update has been queued.
            BalanceHelper.enqueueCardUpdate(this);
            setResult(Activity.RESULT_OK);
            finish();
            trackEvent("3D_Success", "成功", "");
        }
    }

    @Override
    public void onBackPressed() {
        // Closes without calling super or setting a result, so the caller receives
        // RESULT_CANCELED, with a push-down exit animation.
        finish();
        overridePendingTransition(R.anim.stay_still, R.anim.push_down);
    }
}
