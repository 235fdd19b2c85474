/*
 * Runs the screen where the user picks a bank, types an account number on a custom number keyboard
 * and submits it. The submit button is enabled only while a bank code and name are chosen and the
 * text is 10 to 16 digits. Both the bank selector and the input validator recheck this. Submitting
 * normalises the number to 14 digits and posts it through ApiRequest2, whose reply goes to a
 * BankAccountAddListener; that listener may start a second request whose reply reaches
 * successListener. bankAccount is the row shared by these steps, and fromWithdraw decides whether
 * leaving goes to WithdrawActivity or just closes.
 */
package app.payment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.BalanceBankRow;
import tw.com.quavazo.android.pi.rows.ProfileRow;

public class AddBankAccountActivity extends BaseActivity {
    BottomButtonBar submitButton;
    private FormInputView accountInput;
    private TextView idnoText;
    private BankAccountView bankSelector;
    private String accountNumber;
    private NumberKeyboardView numberKeyboard;

    /**
     * Row built by the submit click and filled in later by the add and set-default replies; it is
     * null until the first submit.
     */
    BalanceBankRow bankAccount;
    /**
     * Set from the intent's "withi_in_withdraw" extra; when true, successListener and the dialog's
     * No answer start WithdrawActivity with the new account's id and last four digits instead of
     * only finishing.
     */
    boolean fromWithdraw = false;
    private String source = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        themeResId = R.style.AppTheme_PiChat;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bank_account);
        setActionBarTitle("新增銀行帳戶");
        setupToolbar();
        setupViews();
        // Extras are optional; without them the screen behaves as if opened outside the withdraw
        // flow.
        if (getIntent().getExtras() != null) {
            fromWithdraw = getIntent().getExtras().getBoolean("withi_in_withdraw", false);
            source = getIntent().getExtras().getString("source");
        }
        bankSelector = (BankAccountView) findViewById(R.id.bankaddAccountView);

        idnoText = (TextView) findViewById(R.id.id_no_label);
        accountInput = (FormInputView) findViewById(R.id.account_label);
        numberKeyboard = (NumberKeyboardView) findViewById(R.id.num_keyboard);

        submitButton = (BottomButtonBar) findViewById(R.id.totalButtonBar5);

        // Shows the profile's ID number, masked by AccountCipher.maskPhone, inside the
        // no_label_format string.
        String maskedIdno = AccountCipher.maskPhone(ProfileRow.getInstance().getIdno());
        this.idnoText.setText(AppUtil.getInstance().getString(R.string.no_label_format, maskedIdno));

        // Starts disabled because nothing is chosen or typed yet; only the two checks below can
        // enable it.
        submitButton.disable();

        accountInput.setNumberKeyboard(numberKeyboard);
        submitButton.setOnClickListener(submitClickListener);


        // Repeats the validator's check when a bank is picked, so choosing the bank after typing
        // can still enable the button.
        bankSelector.setOnSelectListener(new BaseSheetDialog.OnSelectListener() {
            @Override
            public void onSelected(View view) {
                accountNumber = accountInput.editText.getText().toString();

                if (bankSelector.bankCode != null
                        && bankSelector.bankName != null
                        && (Pattern.compile("^[0-9]{10,16}$").matcher(accountNumber).matches())) {
                    submitButton.enable();
                } else {
                    submitButton.disable();
                }
            }
        });

        // Returns true and enables the button for a 10 to 16 digit number with a chosen bank,
        // otherwise disables it; for example "12345678" (8 digits) fails.
        accountInput.setValidation(new FormInputView.Validator() {
            @Override
            public boolean isValid() {
                accountNumber = accountInput.editText.getText().toString();

                if (bankSelector.bankCode != null
                        && bankSelector.bankName != null
                        && (Pattern.compile("^[0-9]{10,16}$").matcher(accountNumber).matches())) {
                    submitButton.enable();
                    return true;
                } else {
                    submitButton.disable();
                    return false;
                }
            }
        });
    }

    @Override
    protected int getPageType() {
        return 1;
    }

    /**
     * Closes the screen directly, without calling the base class's back handling.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Strips leading zeros but keeps one zero for an all-zero entry: "0001234567"
                // becomes "1234567", and "0000000000" becomes "0".
                String afterFormat = accountInput.editText.getText().toString().replaceFirst("^0+(?!$)", "");
                // The 14-digit limit matches the padded width. At least 4 digits are needed
                // because the ten-zero prefix plus the number must reach 14 characters for the
                // substring below.
                if (afterFormat.length() > 14 || afterFormat.length() < 4) {
                    new ConfirmDialog(AddBankAccountActivity.this, "輸入資料錯誤\n請確認銀行帳號是否正確").show();
                    return;
                }
                // left-pad with zeros and keep the last 14 digits
                String snatTizerfixed = "0000000000" + afterFormat;
                // Example: "1234567" gives "00000000001234567" (17 characters), whose last 14 are
                // "00000001234567"; a 4-digit number uses all ten zeros.
                String fixed = snatTizerfixed.substring(snatTizerfixed.length() - 14, snatTizerfixed.length());

                accountNumber = accountInput.editText.getText().toString();
                // This format check reads the raw text, not the stripped one. If it or the bank
                // check fails, nothing is sent and no message is shown.
                if (bankSelector.bankCode != null
                        && bankSelector.bankName != null
                        && (Pattern.compile("^[0-9]{10,16}$").matcher(accountNumber).matches() == true)) {
                    BankRowRepository.getInstance();
                    CopyOnWriteArrayList<BalanceBankRow> accounts = BankRowRepository.getActiveRows();

                    bankAccount = new BalanceBankRow();
                    bankAccount.setBankCode(bankSelector.bankCode);
                    // Only the last four digits are kept on the row; the full padded number goes
                    // only into the request.
                    bankAccount.setLast4Code(fixed.substring(fixed.length() - 4, fixed.length()));
                    bankAccount.setStatus("1");
                    // With no active accounts the new one gets priority "1"; otherwise it keeps
                    // whatever priority BalanceBankRow starts with, and is_default sends that
                    // value.
                    if (accounts.size() == 0) {
                        bankAccount.setPriority("1");
                    }

                    JSONObject request = new JSONObject();
                    request.put("bank_code", bankAccount.getBankCode());
                    request.put("account_no", fixed);
                    request.put("is_default", bankAccount.getPriority());

                    // Passes the submit button and this activity, so ApiRequest2 can make the
                    // button unclickable and report progress, completion and connection errors to
                    // this screen as its StatusCallback.
                    ApiRequest2 jsonRequest = new ApiRequest2(
                            AppUtil.getApiUrl("/api/bankaccount/add"), request, bankAddListener, errorListener, submitButton,
                            AddBankAccountActivity.this
                    );

                    AppUtil.getInstance().addToRequestQueue(jsonRequest, false);
                }
            } catch (Exception e) {
                // JSON building or queueing failures are only reported, and the screen stays open.
                AppUtil.reportException(e);
            }
        }
    };

    /**
     * Handles the add reply; it gets this activity so it can store the new id on bankAccount and
     * open the set-default dialog.
     */
    private Response.Listener<JSONObject> bankAddListener = new BankAccountAddListener(this);

    /**
     * Receives the reply to the set-default request that DefaultAccountCallback starts.
     */
    Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            try {
                JSONObject resultResponse = new JSONObject(response.getString("response"));
                String result = resultResponse.getString("result");
                // Resets the stored priorities first, then saves this account with priority "1".
                if ("success".equals(result)) {
                    BankRowRepository.getInstance();
                    BankRowRepository.resetPriorities();
                    bankAccount.setPriority("1");
                    BankRowRepository.getInstance();
                    BankRowRepository.save(bankAccount);
                }
            } catch (Exception e) {
                AppUtil.reportException(e);
            } finally {
                // Runs whatever the result, even after a parse error, so the screen always leaves
                // once this reply arrives.
                if (fromWithdraw) {
                    Intent backIntent = new Intent(AddBankAccountActivity.this, WithdrawActivity.class);
                    backIntent.putExtra("bank_id", bankAccount.getId());
                    backIntent.putExtra("bank_last_4_code", bankAccount.getLast4Code());
                    startActivity(backIntent);
                    finish();
                    overridePendingTransition(R.anim.pp_slide_in_left_fast, R.anim.pp_slide_out_right);
                } else {
                    finish();
                }
            }
        }
    };

    /**
     * ApiRequest2 routes several kinds of failure here, such as undecryptable replies ("not
     * connect") and error JSON, and each of them shows the same network-error dialog because the
     * message is not inspected.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            new ConfirmDialog(AddBankAccountActivity.this, R.string.toast_network_error).show();
        }
    };
}
