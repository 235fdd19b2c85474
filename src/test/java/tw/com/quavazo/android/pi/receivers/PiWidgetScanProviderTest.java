/*
 * Tests the scan widget: creating a widget makes Robolectric build its views, and a click on the
 * image button starts NewDashboardActivity with the extra parameter "scan". The widget preference
 * is set to signed in before the widget is created.
 */
package tw.com.quavazo.android.pi.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import app.payment.AppRunner;
import app.payment.AppUtil;
import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.newui.activities.NewDashboardActivity;

/**
 * The scan widget: an update builds its views, and a tap by a signed-in user opens the
 * dashboard on its scan view.
 */
@RunWith(RobolectricTestRunner.class)
public class PiWidgetScanProviderTest {

    @Test
    public void anUpdateBuildsTheScanButtonAndATapOpensTheScanView() {
        Application app = RuntimeEnvironment.getApplication();
        AppRunner.strictStarts();
        // prefs_is_login_widget set to true stands for a signed-in user, the case this test
        // covers.
        AppUtil.getInstance().new NormalPrefs().putBoolean("prefs_is_login_widget", true);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

        // Creating the widget makes the provider build the layout, which is then read back as a
        // real view tree.
        int id = widgets.createWidget(PiWidgetScanProvider.class, R.layout.widget_layout);
        View widget = widgets.getViewFor(id);
        assertEquals("Pi 掃碼", ((TextView) widget.findViewById(R.id.psn)).getText().toString());

        widget.findViewById(R.id.widget_image_button).performClick();
        // The click's start is handled on the main looper, so that looper must run before the
        // started intent is checked.
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(NewDashboardActivity.class.getName(), started.getComponent().getClassName());
        // The "parameter" extra tells the dashboard to open on its scan view.
        assertEquals("scan", started.getStringExtra("parameter"));
    }
}
