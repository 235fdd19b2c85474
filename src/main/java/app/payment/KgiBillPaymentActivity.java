/*
 * Formats the amount with thousands separators as it is typed. Keeps the submit button enabled
 * only while bank name, bill id and amount are non-empty and the terms are agreed. A press
 * validates lengths and values, then walks a chain: confirmDeduction may show a same-owner notice,
 * ensureBankAccount sends the user to add a bank account when none is active, and goToTransaction
 * packs a TransactionKgiRow for the payment screen. Both child screens answer through
 * onActivityResult, which either reruns the chain or finishes with the payment result.
 */
package app.payment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.regex.Pattern;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.KgiBankRow;
import tw.com.quavazo.android.pi.rows.TransactionKgiRow;

/**
 * Bill-payment form for one bank: takes a bill id and an amount, checks them, and opens
 * BankDebitPayActivity. A prefilled bill id arrives masked and the stored id is used in its place.
 */
public class KgiBillPaymentActivity extends BaseActivity {
    /**
     * Filled from intent extras in onCreate; when the bank row is found, its name and fee replace
     * these values, and goToTransaction copies all four into the transaction.
     */
    private String bankCode = "";
    private String bankName = "";
    private String billId = "";
    private String fee = "";

    EditText amountField;
    OvalButtonView submitButton;
    EditText billIdField;
    boolean agreed = false;
    ImageButton agreeButton;
    private ImageView bankLogo;
    private TextView alphabetLink;
    private TextView tipText;
    private TextView feeText;
    private TextView policyLink;
    private TextView limitLink;

    /**
     * Last text the amount watcher wrote itself, so that text is recognised and not formatted
     * again.
     */
    private String lastAmountText = "";
    /**
     * Groups with a comma in every locale and keeps no decimals, e.g. 1234567 becomes "1,234,567".
     */
    private DecimalFormat amountFormat = new DecimalFormat("#,###", new DecimalFormatSymbols(Locale.US));
    TextView bankNameText;

    private TextWatcher billIdWatcher = new TextWatcher() {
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
    };

