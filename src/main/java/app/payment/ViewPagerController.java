/*
 * Contract for driving a ViewPager with a dot indicator: bind both, start or stop auto-play,
 * reset.
 */
package app.payment;

import android.support.v4.view.ViewPager;

public interface ViewPagerController {
    void startAutoPlay();
    void stopAutoPlay();
    void setPager(ViewPager viewpager, BannerDotIndicator indicator);
    void reset();
}
