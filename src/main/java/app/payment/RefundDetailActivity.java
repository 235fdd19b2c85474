/*
 * Shows one transaction's trader account name and dollar amount on a refund screen, with the
 * transaction found by the id in the launching intent. The bottom button only closes the screen,
 * and a balance update is queued each time the screen is created.
 */
package app.payment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.TransactionRow;

public class RefundDetailActivity extends BaseActivity {

    private BottomButtonBar backButton;
    private String txnId;
    private TransactionRow transaction;
    private TextView traderText;
    private TextView amountText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so it is already set when the base class's onCreate
        // runs.
        themeResId = R.string.screen_refund_detail;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_detail);
        setTitleText("退款");
        setupActionBar();
        txnId = getIntent().getStringExtra("txn_id");
        TransactionDao.getInstance();
        // The text setters below call methods on this result, so the intent's id must name a
        // stored transaction.
        transaction = TransactionDao.findById(txnId);

        traderText = (TextView) findViewById(R.id.trader_text);
        traderText.setText(transaction.getTraderAccountName());
        amountText = (TextView) findViewById(R.id.amount_text);
        amountText.setText(transaction.getMoneyDollar());

        backButton = (BottomButtonBar) findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                finish();
            }
        });

        BalanceHelper.enqueueBalanceUpdate(this);
    }
}
