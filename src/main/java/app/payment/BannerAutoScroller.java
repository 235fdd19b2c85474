package app.payment;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;

/**
 * Turns a banner ViewPager to its next page every interval milliseconds while it has more than one
 * page and is not paused, and keeps the dot indicator on the page shown. Its owner starts and stops
 * the turning through handler and scrollRunnable.
 */
public final class BannerAutoScroller {
    public ViewPager viewPager;
    public BannerDotIndicator indicator;
    public int pageCount;
    /** Milliseconds between two pages. */
    public int interval = 5000;
    public boolean paused;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (paused || viewPager == null || pageCount <= 1) {
                return;
            }
            viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % pageCount, true);
            handler.postDelayed(this, interval);
        }
    };

    /** Takes the pager and its dots; the dots follow every page change, by hand or by the timer. */
    public final void bindPager(ViewPager pager, BannerDotIndicator dotIndicator) {
        viewPager = pager;
        indicator = dotIndicator;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (indicator != null) {
                    indicator.setIndex(position);
                }
            }
        });
        updateIndicator();
    }

    /** One dot per page. */
    public final void updateIndicator() {
        if (indicator != null) {
            indicator.setCount(pageCount);
        }
    }

    /** Back to a single page that does not turn, without dots. */
    public final void stop() {
        pageCount = 1;
        handler.removeCallbacks(scrollRunnable);
        if (indicator != null) {
            indicator.container.removeAllViews();
            indicator.dots.clear();
        }
    }
}
