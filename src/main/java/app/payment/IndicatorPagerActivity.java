/*
 * Hosts the login guide: GuidePagerAdapter pages in a ViewPager, a circle indicator tied to it
 * that is shown or hidden by page, and a login screen view recorded through PaymentVerifier.
 */
package app.payment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.viewpagerindicator.CirclePageIndicator;

import tw.com.quavazo.android.pi.R;

public class IndicatorPagerActivity extends AppCompatActivity {
    private ViewPager mViewPager;
    private CirclePageIndicator indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_indicate_login);

        mViewPager = (ViewPager)findViewById(R.id.viewPager);
        mViewPager.setAdapter(new GuidePagerAdapter(getSupportFragmentManager()));

        indicator = (CirclePageIndicator)findViewById(R.id.indicator);
        // The indicator is bound to the pager before its page listener is set, so it tracks the
        // pages from the start.
        indicator.setViewPager(mViewPager);
        final IndicatorPagerActivity activity = this;
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int i, float v, int i2) {}

            @Override
            public void onPageSelected(int i) {
                // the indicator is hidden on the second page
                if (i == 1) {
                    activity.indicator.setVisibility(View.GONE);
                } else {
                    activity.indicator.setVisibility(View.VISIBLE);
                }
            }

            public void onPageScrollStateChanged(int i) {}
        });
        // Recorded once per onCreate, including when the activity is recreated.
        PaymentVerifier.trackScreen(this, R.string.screen_login);
    }
}
