package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import server.PiServer;
import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.activities.WelcomeActivity;
import tw.com.quavazo.android.pi.newui.activities.NewDashboardActivity;

/**
 * The dashboard's "mine" tab: "about" shows the app's version and opens the terms and the privacy
 * page in the app's web page; "log out", confirmed, drops the account and starts the app again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobSchedulerStandIn.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AboutAndLogoutTest {
    private PiServer server;
    private Activity dashboard;

    @Before
    public void setUp() throws Exception {
        // Must come first: startServer drops the singletons an earlier test left before the
        // account is written.
        server = AppRunner.startServer();
        // Returns only after the synced profile reports a password set, so the dashboard starts
        // with a complete profile.
        AccountSteps.signedIn(server, "0912345678", "abc12345");
        dashboard = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), NewDashboardActivity.class));
        dashboard.findViewById(R.id.nav_mine).performClick();
        // Waits up to TIMEOUT_MS (20 s) for the tab's logout entry to exist before any test clicks
        // on it.
        AppRunner.idleUntil(() -> dashboard.findViewById(R.id.logout_text) != null, AppRunner.TIMEOUT_MS);
    }

    @After
    public void tearDown() {
        // Each test gets its own server, so it is stopped here.
        server.stop();
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheTermsAndThePrivacyPage() throws Exception {
        dashboard.findViewById(R.id.faq_text).performClick();
        Activity about = AccountSteps.next(dashboard, AboutActivity.class);
        // "1.0" must appear among the visible texts of the about screen's top section.
        assertTrue(AppRunner.visibleTexts(about.findViewById(R.id.top_section)).contains("1.0"));

        // Each pair gives a row title and the file its page must load. nextIntent takes each
        // started intent off the queue, so the second pass sees only the second start.
        String[][] pages = {{"服務條款", "service_policy.html"}, {"隱私權政策", "privacy_policy.html"}};
        for (String[] page : pages) {
            AccountSteps.rowIn(about.findViewById(R.id.bottom_section), page[0]).performClick();
            Activity terms = AccountSteps.next(about, TermsActivity.class);
            WebView web = (WebView) AccountSteps.find(terms, WebView.class);
            // On failure, the message shows the URL that was actually loaded.
            assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().endsWith(page[1]));
        }
    }

    @Test
    public void logOutConfirmedDropsTheAccountAndStartsTheAppAgain() throws Exception {
        dashboard.findViewById(R.id.logout_text).performClick();
        // The confirmation must show the app's own logout message.
        assertEquals(dashboard.getString(R.string.msg_confirm_logout), AccountSteps.dialogMessage());
        AccountSteps.confirmDialog();

        AccountSteps.nextIntent(dashboard, WelcomeActivity.class);
        assertTrue(dashboard.isFinishing());
        // setting returns "" when the name holds nothing, so this checks that the account's "S0"
        // state is gone.
        assertEquals("", AccountSteps.setting("S0"));
    }
}
