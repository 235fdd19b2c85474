/*
 * Shows one transaction looked up by its id. onCreate reads the "trans_id" extra, loads the row
 * from TransactionDao, fills the id, trader name and amount texts, and makes the bottom button
 * close the screen. It also queues a balance update when the screen is created.
 */
package app.payment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import tw.com.quavazo.android.pi.rows.TransactionRow;

public class TransactionDetailActivity2 extends BaseActivity {

    private String transId;

    private TransactionRow row;

    private BottomButtonBar submitButton;
    private TextView traderNameText;
    private TextView idText;
    private TextView moneyDollarText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Assigned before super.onCreate so the value is in place when the base class's onCreate
        // runs.
        this.themeResId = R.style.AppTheme;

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_transaction_detail2);
        setTitleRes(R.string.title_product_detail);

        Intent intent = getIntent();

        transId = intent.getStringExtra("trans_id");

        TransactionDao.getInstance();
        row = TransactionDao.findById(transId);

        submitButton = (BottomButtonBar)findViewById(R.id.submit_button);
        traderNameText = (TextView)findViewById(R.id.trader_name_text);
        idText = (TextView)findViewById(R.id.id_text);
        moneyDollarText = (TextView)findViewById(R.id.money_dollar_text);

        idText.setText(row.getId());
        traderNameText.setText(row.getTraderName());
        moneyDollarText.setText(row.getMoneyDollar());

        submitButton.setOnClickListener(backClickListener);

        BalanceHelper.enqueueBalanceUpdate(this);
    }

    /**
     * The button only finishes, which returns to the previous screen.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            finish();
        }
    };
}
