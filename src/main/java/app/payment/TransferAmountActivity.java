package app.payment;

import android.os.Bundle;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.TransactionRow;

/**
 * Takes the amount of a transaction handed in as "transacation" (a donation chosen on
 * DonateActivity): it shows the amount entry screen, TaxiPayFragment, which goes on to the message
 * and the payment in this screen's frames.
 */
public class TransferAmountActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_activity);
        if (savedInstanceState == null) {
            TaxiPayFragment amountFragment = new TaxiPayFragment();
            // The key is spelled as DonateActivity spells it.
            amountFragment.transaction = (TransactionRow) getIntent().getSerializableExtra("transacation");
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_holder, amountFragment).commit();
        }
    }
}
