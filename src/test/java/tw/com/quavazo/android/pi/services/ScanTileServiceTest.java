/*
 * Clicks ScanTileService twice under Robolectric, before and after setting the signed-in flag in
 * NormalPrefs. After each click it checks which activity start, if any, the application shadow
 * recorded.
 */
package tw.com.quavazo.android.pi.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.payment.AppRunner;
import app.payment.AppUtil;
import tw.com.quavazo.android.pi.newui.activities.NewDashboardActivity;

/**
 * The quick-settings scan tile opens the dashboard's scan view for a signed-in user, and nothing
 * before sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanTileServiceTest {

    @Test
    public void aClickOpensTheScanViewOnlyOnceSignedIn() {
        Application app = RuntimeEnvironment.getApplication();
        AppRunner.strictStarts();
        ScanTileService tile = Robolectric.buildService(ScanTileService.class).create().get();

        tile.onClick();
        // Null here means the click before sign-in recorded no activity start.
        assertNull(shadowOf(app).getNextStartedActivity());

        // This flag, set to true, is the state the test treats as signed in.
        AppUtil.getInstance().new NormalPrefs().putBoolean("prefs_is_login_widget", true);
        tile.onClick();
        // getNextStartedActivity returns recorded starts one at a time in order, so this is the
        // second click's start.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(NewDashboardActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("scan", started.getStringExtra("parameter"));
    }
}
