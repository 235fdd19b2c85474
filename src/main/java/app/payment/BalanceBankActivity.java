/*
 * Lists the user's active bank accounts in a vertical RecyclerView and sends a tap either to that
 * account's details or to the add-account screen. onCreate sets the layout, toolbar and layout
 * manager once. onResume builds a new adapter from BankRowRepository's active rows on every return
 * to the foreground, so the list is re-read each time. Both tap paths start the next screen and
 * then finish this one.
 */
package app.payment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.concurrent.CopyOnWriteArrayList;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.BalanceBankRow;

public class BalanceBankActivity extends BaseActivity implements BankAdapter.BankClickListener {
    private RecyclerView recyclerView;
    private BankAdapter adapter;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        this.setContentView(R.layout.activity_balance_bank_list);
        this.setTitle("銀行帳戶");
        this.setupToolbar();

        this.recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(linearLayoutManager);

        PaymentVerifier.trackScreen(this, R.string.screen_balance_bank_collection);
    }

    @Override
    protected void onResume() {
        super.onResume();

        BankRowRepository.getInstance();
        CopyOnWriteArrayList<BalanceBankRow> result = BankRowRepository.getActiveRows();
        // The activity is passed as the click listener, so taps come back to onBankClick with the
        // adapter position.
        this.adapter = new BankAdapter(this, result, this);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.recyclerView.setAdapter(this.adapter);
    }

    @Override
    public final void onBankClick(int index) {
        // A position for which the adapter returns no row is treated as the add-account entry
        // rather than as an error.
        BalanceBankRow balanceBankRow = adapter.getItem(index);
        if (balanceBankRow != null) {
            Intent intent = new Intent(this, BankAccountActivity.class);
            // Only the row id is passed under the "id" extra; BankAccountActivity must look the
            // account up again from that id.
            intent.putExtra("id", balanceBankRow.getId());
            this.startActivity(intent);
            this.finish();
            // overridePendingTransition must follow startActivity/finish directly for Android to
            // apply the slide-left animation to this switch.
            this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
            Intent intent = new Intent(this, AddBankAccountActivity.class);
            this.startActivity(intent);
            this.finish();
            this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }
}