    private TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Formats on every change: commas are stripped, the digits regrouped, and the result
            // written back with the cursor at the end. The watcher detaches itself around setText
            // so that write does not re-enter this method; empty text and text with non-digits are
            // left untouched.
            if (!s.toString().equals(lastAmountText)) {
                amountField.removeTextChangedListener(this);

                String s2 = s.toString();
                s2 = s2.replaceAll(",", "");

                if (isNumeric(s2)) {
                    if (!s2.equals("")) {
                        // Example: typing 5 after "1,234" gives "1,2345", which is stripped to
                        // "12345" and shown as "12,345".
                        s2 = amountFormat.format(Double.parseDouble(s2));
                        amountField.setText(s2);
                        lastAmountText = s2;
                        amountField.setSelection(s2.length());
                    }
                }

                amountField.addTextChangedListener(this);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateSubmitState();
        }
    };

    /**
     * Recomputed after every bill id or amount edit and every agree toggle. The button is disabled
     * first and re-enabled only when all three texts are non-empty after trimming and agreed is
     * set, so it never stays enabled from an earlier state.
     */
    private void updateSubmitState() {
        submitButton.disable();

        // These local lengths shadow the bankName and billId fields.
        int bankName = bankNameText.getText().toString().trim().length();
        int billId = billIdField.getText().toString().trim().length();
        int amount = amountField.getText().toString().trim().length();

        if (bankName > 0 && billId > 0 && amount > 0 && agreed) {
            submitButton.enable();
        }
    }

    /**
     * Reset by the submit handler on each press; they decide which of the two notice dialogs
     * appears, with the bill id taking precedence.
     */
    boolean billIdInvalid = false;
    boolean amountInvalid = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_kgi_billpayment);

        setTitleText("輸入繳費資訊");
        initToolbar();

        bankLogo = (ImageView) findViewById(R.id.bankLogo);

        agreeButton = (ImageButton) findViewById(R.id.agreeButton);
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle; both branches refresh the submit state, so unchecking disables the
                // button at once.
                agreed = !agreed;

                if (agreed) {
                    updateSubmitState();
                    agreeButton.setImageResource(R.drawable.radiobutton_on);
                } else {
                    updateSubmitState();
                    agreeButton.setImageResource(R.drawable.radiobutton_off);
                }
            }
        });

        submitButton = (OvalButtonView) findViewById(R.id.submitButton);

        alphabetLink = (TextView) findViewById(R.id.alphabetLink);
        alphabetLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent();
                    intent.putExtra("show_title", "字母代碼表");
                    intent.putExtra("connect_url", AppUtil.getWebUrl("/app_service_doc/assets/bill_card/creditcard_alphabet_list.html"));
                    intent.setClass(KgiBillPaymentActivity.this, WebViewActivity.class);
                    startActivity(intent);
                } catch (Exception ee) {
                    AppUtil.reportException(ee);
                }
            }
        });

        bankNameText = (TextView) findViewById(R.id.bankNameText);
        feeText = (TextView) findViewById(R.id.feeText);
        tipText = (TextView) findViewById(R.id.tipText);

        limitLink = (TextView) findViewById(R.id.limitLink);
        limitLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(KgiBillPaymentActivity.this, WebViewActivity.class);
                intent.putExtra("show_title", "繳費條款");
                intent.putExtra("connect_url", "https://ebill.ba.org.tw/Home/HtmlView/LIMIT");
                startActivity(intent);
            }
        });

        policyLink = (TextView) findViewById(R.id.policyLink);
        policyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(KgiBillPaymentActivity.this, WebViewActivity.class);
                intent.putExtra("show_title", "繳費條款");
                intent.putExtra("connect_url", "https://www.wallet-app.example/legal/enterprise/kgi_bill/policy");
                startActivity(intent);
            }
        });

        amountField = (EditText) findViewById(R.id.amountField);
        amountField.setInputType(InputType.TYPE_CLASS_NUMBER);
        amountField.addTextChangedListener(amountWatcher);
        // Touching a field restores the normal text colour that a failed validation turned red;
        // returning false lets the touch go on to normal editing.
        amountField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                amountField.setTextColor(Color.parseColor("#545454"));
                return false;
            }
        });

        billIdField = (EditText) findViewById(R.id.billIdField);
        billIdField.addTextChangedListener(billIdWatcher);
        billIdField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                billIdField.setTextColor(Color.parseColor("#545454"));

                // A masked prefilled id is cleared on first touch, so the user types a whole new
                // id; goToTransaction then uses the field's text instead of the stored id.
                if (billIdField.getText().toString().contains("*")) {
                    billIdField.setText("");
                }

                return false;
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // show comfirm dialog
                String bankName = bankNameText.getText().toString().trim();
                String billId = billIdField.getText().toString().trim();
                String amount = amountField.getText().toString().trim();

                // The commas come from the amount watcher's formatting and must be removed before
                // parsing.
                amount = amount.replaceAll(",", "");

                billIdInvalid = false;
                amountInvalid = false;

                // E.g. a 9- or 17-character id is flagged, while 10 through 16 pass. With no bank
                // name shown, the id is never flagged. A prefilled id is judged by the length of
                // its masked text.
                if (bankName.equals(""))      // 沒有銀行名稱
                    billIdInvalid = false;
                else if (billId.equals("") || billId.length() < 10 || billId.length() >= 17)    // less then 10 digit or larger then 16 digit
                    billIdInvalid = true;
                else
                    billIdInvalid = false;

                // Up to eight digits are parsed and must fall between 1 and 9,999,999, e.g.
                // 12345678 fails; longer input is flagged without parsing, so in effect at most
                // seven digits pass.
                if (amount.length() <= 8) {
                    int amountInt = Integer.parseInt(amount);
                    if (amountInt == 0 || amountInt > 9999999)
                        amountInvalid = true;
                    else
                        amountInvalid = false;
                } else if (amount.equals("") || amount.length() >= 8)
                    amountInvalid = true;
                else if (amount.length() < 8)
                    if (amount.equals("0"))
                        amountInvalid = true;
                    else
                        amountInvalid = false;

                // If agreed is false, no dialog appears, but the button is disabled in that state.
                // Bill id errors are reported before amount errors, and the offending field stays
                // red until touched.
                if (billIdInvalid || amountInvalid || !agreed) {
                    if (billIdInvalid) {
                        showNoticeDialog("繳費編號格式不符", "繳款編號長度為 10-16 碼，請輸入正確的繳費編號。");
                        billIdField.setTextColor(Color.parseColor("#FF0000"));
                    } else if (amountInvalid) {
                        amountField.setTextColor(Color.parseColor("#FF0000"));
                        showNoticeDialog("繳費⾦額格式不符", "繳費金額不可為 0 ，最多輸入七位數");
                    }
                } else {
                    confirmDeduction();
                }
            }
        });

        // Starts disabled; the watchers and the agree toggle enable it later.
        submitButton.disable();

        billId = getIntent().getStringExtra("bill_id");
        bankName = getIntent().getStringExtra("bank_name");
        bankCode = getIntent().getStringExtra("bank_code");

        // The logo resource is looked up by name, e.g. code "012" looks for drawable "bank012".
        int resourceId = getResources().getIdentifier("bank" + bankCode, "drawable", getPackageName());
        bankLogo.setImageResource(resourceId);

        // Without a bill id, the user types one: the bank row supplies name, fee and tip, and the
        // bill id field gets focus and the keyboard. If no row exists for the code, the bank name
        // stays empty and the submit button can never be enabled.
        if (billId == null || billId.equals("")) {
            // Look up the bank's details by its code
            KgiBankDao dao = KgiBankDao.getInstance();
            KgiBankRow row = dao.getByCode(bankCode);

            if (row != null) {
                bankName = row.getName();
                this.fee = row.getFee();

                bankNameText.setText(row.getName());

                feeText.setVisibility(View.VISIBLE);
                feeText.setText("銀行轉出手續費 : " + this.fee + "元");
                tipText.setVisibility(View.VISIBLE);
                tipText.setText(row.getTip());
                billIdField.setText("");
                billId = "";

                billIdField.requestFocus();
                amountField.clearFocus();
                // The keyboard request is posted 50 ms after the focus change instead of being
                // made at once.
                billIdField.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) AppUtil.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(billIdField, 0);
                    }
                }, 50);
            }
        } else {
            // A bill id was passed in. The field shows it through AccountCipher.maskAccount, and the
            // raw value stays in billId for goToTransaction.
            billIdField.setText(AccountCipher.maskAccount(billId));

            // Look up the bank's details by its code
            KgiBankDao dao = KgiBankDao.getInstance();
            KgiBankRow row = dao.getByCode(bankCode);

            if (row != null) {
                bankName = row.getName();
                this.fee = row.getFee();

                bankNameText.setText(row.getName());

                feeText.setVisibility(View.VISIBLE);
                feeText.setText("銀行轉出手續費 : " + this.fee + "元");
                tipText.setVisibility(View.VISIBLE);
                tipText.setText(row.getTip());
            }

            // With a bill id already filled in, focus and keyboard go to the amount and the terms
            // are pre-agreed. The submit button then enables once an amount is typed, provided the
            // bank row was found.
            billIdField.clearFocus();
            amountField.requestFocus();
            amountField.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) AppUtil.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(amountField, 0);
                }
            }, 50);

            agreed = true;
            agreeButton.setImageResource(R.drawable.radiobutton_on);
        }
    }

    /**
     * First step after a valid submit, and rerun when the add-account screen returns. Masked ids
     * go straight to the account check. Typed ids must first confirm the same-owner notice, and
     * closing that dialog any other way stops the chain.
     */
    final void confirmDeduction() {
        // masked bill id: skip the notice dialog
        if (billIdField.getText().toString().contains("*")) {
            ensureBankAccount();
            return;
        }

        String message = "扣款帳⼾必須與信⽤卡帳單為同⼀⼈";
        MessageDialog dialog = new MessageDialog(this, message, "提醒您");
        dialog.cancelButton.setVisibility(View.GONE);
        dialog.contentLayout.setVisibility(View.GONE);
        dialog.confirmButton.setText("我知道了");
        dialog.listener = new MessageDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                ensureBankAccount();
            }

            @Override
            public void onCancel2() {

            }
        };
        dialog.show();
    }

    /**
     * Continues to goToTransaction when at least one active bank account exists. Otherwise it
     * offers to add one, started with request code 90 so that onActivityResult reruns
     * confirmDeduction; cancel stops with no further action.
     */
    private void ensureBankAccount() {
        BankRowRepository repository = BankRowRepository.getInstance();

        if(repository.getActiveRows().size() > 0)
        {
            goToTransaction();
            return;
        }

        String message = "尚無任何銀行帳戶，將新增銀行帳戶";
        MessageDialog dialog = new MessageDialog(this, message);
        dialog.cancelButton.setText("取消");
        dialog.confirmButton.setText("立即新增");
        dialog.listener = new MessageDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                Intent intent = new Intent(KgiBillPaymentActivity.this, AddBankAccountActivity.class);
                intent.putExtra("source", "kgi_bank");
                startActivityForResult(intent, 90);
                overridePendingTransition(R.anim.anim_fadein, R.anim.anim_fadeout);
            }

            @Override
            public void onCancel2() {

            }
        };
        dialog.show();
    }

    /**
     * Chooses the real bill id: the stored intent value when the field still shows the mask, else
     * the trimmed field text. The amount is sent without commas, e.g. "12,345" as "12345". The
     * mask flag tells the payment screen which case applied, and request code 217 returns its
     * outcome.
     */
    private void goToTransaction() {
        Intent intent = new Intent(KgiBillPaymentActivity.this, BankDebitPayActivity.class);

        String billId = "";

        if (billIdField.getText().toString().trim().contains("*")) {
            billId = this.billId;
        } else {
            billId = billIdField.getText().toString().trim();
        }

        String amount = amountField.getText().toString().trim();

        amount = amount.replaceAll(",", "");

        TransactionKgiRow row = new TransactionKgiRow();
        row.setBank_Code(bankCode);
        row.setBank_Name(bankName);
        row.setBank_Fee(this.fee);
        row.setBill_Id(billId);
        row.setAmount(amount);

        intent.putExtra("txn", row);
        intent.putExtra("kgi_source", "kgi_creditcard");

        intent.putExtra("kgi_mask_creditcard_billid", billIdField.getText().toString().contains("*"));

        startActivityForResult(intent, 217);
        overridePendingTransition(R.anim.anim_fadein, R.anim.anim_fadeout);
    }

    /**
     * Code 90 reruns confirmDeduction whatever the add-account screen returned, so the account
     * check repeats and may show its dialog again. Code 217 with RESULT_OK reads target from the
     * extras: kgi_finish and kgi_continue both pass the same intent on as this screen's result and
     * close it. kgi_try_again, any other target, or a non-OK result keeps the form open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            case 90:
                confirmDeduction();
                break;
            case 217:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = intent.getExtras();
                    String target = bundle.getString("target");

                    if ("kgi_finish".equals(target)) {
                        setResult(RESULT_OK, intent);
                        finish();
                    } else if ("kgi_continue".equals(target)) {
                        setResult(RESULT_OK, intent);
                        finish();
                    } else if ("kgi_try_again".equals(target)) {

                    }
                }
        }
    }

    /**
     * True when the string holds only digits; the empty string also matches, since the pattern
     * allows zero digits.
     */
    public static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    /**
     * Single-button dialog with the given title and message; confirming takes no further action.
     */
    private void showNoticeDialog(String title, String message) {
        MessageDialog dialog = new MessageDialog(this, message, title);
        dialog.cancelButton.setVisibility(View.GONE);
        dialog.contentLayout.setVisibility(View.GONE);
        dialog.confirmButton.setText("確定");
        dialog.listener = new MessageDialog.ConfirmListener() {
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
