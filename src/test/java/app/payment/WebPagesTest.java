/*
 * Checks that a banner the server lists on the dashboard opens in WebViewActivity at the banner's
 * own address. HomeRunner signs in and registers the banner before the dashboard starts. The test
 * waits until the pager holds that banner, clicks the first page, and follows the activity the
 * click starts.
 */
package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import server.PiServer;
import tw.com.quavazo.android.pi.R;

/**
 * In-app web pages: an event banner from the server opens its page in the
 * app's web page screen, at the address the banner gives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobSchedulerStandIn.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WebPagesTest {
    private PiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void anEventBannerOpensItsPageInTheApp() throws Exception {
        HomeRunner.signIn(server, 0);
        // The page is served from this test's own server address, so the label match below cannot
        // pass on any other banner.
        String page = server.url() + "/event/winter.html";
        HomeRunner.banner(server, page);
        Activity dashboard = HomeRunner.dashboard();
        ViewPager banners = dashboard.findViewById(R.id.dashboard_banner_pager);
        // Waits for both a page view and the adapter's first banner to carry this address, so the
        // click lands on this banner.
        assertTrue(AppRunner.idleUntil(() -> banners.getChildCount() > 0
                && ((BannerPagerAdapter) banners.getAdapter()).banners.get(0).label.equals(page), AppRunner.TIMEOUT_MS));

        banners.getChildAt(0).performClick();
        Activity web = HomeRunner.follow(dashboard);

        assertTrue(web instanceof WebViewActivity);
        // The shadow WebView records the last URL it was asked to load, and that URL must be the
        // banner's address unchanged.
        assertEquals(page, shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
