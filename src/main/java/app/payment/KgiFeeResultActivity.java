/*
 * Displays the outcome of a fee payment carried in the launching intent. The "kgi_source" extra
 * picks the telecom or credit-card labels, and the serialized "txn" row supplies the amount, the
 * last code of the bank account and a message. Every exit closes the screen with RESULT_OK and a
 * "target" extra. The continue button sends "kgi_continue", while the finish button and the back
 * key send "kgi_finish", so the caller can tell which way to go next.
 */
package app.payment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.text.DecimalFormat;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.TransactionKgiRow;

public class KgiFeeResultActivity extends BaseActivity {
    private TextView feeTypeText;

    private TextView titleText;

    private TextView amountText;

    private TextView lastCodeText;

    private TextView messageText;

    private BottomButtonBar continueButton;

    private BottomButtonBar finishButton;

    private String source;
    private TransactionKgiRow transaction;
    private String amount, bankLastCode, tranMessage;
    /**
     * Groups thousands with commas and keeps no fraction digits, rounding half-even; for example,
     * 12345.6 formats as 12,346.
     */
    private DecimalFormat moneyFormat = new DecimalFormat("#,###");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        themeResId = R.string.screen_kgi_fee_result;
        super.onCreate(savedInstanceState);
        source = getIntent().getStringExtra("kgi_source");
        setContentView(R.layout.activity_kgi_fee_result);
        setupToolbar();
        feeTypeText = (TextView) findViewById(R.id.kgi_confirm_card_type);
        titleText = (TextView) findViewById(R.id.kgi_confirm_title);

        // Any source other than "kgi_telecom", including a missing extra, falls through to the
        // credit-card fee labels.
        if(source != null && source.equals("kgi_telecom")) {
            feeTypeText.setText("電信費");
            titleText.setText("付款-電信費");
        }else {
            feeTypeText.setText("信用卡費");
            titleText.setText("付款-信用卡費");
        }

        amountText = (TextView) findViewById(R.id.money_view);
        lastCodeText = (TextView) findViewById(R.id.kgi_confirm_bank_code);
        messageText = (TextView) findViewById(R.id.kgi_confirm_message);
        continueButton = (BottomButtonBar) findViewById(R.id.continue_button);
        finishButton = (BottomButtonBar) findViewById(R.id.finish_button);

        // The caller must supply a "txn" extra whose amount parses as a number, because
        // Double.parseDouble throws on null or non-numeric text.
        transaction = (TransactionKgiRow) getIntent().getSerializableExtra("txn");
        amount = transaction.getAmount_bankFee();
        bankLastCode = transaction.getBank_lastcode();
        tranMessage = transaction.getTranMsg();

        double amountDouble = Double.parseDouble(amount);
        String amountWithCommas = moneyFormat.format(amountDouble);

        amountText.setText("$ " + amountWithCommas);
        // Masks everything except the last code; for example, a code of "1234" shows as ****1234.
        lastCodeText.setText("****" + bankLastCode);

        messageText.setText(tranMessage);
        messageText.setVisibility(View.VISIBLE);

        continueButton.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.putExtra("target", "kgi_continue");
            setResult(RESULT_OK, intent);
            finish();
        });

        finishButton.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.putExtra("target", "kgi_finish");
            setResult(RESULT_OK, intent);
            finish();
        });
    }

    @Override
    public void onBackPressed() {
        // Back reports the same "kgi_finish" target as the finish button, so the caller handles
        // both alike.
        Intent intent = new Intent();
        intent.putExtra("target", "kgi_finish");
        setResult(RESULT_OK, intent);
        finish();
    }
}
