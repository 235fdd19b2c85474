package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import server.PiServer;
import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.newui.activities.NewDashboardActivity;

/**
 * The dashboard of a signed-in user: the server's points and banners in its
 * header, the service entries opening their screens, and the "mine" tab's balance, points and
 * phone, whose points row opens the points screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobSchedulerStandIn.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DashboardTest {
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
    public void theDashboardShowsTheServersPointsAndBannersAndAServiceOpensItsScreen() throws Exception {
        HomeRunner.signIn(server, 320);
        HomeRunner.banner(server, server.url() + "/event/winter.html");
        Activity dashboard = HomeRunner.dashboard();

        TextView points = dashboard.findViewById(R.id.dashboard_points);
        // The header shows the points figure passed to signIn, 320, as plain digits.
        assertTrue(AppRunner.idleUntil(() -> "320".equals(points.getText().toString()), AppRunner.TIMEOUT_MS));
        ViewPager banners = dashboard.findViewById(R.id.dashboard_banner_pager);
        // The check passes only when exactly one banner is present and its value is not "default".
        assertTrue(AppRunner.idleUntil(() -> ((BannerPagerAdapter) banners.getAdapter()).banners.size() == 1
                && !"default".equals(((BannerPagerAdapter) banners.getAdapter()).banners.get(0).value), AppRunner.TIMEOUT_MS));

        HomeRunner.openService(dashboard, "愛心捐款");
        assertEquals(DonateActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theMineTabShowsTheBalancePointsAndPhoneAndItsPointsRowOpensThePoints() throws Exception {
        HomeRunner.signIn(server, 75);
        Activity dashboard = HomeRunner.dashboard();
        dashboard.findViewById(R.id.nav_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        TextView deposit = dashboard.findViewById(R.id.deposit_textview);
        TextView points = dashboard.findViewById(R.id.points_amount_textview);
        // Both views fill after loading, so the test waits. The balance must read exactly $1,500,
        // while the points text need only contain 75.
        assertTrue(AppRunner.idleUntil(() -> "$1,500".equals(deposit.getText().toString())
                && points.getText().toString().contains("75"), AppRunner.TIMEOUT_MS));
        // Only the 0912 prefix is checked, so whatever the rest of the number shows still passes.
        assertTrue(((TextView) dashboard.findViewById(R.id.p_mobile_phone)).getText().toString().contains("0912"));

        dashboard.findViewById(R.id.help_layout).performClick();
        assertEquals(PointsActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aStoreLinkThatStartsTheDashboardOpensTheStoresMenu() throws Exception {
        HomeRunner.signIn(server, 0);
        AppRunner.grantPhonePermission();
        // The intent the launch activity asks for is reused with the link added, so the dashboard
        // gets whatever extras launch set.
        Intent link = AppRunner.nextStartedActivity(AppRunner.launch());
        link.setData(Uri.parse("pi://mpos/" + OrderSteps.shop(server).id));
        // The dashboard is built directly from the link intent, and the intent it starts during
        // setup is read below.
        Activity dashboard = Robolectric.buildActivity(NewDashboardActivity.class, link).setup().get();

        Intent menu = AppRunner.nextStartedActivity(dashboard);
        assertEquals(StoreMenuActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals(OrderSteps.STORE_ID, menu.getStringExtra("store_id"));
    }

    /** The text view that shows this label, in a view's tree; null if none does. */
    static TextView labelled(View view, String label) {
        // The search is depth-first, parent before children, and the first match in child order
        // wins. The text must equal the label exactly; containing it is not enough.
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = labelled(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
