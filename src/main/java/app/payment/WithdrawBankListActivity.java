/*
 * Lists the user's active bank accounts for a withdrawal, or sends the user on to the detail page
 * of a pending withdrawal. onCreate only prepares the RecyclerView. On each resume, onResume
 * reloads the withdraw store, checks for pending withdrawals, and builds a fresh BankAdapter from
 * BankRowRepository, so the list reflects changes made in the screens opened from it. Tapping a
 * row opens WithdrawActivity for that bank, or AddBankAccountActivity when the adapter has no item
 * at that position.
 */
package app.payment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.concurrent.CopyOnWriteArrayList;

import tw.com.quavazo.android.pi.rows.BalanceBankRow;
import tw.com.quavazo.android.pi.rows.BalanceWithdrawRow;

/**
 * 銀行清單
 *
 */
public class WithdrawBankListActivity extends BaseActivity
    implements BankAdapter.BankClickListener {
    //
    // UI
    //

    /** 列表檢視 */
    private RecyclerView recyclerView;
    /** 銀行卡片轉接器 */
    private BankAdapter adapter;

    //
    // LIFE CYCLE
    //

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        themeResId = R.style.AppTheme3;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_bank_list);

        setPageTitle(R.string.title_user_center_balance);
        initToolbar();

        // bind ui
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    protected void onResume() {
        super.onResume();

        BalanceWithdrawStore.load();
        CopyOnWriteArrayList<BalanceWithdrawRow> pendingWithdraws = BalanceWithdrawStore.getPendingWithdraws();
        // Only the first pending withdrawal is opened, and this activity is finished so back
        // navigation skips the bank list.
        if (pendingWithdraws.size() > 0) {
            // has pending withdraws, show withdraw detail page
            Intent intent = new Intent(this, WithdrawDetailActivity.class);
            intent.putExtra("withdraw_id", pendingWithdraws.get(0).getId());
            startActivity(intent);
            finish();
        }

        // bind data
        BankRowRepository.getInstance();
        CopyOnWriteArrayList<BalanceBankRow> bankRows = BankRowRepository.getActiveRows();

        // bind data
        adapter = new BankAdapter(this, bankRows, this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    //
    // VIEW EVENT
    //

    @Override
    public final void onBankClick(int i) {
        BalanceBankRow bank = adapter.getItem(i);
        // A null item marks a position with no bank behind it, which is treated here as the
        // add-account entry.
        if (bank != null) {
            // bank
            Intent withdrawIntent = new Intent(this, WithdrawActivity.class);
            withdrawIntent.putExtra("bank_id", bank.getId());
            withdrawIntent.putExtra("bank_last_4_code", bank.getLast4Code());

            startActivity(withdrawIntent);
            // This activity is left open, so returning from the opened screen triggers onResume
            // and reloads the list.
            overridePendingTransition(R.anim.stay, R.anim.slide_out_down);
        } else {
            // new bank
            Intent addIntent = new Intent(this, AddBankAccountActivity.class);
            addIntent.putExtra("withi_in_withdraw", true);

            startActivity(addIntent);
            overridePendingTransition(R.anim.stay, R.anim.slide_out_down);
        }
    }
}
