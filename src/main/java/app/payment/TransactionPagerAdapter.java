/*
 * Supplies three tabs to a fragment pager, with fixed titles for transactions, fees and
 * withdrawals. The constructor creates one fragment per tab up front, and getItem and getPageTitle
 * simply index into these lists. The launching intent's "txn_id" and "is_order" extras decide
 * whether the transaction list fragment is told to open a pending transaction's detail.
 */
package app.payment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public final class TransactionPagerAdapter extends FragmentPagerAdapter {
    private Intent mIntent;
    private ArrayList<String> titles = new ArrayList<>();
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private String transactionId;
    private boolean isOrder;
    private TransactionListFragment orderFragment;

	public TransactionPagerAdapter(final FragmentManager fragmentManager, final Intent intent) {
		super(fragmentManager);

        mIntent = intent;

        AppUtil.getInstance();
        titles.add("交易");
        AppUtil.getInstance();
        titles.add("手續費");
        AppUtil.getInstance();
        titles.add("提領");

        isOrder = mIntent.getBooleanExtra("is_order", false);
        transactionId = mIntent.getStringExtra("txn_id");
        // Only a non-empty id together with is_order true hands the id to the first fragment. A
        // missing or empty id, or is_order false, gives a plain list.
        if (transactionId != null && transactionId.length() > 0) {
            if (isOrder) {
                orderFragment = new TransactionListFragment();
                orderFragment.pendingTransId = transactionId;
                orderFragment.shouldOpenDetail = isOrder;
                fragments.add(orderFragment);
            } else {
                fragments.add(new TransactionListFragment());
            }
        } else {
            fragments.add(new TransactionListFragment());
        }
        fragments.add(new SettlementListFragment());
        fragments.add(new WithdrawHistoryFragment());
	}

	@Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public int getCount() {
        // The count follows titles, so titles and fragments must stay the same length, three each
        // here, or getItem will go out of range.
        return titles.size();
    }
}
