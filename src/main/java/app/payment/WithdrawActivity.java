/*
 * Runs a withdrawal screen for one bank account named in the launching intent: it works out how
 * much may be withdrawn and passes a confirmed amount on to the server. onCreate wires the views
 * and listeners. onResume recomputes the fee, limit and maximum from the current balance and
 * withdraw history each time the screen returns. The submit listener checks the typed amount
 * against that maximum and opens a confirmation dialog. responseListener stores the returned
 * withdraw record and opens its detail screen. maxWithdraw, set in onResume, is shared by the
 * input view, the submit check and the dialog, so submitting relies on onResume having run first.
 */
package app.payment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;

import java.util.Date;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.BalanceBankRow;
import tw.com.quavazo.android.pi.rows.BalanceRow;
import tw.com.quavazo.android.pi.rows.BalanceWithdrawRow;

public class WithdrawActivity extends BaseActivity {

    /**
     * Read by WithdrawConfirmListener as the request's bank_account_id and used in onResume to
     * look up the bank row.
     */
    String bankId;
    private String bankLast4Code;
    private NumberKeyboardView numberKeyboard;
    private int depositedAmount;
    /**
     * Deposited balance minus fixedFee, never below 0.
     */
    private int withdrawableAmount;
    /**
     * 2000 when there are no earlier withdraw records, 30000 otherwise.
     */
    private int withdrawLimit = 0;
    /**
     * Smaller of withdrawLimit and withdrawableAmount; bounds both the input view and the submit
     * check.
     */
    private int maxWithdraw = 0;
    private TextView depositedAmountText;
    private TextView limitText;
    AmountInputView amountInput;

    /**
     * Built on submit for the dialog, then replaced by the server's record after a successful
     * response.
     */
    public BalanceWithdrawRow withdrawRow;

    private BottomButtonBar cancelButton;
    BottomButtonBar submitButton;

    /**
     * Keeps its previous value, 0 at first, when onResume finds no bank row.
     */
    private int fixedFee;

    /*
     * activity life cycle
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Set before super.onCreate so the value is already in place while the base class's
        // onCreate runs.
        themeResId = R.style.PayTheme;

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_withdraw);
        setToolbarTitle(R.string.title_withdraw);
        initToolbar();

        bankId = getIntent().getStringExtra("bank_id");
        bankLast4Code = getIntent().getStringExtra("bank_last_4_code");

        depositedAmountText = (TextView) findViewById(R.id.deposited_amount);
        limitText = (TextView) findViewById(R.id.limit_text);
        numberKeyboard = (NumberKeyboardView) findViewById(R.id.number_keyboard);
        cancelButton = (BottomButtonBar) findViewById(R.id.cancel_button);
        cancelButton.enable();
        cancelButton.setOnClickListener(cancelClickListener);
        submitButton = (BottomButtonBar) findViewById(R.id.submit_button);
        // Submit starts disabled, and the input view is given this button as confirmButton below.
        submitButton.disable();
        submitButton.setOnClickListener(submitClickListener);

        amountInput = (AmountInputView) findViewById(R.id.amount_keypad);
        // pass dependency
        amountInput.setNumberKeyboard(numberKeyboard);
        amountInput.confirmButton = submitButton;
    }

    @Override
    protected void onResume() {

        super.onResume();

        if (BalanceRowHolder.instance == null) BalanceRowHolder.instance = new BalanceRowHolder();

        BalanceRow balance = BalanceRow.getInstance();
        BankRowRepository.getInstance();
        BalanceBankRow balanceBankRow = BankRowRepository.getById(bankId);

        // calculate amount
        depositedAmount = balance.getDepositedAmount();
        depositedAmountText.setText(balance.getDepositedAmountDollarText());
        // Bank code "822" gets no fee and every other bank 7, so a balance of 1000 at another bank
        // leaves 993 withdrawable.
        if (balanceBankRow != null) fixedFee = balanceBankRow.getBankCode().equals("822") ? 0 : 7;
        // The floor keeps a balance smaller than the fee, e.g. 5 with fee 7, at 0 instead of -2.
        withdrawableAmount = Math.max(0, depositedAmount - fixedFee);

        amountInput.setViewFeeDescriptionText("手續費");
        amountInput.setFixedFee(fixedFee);

        // the limit depends on whether there are earlier withdraw records
        BalanceWithdrawStore.load();
        String limitHint;
        // With no records and 2500 deposited at fee 7, withdrawable is 2493, which exceeds 2000,
        // so the first-time cap hint is shown and the maximum becomes 2000.
        if (BalanceWithdrawStore.getRows().size() == 0) {
            withdrawLimit = 2000;
            if (withdrawableAmount > withdrawLimit) {
                limitHint = "首次最高可提領 $" + String.format("%,d", withdrawLimit);
            } else {
                if (fixedFee > 0) {
                    limitHint = "餘額扣 $" + fixedFee + " 為可提領金額 $" + String.format("%,d", withdrawableAmount);
                } else {
                    limitHint = "可提領金額 $" + String.format("%,d", withdrawableAmount);
                }
            }
        } else {
            withdrawLimit = 30000;
            if (withdrawableAmount > withdrawLimit) {
                limitHint = "每次最高可提領 $" + String.format("%,d", withdrawLimit);
            } else {
                if (fixedFee > 0) {
                    limitHint = "餘額扣 $" + fixedFee + " 為可提領金額 $" + String.format("%,d", withdrawableAmount);
                } else {
                    limitHint = "可提領金額 $" + String.format("%,d", withdrawableAmount);
                }
            }
        }
        // maxWithdraw is recomputed on every resume, so a changed balance or history takes effect
        // on return.
        maxWithdraw = Math.min(withdrawLimit, withdrawableAmount);

        amountInput.setMaxMoney(maxWithdraw);
        limitText.setText(limitHint);
    }

    /*
     * event handler
     */

    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int amount = amountInput.money;
            // A fixed fee of zero or more wins; the view's own fee is used only when fixedFee is
            // negative.
            final int fee = (amountInput.fixedFee >= 0) ? amountInput.fixedFee : amountInput.fee;
            // Empty or over-limit amounts return silently with no dialog.
            if (amountInput.money <= 0) return;
            if (amount > maxWithdraw) return;

