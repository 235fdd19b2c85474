/*
 * Shows a swipeable set of barcode pages built from the format and source intent extras, with a
 * dot indicator bound to the pager. The indicator is hidden on the last page and when there is
 * only one page. The screen view is tracked once on creation.
 */
package app.payment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.viewpagerindicator.CirclePageIndicator;

import tw.com.quavazo.android.pi.R;

public class PageViewerActivity extends AppCompatActivity {
    private ViewPager mViewPager;
    private BarcodePagerAdapter pagerAdapter;
    private CirclePageIndicator pageIndicator;
    private String format;
    private String source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_view);

        format = getIntent().getStringExtra("format");
        source = getIntent().getStringExtra("source");
        mViewPager = (ViewPager) findViewById(R.id.vp_barcodes);
        pagerAdapter = new BarcodePagerAdapter(getSupportFragmentManager(), format, source);

        mViewPager.setAdapter(pagerAdapter);

        pageIndicator = (CirclePageIndicator) findViewById(R.id.cpi_indicator);
        pageIndicator.setVisibility(View.VISIBLE);
        pageIndicator.setViewPager(mViewPager);

        pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Hides the indicator on the last page: with 3 pages it shows at positions 0 and 1
                // and hides at 2.
                if (position == pagerAdapter.getCount() - 1) {
                    pageIndicator.setVisibility(View.GONE);
                } else {
                    pageIndicator.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        //same as last page
        if (pagerAdapter.getCount() == 1) {
            // A single page is also the last page, but onPageSelected does not fire for the
            // initial page, so the indicator is hidden here.
            pageIndicator.setVisibility(View.GONE);
        }

        PaymentVerifier.trackScreen(this, R.string.barcode_title);
    }

}
