/*
 * Opens the ordering choice from user 0's dashboard, fills the details form, whose phone already
 * holds 0912345678, and presses continue twice. The first press uses an e-mail without an @ and
 * brings up a MessageDialog with the e-mail message. The second, with a valid address, starts
 * TermsActivity with a connect_url of the server's /yowoo/stores path carrying the phone, and
 * finishes the form. tearDown closes open screens before stopping the server.
 */
package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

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
 * Ordering through the partner delivery platform, from the dashboard's "點餐": the member's
 * contact details, checked one field at a time with the code's own messages, sign the member in
 * there and open its shop list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobSchedulerStandIn.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MenuOrderTest {
    private PiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
    }

    @After
    public void tearDown() {
        PaySteps.closeAll();
        server.stop();
    }

    @Test
    public void theDetailsAreCheckedAndThePlatformsShopListOpens() throws Exception {
        Activity details = ShopSteps.orderChoice(BillSteps.dashboard(server, 0), 1);
        assertTrue(details instanceof MenuOrderActivity);
        // The phone field comes filled in, and this value is the one that ends up in the shop-list
        // address.
        assertEquals("0912345678", ((TextView) details.findViewById(R.id.phoneInput)).getText().toString());
        ((TextView) details.findViewById(R.id.nameInput)).setText("王小明");
        ((TextView) details.findViewById(R.id.addressInput)).setText("臺北市信義區松高路11號");
        ((TextView) details.findViewById(R.id.emailInput)).setText("ming.example.com");
        continueButton(details).performClick();
        // Confirming dismisses the message and leaves the form open for the corrected e-mail.
        ParkingSteps.dialog(MessageDialog.class, "E-Mail欄位，\n尚未填寫或格式不符").confirmButton.performClick();

        ((TextView) details.findViewById(R.id.emailInput)).setText("ming@example.com");
        continueButton(details).performClick();

        Intent shops = AppRunner.nextStartedActivity(details);
        assertEquals(TermsActivity.class.getName(), shops.getComponent().getClassName());
        assertEquals(server.url() + "/yowoo/stores?phone=0912345678", shops.getStringExtra("connect_url"));
        assertTrue(details.isFinishing());
    }

    private static android.view.View continueButton(Activity details) {
        // The continue view wraps the real button, whose id is button, so clicks go to that inner
        // view.
        return details.findViewById(R.id.continueView).findViewById(R.id.button);
    }
}
