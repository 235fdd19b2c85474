/*
 * Tests the launcher start of WelcomeActivity against a fresh PiServer. Without an account, it
 * asks for the phone permission and goes to ManualGuideActivity once granted. With a signed-in
 * account and the permission given in advance, it goes to NewDashboardActivity, whose mine tab
 * shows the balance held on the server.
 */
package tw.com.quavazo.android.pi.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.payment.AppRunner;
import app.payment.ConfirmDialog;
import app.payment.JobSchedulerStandIn;
import app.payment.ManualGuideActivity;
import server.PiServer;
import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.newui.activities.NewDashboardActivity;

/**
 * The program's start from the launcher against the stand-in server: a new install asks for the
 * phone permission and routes to the guide; a start with an account routes to the dashboard,
 * which shows the balance the server holds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobSchedulerStandIn.class)
public class WelcomeActivityTest {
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
    public void aNewInstallAsksForThePhonePermissionThenShowsTheGuide() throws Exception {
        Activity welcome = AppRunner.launch();
        assertTrue(welcome instanceof WelcomeActivity);
        // The permission request is the first dialog on a new install, and its text must match the
        // app's own string.
        assertEquals(welcome.getString(R.string.msg_phone_permission_request), dialogMessage());

        AppRunner.answerPhonePermission(welcome, true);
        // The next activity is read from the intent alone, without starting it.
        Intent next = AppRunner.nextStartedActivity(welcome);

        assertEquals(ManualGuideActivity.class.getName(), next.getComponent().getClassName());
        // The welcome screen finishes as it hands off, so Back does not return to it.
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void refusingThePhonePermissionAsksAgainAndGoesNowhere() throws Exception {
        Activity welcome = AppRunner.launch();
        AppRunner.answerPhonePermission(welcome, false);

        assertEquals(welcome.getString(R.string.msg_phone_permission_denied), dialogMessage());
        // A refusal only shows the denial message; no activity is started.
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    @Test
    public void aStartWithAnAccountShowsTheDashboardWithTheServersBalance() throws Exception {
        AppRunner.signIn(server, "0912345678", "abc12345", 1500);
        // The account and permission are set before launch, so no permission dialog stands in the
        // way.
        AppRunner.grantPhonePermission();

        Activity welcome = AppRunner.launch();
        Intent next = AppRunner.nextStartedActivity(welcome);
        assertEquals(NewDashboardActivity.class.getName(), next.getComponent().getClassName());

        Activity dashboard = AppRunner.start(next);
        dashboard.findViewById(R.id.nav_mine).performClick();
        // The tab switch is handled on the main looper, so it must run before the balance view is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        TextView deposit = dashboard.findViewById(R.id.deposit_textview);
        // The balance arrives from the server after the tab opens; 1500 is expected to read as
        // "$1,500".
        assertTrue(AppRunner.idleUntil(() -> "$1,500".equals(deposit.getText().toString()), AppRunner.TIMEOUT_MS));
    }

    private static String dialogMessage() {
        // The latest dialog is expected to be a ConfirmDialog; any other kind fails the cast.
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.text_message)).getText().toString();
    }
}