            // wrap amount into BalanceWithdrawRow for dialog confirmation usage
            withdrawRow = new BalanceWithdrawRow();
            withdrawRow.setBalanceBankId(bankId);
            withdrawRow.setBankNoLast4Code(bankLast4Code);
            withdrawRow.setMoney(amount);
            withdrawRow.setFee(fee);
            // Reloaded so the carry-date estimate uses the latest stored records.
            BalanceWithdrawStore.load();
            Date estimateCarryAt = BalanceWithdrawStore.estimateCarryAt(withdrawRow);
            withdrawRow.setEstimatedCarryAt(estimateCarryAt);

            BalanceWithdrawDialog dialog = new BalanceWithdrawDialog(WithdrawActivity.this, withdrawRow, maxWithdraw);
            // The listener sends the request only when the user confirms.
            dialog.listener = new WithdrawConfirmListener(WithdrawActivity.this);
            dialog.show();
        }
    };

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
            overridePendingTransition(R.anim.nothing, R.anim.slide_down_dialog);
        }
    };

    /*
     * API handler
     */

    Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            try {

                // The reply nests its real body as a JSON string under "response", so it is parsed
                // a second time.
                response = new JSONObject(response.getString("response"));

                String apiResult = response.getString("result");

                // Any other result leaves the screen open and unchanged.
                if ("success".equals(apiResult)) {

                    JSONObject withdrawJson = response.getJSONObject("withdraw");
                    withdrawRow = new BalanceWithdrawRow(withdrawJson);
                    BalanceWithdrawStore.load();
                    // Storing locally means the next onResume sees a record and applies the 30000
                    // limit.
                    BalanceWithdrawStore.store(withdrawRow);

                    // refresh balance
                    BalanceHelper.enqueueBalanceUpdate(WithdrawActivity.this);

                    Intent resultIntent = new Intent(WithdrawActivity.this, WithdrawDetailActivity.class);
                    resultIntent.putExtra("withdraw_id", withdrawRow.getId());
                    startActivity(resultIntent);
                    // Finishing removes this screen so back returns past it.
                    finish();
                    overridePendingTransition(R.anim.slide_up, R.anim.slide_out_dont_move);
                }

            } catch (Exception ex) {
                // A missing key or bad JSON is reported rather than thrown to the network
                // callback.
                AppUtil.reportException(ex);
            }
        }
    };

}
