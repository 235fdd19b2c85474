/*
 * Lets the user pick a debit bank account and enter a 4-digit PIN to pay either a telecom bill or
 * a credit-card bill, chosen by the "kgi_source" intent extra. onCreate reads the bill from the
 * intent, links the PIN field to the on-screen keyboard, preselects a bank from BankRowRepository
 * and gives the pay button the telecom or the credit-card click listener. Those listeners read and
 * write this activity's package-private fields, show a confirmation dialog and, on confirm, send
 * the request with the responseListener and errorListener defined here. The result page and the
 * failure page are both opened with the result target forwarded, and this screen then finishes.
 */
package app.payment;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.text.DecimalFormat;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.BalanceBankRow;
import tw.com.quavazo.android.pi.rows.KgiBankHistoryRow;
import tw.com.quavazo.android.pi.rows.KgiBillIdHistoryRow;
import tw.com.quavazo.android.pi.rows.KgiTelecomBillRow;
import tw.com.quavazo.android.pi.rows.TransactionKgiRow;
import tw.com.quavazo.android.pi.rows.TransactionRow;
import app.ErrorCodeHelper;

public class BankDebitPayActivity extends BaseActivity {

    /**
     * Only the exact value "kgi_telecom" selects the telecom path; null or any other value takes
     * the credit-card path, and the same test is repeated in onCreate, responseListener and
     * showError.
     */
    private String paySource;

    /**
     * The debit bank to use. onCreate sets a default, and the pay click listeners overwrite these
     * from bankSelect when the user has picked a bank there.
     */
    String selectedBankName;
    String selectedBankCode;
    String selectedLast4;
    private String defaultLast4 = "";
    
    /**
     * Card bank and bill details copied from the "txn" extra; they are filled only on the
     * credit-card path and also feed the history writes after a successful payment.
     */
    String bankCode;
    String bankName;
    String bankFee;
    String billId;
    /**
     * Payment note built by the confirm callback before the request is sent, then passed on to the
     * result page.
     */
    String message;
    /**
     * Bill amount as a string from the intent extra; shown in the confirmation dialog and sent as
     * both money and the bank subtotal.
     */
    String amount;
    private TransactionKgiRow transactionRow;
    /**
     * Groups thousands and drops decimals, so 1500 formats as "1,500".
     */
    DecimalFormat amountFormat = new DecimalFormat("#,###");

    /**
     * Id of the chosen debit bank row, sent as payment_method.bank.id.
     */
    String bankId;

    private BottomButtonBar payButton;
    private BottomButtonBar cancelButton;
    private TextView helpText;
    private TextView hintView;

    private NumberKeyboardView numberKeyboard;
    FormInputView pinInput;
    BankSelectView bankSelect;

    KgiTelecomBillRow telecomBill;



