/*
 * Shows one settlement's details: onCreate reads the settlement_id extra, loads that row from
 * TransactionFeeRepository, puts its title plus a fixed suffix in the toolbar, shows its amount
 * and hands the row to the settlement list view. The list is drawn in onResume rather than
 * onCreate, so it is redrawn each time the screen comes back.
 */
package app.payment;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import tw.com.quavazo.android.pi.rows.TransactionFeeSettlementRow;

public class SettlementDetailActivity2 extends BaseActivity {

    private TextView moneyText;

    private SettlementListView settlementView;

    private TransactionFeeSettlementRow settlement;

    private String settlementId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        themeResId = R.style.AppTheme_Red;

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settle_detail_pchomepay);

        setupToolbar();

        Intent intent = getIntent();

        settlementId = intent.getStringExtra("settlement_id");

        TransactionFeeRepository.getInstance();
        // The row is used right away without a null check, so the extra must name a settlement the
        // repository can resolve.
        settlement = TransactionFeeRepository.getSettlementById(settlementId);

        setToolbarTitle(settlement.getTitle() + "明細");

        moneyText = (TextView) findViewById(R.id.text_money);

        moneyText.setText(settlement.getMoneyDollar());

        settlementView = (SettlementListView)findViewById(R.id.list_settlement);

        settlementView.setSettlement(settlement);

    }

    @Override
    public void onResume() {
        super.onResume();
        settlementView.display();
    }
}
