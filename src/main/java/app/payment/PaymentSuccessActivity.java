package app.payment;

import android.os.Bundle;

import tw.com.quavazo.android.pi.R;

/**
 * The page after a successful payment: PaySuccessFragment showing the paid transaction that the
 * payment screen hands over as "txn".
 */
public class PaymentSuccessActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_success);
        if (savedInstanceState == null) {
            PaySuccessFragment fragment = new PaySuccessFragment();
            Bundle arguments = new Bundle();
            arguments.putSerializable("TransactionRow_data", getIntent().getSerializableExtra("txn"));
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(R.id.payment_success_container, fragment).commit();
        }
    }
}
