/*
 * Tabbed transaction history: a TabLayout bound to a ViewPager whose pages come from a
 * TransactionPagerAdapter that receives the launching intent.
 */
package app.payment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

public class TransactionHistoryActivity extends BaseActivity {
    private TabLayout tabLayout;
    private ViewPager mViewPager;
    private TransactionPagerAdapter pagerAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.themeResId = R.style.NoTranslucent;
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_transaction_history);

        this.setToolbarTitle("\u4ea4\u6613\u8a18\u9304");
        this.setupToolbar();

        this.tabLayout = (TabLayout) this.findViewById(R.id.tabs);
        this.tabLayout.setBackgroundResource(R.color.colorPayBlueGrey050);

        this.pagerAdapter = new TransactionPagerAdapter(this.getSupportFragmentManager(), this.getIntent());

        this.mViewPager = (ViewPager) this.findViewById(R.id.pager);
        // Keeps up to three pages on each side of the current one alive, so switching tabs does
        // not rebuild them.
        this.mViewPager.setOffscreenPageLimit(3);
        this.mViewPager.setAdapter(this.pagerAdapter);

        // Called after setAdapter so the tabs are created from the adapter's pages.
        this.tabLayout.setupWithViewPager(this.mViewPager);
    }

}
