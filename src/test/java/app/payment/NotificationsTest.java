/*
 * Checks the dashboard's notifications under Robolectric, against a local PiServer. Each test
 * signs in through HomeRunner, writes notification records on the user, opens the dashboard, waits
 * for its badge and goes into the list. The first test reads both tabs and marks everything read.
 * It then checks the records' status on the server, the title style in the list, and that the
 * badge hides once the dashboard is paused and resumed through its ActivityController. The second
 * test opens one notification's detail and expects both the local NotificationRepository and the
 * server record to show it as read.
 */
package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.PiServer;
import server.ServerState;
import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.newui.activities.NewDashboardActivity;

/**
 * Notifications from the dashboard: the server's notifications in the list's
 * two tabs, and "all read" clearing them on the server, in the list and in the dashboard's badge.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobSchedulerStandIn.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class NotificationsTest {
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
    public void theListShowsBothTabsAndAllReadClearsTheBadge() throws Exception {
        ServerState.User user = HomeRunner.signIn(server, 0);
        JsonObject news = HomeRunner.notification(user, "n1", "1", "系統公告");
        JsonObject bill = HomeRunner.notification(user, "n2", "9", "水費繳費通知");
        ActivityController<NewDashboardActivity> controller = HomeRunner.dashboardController();
        Activity dashboard = controller.get();
        TextView badge = dashboard.findViewById(R.id.dashboard_notification_badge);
        // Two unread notifications should show the badge with the count "2".
        assertTrue(AppRunner.idleUntil(() -> badge.getVisibility() == View.VISIBLE && "2".equals(badge.getText().toString()),
                AppRunner.TIMEOUT_MS));

        dashboard.findViewById(R.id.dashboard_notification_button).performClick();
        Activity list = HomeRunner.follow(dashboard);
        TextView newsTitle = DashboardTest.labelled(list.getWindow().getDecorView(), "系統公告");
        // An unread notification's title is drawn in bold.
        assertEquals(Typeface.BOLD, newsTitle.getTypeface().getStyle());
        TabLayout tabs = list.findViewById(R.id.tabbar);
        // The record with "9" is looked for under the second tab. That wait's result is not
        // asserted, and the test then returns to the first tab.
        tabs.getTabAt(1).select();
        AppRunner.idleUntil(() -> DashboardTest.labelled(list.getWindow().getDecorView(), "水費繳費通知") != null, AppRunner.TIMEOUT_MS);
        tabs.getTabAt(0).select();

        DashboardTest.labelled(list.getWindow().getDecorView(), "全部已讀").performClick();
        ((MessageDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        // The toast text confirms that the server accepted marking everything read.
        assertTrue(AppRunner.idleUntil(() -> "全部已讀".equals(ShadowToast.getTextOfLatestToast()), AppRunner.TIMEOUT_MS));
        TextView readTitle = DashboardTest.labelled(list.getWindow().getDecorView(), "系統公告");
        // A null typeface or a normal style both count as no longer bold.
        assertTrue(readTitle.getTypeface() == null || readTitle.getTypeface().getStyle() == Typeface.NORMAL);
        synchronized (server.state) {
            // Marking everything read changes both records on the server, including the one under
            // the other tab, to status "2".
            assertEquals("2", news.get("status").getAsString());
            assertEquals("2", bill.get("status").getAsString());
        }

        list.finish();
        // The dashboard refreshes its badge when it is paused and resumed, after the list has
        // closed.
        controller.pause().resume();
        assertTrue(AppRunner.idleUntil(() -> badge.getVisibility() == View.GONE, AppRunner.TIMEOUT_MS));
    }

    @Test
    public void openingANotificationShowsItsDetailAndReadsIt() throws Exception {
        ServerState.User user = HomeRunner.signIn(server, 0);
        JsonObject news = HomeRunner.notification(user, "n1", "1", "系統公告");
        Activity dashboard = HomeRunner.dashboard();
        TextView badge = dashboard.findViewById(R.id.dashboard_notification_badge);
        AppRunner.idleUntil(() -> badge.getVisibility() == View.VISIBLE, AppRunner.TIMEOUT_MS);
        dashboard.findViewById(R.id.dashboard_notification_button).performClick();
        Activity list = HomeRunner.follow(dashboard);

        HomeRunner.rowOf(DashboardTest.labelled(list.getWindow().getDecorView(), "系統公告")).performClick();
        Activity detail = HomeRunner.follow(list);

        assertTrue(detail instanceof NotificationDetailActivity);
        assertEquals("系統公告", ((TextView) detail.findViewById(R.id.notification_title)).getText().toString());
        // Opening the detail marks the notification read in the local repository as well as on the
        // server.
        assertTrue(AppRunner.idleUntil(() -> "2".equals(NotificationRepository.findById("n1").getStatus()), AppRunner.TIMEOUT_MS));
        synchronized (server.state) {
            assertEquals("2", news.get("status").getAsString());
        }
    }
}
