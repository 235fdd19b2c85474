/*
 * A single test drives the points screen end to end. HomeRunner seeds the server with a signed-in
 * user holding 320 points, plus one received record and one spent record. The test then clicks the
 * dashboard's points entry and follows the activity that click starts. The records arrive
 * asynchronously, so each check polls with idleUntil until a view labelled with the record's title
 * appears.
 */
package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import server.PiServer;
import server.ServerState;
import tw.com.quavazo.android.pi.R;

/**
 * The Pi points screen from the dashboard's points: the balance the server
 * holds and the user's received and spent records under their two tabs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobSchedulerStandIn.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PointsTest {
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
    public void thePointsScreenShowsTheBalanceAndTheReceivedAndSpentRecords() throws Exception {
        // 320 is the balance the server holds, and it is read back below from the points screen's
        // header left text.
        ServerState.User user = HomeRunner.signIn(server, 320);
        HomeRunner.pointRecord(server, user, "received", 1, "消費回饋", 20);
        HomeRunner.pointRecord(server, user, "spent", 2, "兌換折價券", 50);
        Activity dashboard = HomeRunner.dashboard();

        dashboard.findViewById(R.id.dashboard_points_layout).performClick();
        Activity points = HomeRunner.follow(dashboard);
        assertTrue(AppRunner.idleUntil(() -> DashboardTest.labelled(points.getWindow().getDecorView(), "消費回饋") != null,
                AppRunner.TIMEOUT_MS));
        assertEquals("320", ((TextView) points.findViewById(R.id.headerLeftText)).getText().toString());

        // The spent record's title is waited for only after the used tab is clicked, which is the
        // tab that spent records sit under.
        points.findViewById(R.id.usedTab).performClick();
        assertTrue(AppRunner.idleUntil(() -> DashboardTest.labelled(points.getWindow().getDecorView(), "兌換折價券") != null,
                AppRunner.TIMEOUT_MS));
    }
}