    /**
     * Masking flags read from the intent; each defaults to true when its extra is absent, so
     * values are shown masked unless the caller passes false.
     */
    Boolean maskPhoneNumber;
    Boolean maskUserId;
    Boolean maskCreditCardBillId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so anything the base class does with it during onCreate
        // already sees this screen's value.
        themeResId = R.string.screen_bank_debit_pay;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_debit_pay);

        setActionBarTitle("選擇扣款銀行");
        setupViews();
        paySource = getIntent().getStringExtra("kgi_source");

        hintView = (TextView)findViewById(R.id.hintView);

        if(paySource!= null && paySource.equals("kgi_telecom")){
            hintView.setText("電信費帳單需與扣款帳戶為同一人");
            // Requires the kgi_telecom_bill extra, since getTxn_amount() is called on it right
            // away; the click listener and confirm callback read the rest of the bill from it
            // later.
            telecomBill = (KgiTelecomBillRow)getIntent().getSerializableExtra("kgi_telecom_bill");

            maskPhoneNumber = getIntent().getBooleanExtra("kgi_mask_phone_number", true);
            maskUserId = getIntent().getBooleanExtra("kgi_mask_user_id", true);

            amount = telecomBill.getTxn_amount();

        }else{

            // Requires the "txn" extra, because its getters are called immediately below.
            transactionRow = (TransactionKgiRow)getIntent().getSerializableExtra("txn");

            maskCreditCardBillId = getIntent().getBooleanExtra("kgi_mask_creditcard_billid", true);

            //取得信用卡帳單資料
            bankCode = transactionRow.getBank_Code();
            bankName = transactionRow.getBank_Name();
            bankFee = transactionRow.getBank_Fee();
            billId = transactionRow.getBill_Id();
            amount = transactionRow.getAmount();

        }

        numberKeyboard = (NumberKeyboardView) findViewById(R.id.numberKeyboard);
        pinInput = (FormInputView) findViewById(R.id.pinInput);
        pinInput.setNumberKeyboard(numberKeyboard);
        // The OR keeps the existing input type bits and only adds the no-suggestions flag, so
        // typed PIN digits are not offered as suggestions.
        pinInput.editText.setInputType(pinInput.editText.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        //遮蔽輸入密碼 密碼隔離遮蔽
        pinInput.editText.setTransformationMethod(PasswordTransformationMethod.getInstance());

        helpText = (TextView)findViewById(R.id.helpText);
        helpText.setOnClickListener(new PayClickListener(this, false));

        //取消繳費
        cancelButton = (BottomButtonBar) findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks first because cancelling discards everything entered; the confirm button,
                // relabelled 取消繳費, runs ResultFinishCallback.
                MessageDialog dialog = new MessageDialog(BankDebitPayActivity.this, "取消後如欲繳費需重新輸入所有資訊，是否確定要取消繳費並離開此功能？");
                dialog.cancelButton.setText("返回");
                dialog.confirmButton.setText("取消繳費");
                dialog.listener = new ResultFinishCallback(BankDebitPayActivity.this);
                dialog.show();
            }
        });

        //加入BankSelectView顯示
        bankSelect = (BankSelectView) findViewById(R.id.bankSelect);
        // A row whose priority is "1" becomes the default; if several rows have priority "1", the
        // last one in list order wins because each match overwrites the fields.
        CopyOnWriteArrayList<BalanceBankRow> activeRows = BankRowRepository.getInstance().getActiveRows();
        for(BalanceBankRow row : activeRows) {
            if("1".equals(row.getPriority())){
                bankSelect.setShowDefaultBank(row.getLast4Code());
                defaultLast4 = row.getLast4Code();

                selectedBankName = row.getBankName();
                selectedBankCode = row.getBankCode();
                selectedLast4 = row.getLast4Code();
                bankId = row.getId();

                bankSelect.setDefaultBank(selectedLast4);
                bankSelect.setBalanceBankName(row);
            }
        }

        // No priority-"1" row set defaultLast4, so the first active row becomes the default; this
        // needs at least one active row, as get(0) throws on an empty list.
        if(defaultLast4.equals("")){
            bankSelect.setShowDefaultBank("");
            defaultLast4 = activeRows.get(0).getLast4Code();

            selectedBankName = activeRows.get(0).getBankName();
            selectedBankCode = activeRows.get(0).getBankCode();
            selectedLast4 = activeRows.get(0).getLast4Code();
            bankId = activeRows.get(0).getId();

            bankSelect.setDefaultBank(defaultLast4);
            bankSelect.setBalanceBankName(activeRows.get(0));
        }

        //submit pay request
        payButton = (BottomButtonBar) findViewById(R.id.payButton);
        // Both listeners are field initializers, so they already exist by the time onCreate runs.
        if(paySource!= null && paySource.equals("kgi_telecom")) {

            payButton.setOnClickListener(telecomPayClick);

        }else{

            payButton.setOnClickListener(creditPayClick);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    //處理繳費回應，成功時進入結果頁
    Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            // The body's "response" field is itself a JSON string and is parsed a second time. If
            // that field can't be read, the outer catch opens the failure page with 22001; a
            // failure while handling the parsed body shows a 22001 dialog instead and keeps the
            // user on this screen.
            try {
                String result;
                String errCode = null;
                // Hidden first so the progress indicator is removed whichever branch follows.
                hideProgress();
                String responseText = response.getString("response");
                try {
                    JSONObject payObj = new JSONObject(responseText);
                    result = payObj.getString("result");
                    if (result.equals("success")) {
                        try {
                            // Local saves have their own try: an exception is reported but does
                            // not stop navigation to the result page.
                            TransactionRow row = new TransactionRow(payObj.getJSONObject("txn"));
                            TransactionDao.getInstance().save(row);
                            // Only the telecom source skips the history writes; a null source is the credit-card path.
                            if(paySource == null || !paySource.equals("kgi_telecom")){

                                //寫入銀行到銀行列表
                                KgiBankHistoryRow kgiBankHistoryRow = new KgiBankHistoryRow();
                                kgiBankHistoryRow.setBankCode(bankCode);

                                HistoryRowLoader.getInstance().save(kgiBankHistoryRow);

                                //寫入繳費帳單號碼
                                KgiBillIdHistoryRow kgiBillIdHistoryRow = new KgiBillIdHistoryRow();
                                // The history key is the bank code followed by the bill id, e.g.
                                // bank "012" and bill "5566" give "0125566", so the same bill at
                                // the same bank always yields the same key.
                                kgiBillIdHistoryRow.setId(bankCode + billId);
                                kgiBillIdHistoryRow.setBill_ID(billId);
                                kgiBillIdHistoryRow.setBank_name(bankName);
                                kgiBillIdHistoryRow.setBank_code(bankCode);

                                BillIdHistory.getInstance().save(kgiBillIdHistoryRow);
                            }


                        } catch (Exception e) {
                            AppUtil.reportException(e);
                        }
                        Intent intent = new Intent(BankDebitPayActivity.this, KgiFeeResultActivity.class);
                        // The result page gets a fresh row holding only the amount, the chosen
                        // account's last four digits and the note built by the confirm callback.
                        TransactionKgiRow row = new TransactionKgiRow();
                        row.setAmount_bankFee(amount);
                        row.setBank_lastcode(selectedLast4);
                        row.setTranMsg(message);
                        intent.putExtra("txn", row);

                        if(paySource!= null && paySource.equals("kgi_telecom")){

                            intent.putExtra("kgi_source","kgi_telecom");

                        }else{
                            intent.putExtra("kgi_source","kgi_creditcard");

                        }



                        // FORWARD_RESULT hands this activity's result target to the result page,
                        // so the result that page sets reaches this screen's caller after
                        // finish().
                        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.push_forward, R.anim.instant);
                    } else {
                        // On failure err_message is optional and stays empty when it is absent or
                        // can't be read.
                        errCode = payObj.getString("err_code");
                        String errMsg = "";
                        if(payObj.has("err_message")){
                            try {
                                errMsg = payObj.getString("err_message");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // For this code the PIN is cleared and a dialog shown, keeping the user
                        // here to retry; any other code leaves for the failure page.
                        if(ErrorCodeHelper.isCode821(errCode)){
                            pinInput.setText("");
                            ConfirmDialog builder = new ConfirmDialog(BankDebitPayActivity.this, ErrorCodeHelper.getInstance().withErrorMessage(payObj).getErrorMessage(errCode));
                            builder.show();
                        }else{
                            showError(errCode, errMsg);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ConfirmDialog builder = new ConfirmDialog(BankDebitPayActivity.this, ErrorCodeHelper.getInstance().getErrorMessage("22001"));
                    builder.show();
                }
            } catch (Exception e) {
                showError("22001", "");
                e.printStackTrace();
            }
        }
    };

    /**
     * Opens PayFailActivity with the code, message and source tag, forwarding the result target as
     * the success path does, then finishes this screen.
     */
    final void showError(String error_Code, String errMsg){
        Intent intent = new Intent(this, PayFailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        intent.putExtra("errCode",error_Code);
        intent.putExtra("errMsg",errMsg);

        if(paySource!= null && paySource.equals("kgi_telecom")){

            intent.putExtra("kgi_source","kgi_telecom");

        }else{

            intent.putExtra("kgi_source","kgi_creditcard");
        }


        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.push_forward, R.anim.instant);
    }

    /**
     * Every Volley error is reported. A timeout with no network response opens the failure page
     * with 22003, while an error that carries a server response shows a general error dialog and
     * leaves the user on this screen.
     */
    protected Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            hideProgress();
            AppUtil.reportException(error);

            if(error.networkResponse == null) {
                if (error.getClass().equals(TimeoutError.class)) {
                    showError("22003", "");
                }
            } else {
                ConfirmDialog builder = new ConfirmDialog(BankDebitPayActivity.this, R.string.general_error);
                builder.show();
            }
        }
    };

    /**
     * Created with the activity and holding it, so at click time they read and write its current
     * fields.
     */
    private final View.OnClickListener creditPayClick = new CreditPayClickListener(this);

    private final View.OnClickListener telecomPayClick = new TelecomPayClickListener(this);

}
