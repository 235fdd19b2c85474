/*
 * Follows one electricity number from linking to payment against a local PiServer. The dashboard
 * is opened with a bound card, and the number and a name are linked through the payment-notice
 * settings. A push message is then handed to the listener service, and the notice leads through
 * the notification list to the unpaid bills. The test checks the order rule on the two bills and
 * pays them. It then reads the server state under its lock to confirm the linked name, both bills'
 * status, and the card limit reduced by their sum. RecyclerView rows exist as children only once
 * laid out, which the tall-screen qualifier allows for here.
 */
package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import server.PiServer;
import server.ServerState;
import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.services.PiGcmListenerService;

/**
 * Electricity from the dashboard: a number is linked on the payment notices' settings, its bill
 * notice arrives, and its unpaid bills are listed and paid with the E.Sun card; paying the newer
 * bill before the older one is refused with the code's own message. (A phone screen tall enough
 * to show the bills below the power notices.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobSchedulerStandIn.class, qualifiers = "w411dp-h891dp")
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ElectricityBillTest {
    /**
     * The number is typed into the bind form and also forms the key "power:" + number under which
     * the server keeps its bills.
     */
    private static final String ELECTRIC_NO = "07123456789";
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
    public void aLinkedNumbersUnpaidBillsAreListedAndPaidWithTheEsunCard() throws Exception {
        Activity dashboard = BillSteps.dashboard(server, 0);
        BillSteps.bindCard(server, "808");

        Activity notices = BillSteps.openService(dashboard, "繳費通知");
        BillSteps.tap(notices, R.id.utility_bill_row);
        Activity settings = BillSteps.next(notices);
        ViewGroup numbers = settings.findViewById(R.id.power_container);
        // power_container fills after its data loads, so the test waits for exactly one child
        // before clicking it.
        assertTrue(AppRunner.idleUntil(() -> numbers.getChildCount() == 1, AppRunner.TIMEOUT_MS));
        numbers.getChildAt(0).performClick();
        Activity bind = BillSteps.next(settings);
        BillSteps.type(bind, R.id.tv_electric_no, ELECTRIC_NO);
        BillSteps.type(bind, R.id.tv_electric_name, "王小明");
        BillSteps.tap(bind, R.id.bind_electricity_submit);
        assertTrue(AppRunner.idleUntil(() -> BillSteps.dialogText().contains("約定成功"), AppRunner.TIMEOUT_MS));

        // The server's push that a notice is waiting, to this device as its registration left it
        // (push token and client id); the app fetches the notice.
        AppUtil.EncryptedPrefs prefs = AppUtil.getInstance().new EncryptedPrefs();
        // The push below names client-1, and client-1 is what is stored under C0 here; save()
        // writes both entries before the service runs.
        prefs.putString("gcm_reg_id", "push-token-1");
        prefs.putString("C0", "client-1");
        prefs.save();
        // The service is created by Robolectric and its onMessageReceived is called directly with
        // a data-only message.
        Robolectric.buildService(PiGcmListenerService.class).create().get().onMessageReceived(
                new RemoteMessage.Builder("sender@gcm.googleapis.com")
                        .addData("message", "{\"client\":\"client-1\",\"type\":\"NOTIFICATION\"}").build());
        assertTrue(AppRunner.idleUntil(() -> NotificationRepository.getInstance().getSpecialNotifications().size() == 1,
                AppRunner.TIMEOUT_MS));

        ((RecyclerView) dashboard.findViewById(R.id.rv_main_content)).scrollToPosition(0);
        AppRunner.idleUntil(() -> dashboard.findViewById(R.id.dashboard_notification_button) != null, AppRunner.TIMEOUT_MS);
        dashboard.findViewById(R.id.dashboard_notification_button).performClick();
        Activity list = BillSteps.next(dashboard);
        TabLayout tabs = list.findViewById(R.id.tabbar);
        // The test waits for the bill notice's text to appear on tab 1 before clicking the first
        // row of the list.
        tabs.getTabAt(1).select();
        AppRunner.idleUntil(() -> BillSteps.find(list.getWindow().getDecorView(), "電費帳單通知") != null, AppRunner.TIMEOUT_MS);
        ((ViewGroup) ((RecyclerView) list.findViewById(R.id.notification_recycler_list))).getChildAt(0).performClick();
        Activity detail = BillSteps.next(list);
        BillSteps.tap(detail, R.id.go_page);

        Activity unpaid = BillSteps.next(detail);
        assertTrue(unpaid instanceof UnpaidBillActivity);
        RecyclerView rows = unpaid.findViewById(R.id.main_recycler);
        assertTrue(AppRunner.idleUntil(() -> rows.getChildCount() == 2, AppRunner.TIMEOUT_MS));
        // Selecting only row 1 and paying is refused with the dialog text. Clicking row 0 as well
        // then lets payment through, and both bills are paid, as the two status checks show.
        rows.getChildAt(1).performClick();
        BillSteps.tap(unpaid, R.id.top_up_button);
        assertTrue(BillSteps.dialogText().contains("前一期帳單尚未繳納，請優先繳納該期帳單"));
        rows.getChildAt(0).performClick();
        BillSteps.tap(unpaid, R.id.top_up_button);

        Activity bill = BillSteps.next(unpaid);
        assertTrue(bill instanceof TaiPowerBillActivity);
        BillSteps.tap(bill, R.id.pay_button);
        // pay enters the payment code on the screen that follows the bill and returns the screen
        // it ends on.
        Activity done = BillSteps.pay(BillSteps.next(bill), BillSteps.PAYMENT_CODE);

        assertEquals(PaymentSuccessActivity.class, done.getClass());
        // The server state is read under its own lock; the single user is taken from users.
        synchronized (server.state) {
            ServerState.User user = server.state.users.values().iterator().next();
            assertEquals("王小明", user.electricNumbers.get(0).get("electric_name").getAsString());
            List<JsonObject> bills = server.state.utilityBills.get("power:" + ELECTRIC_NO);
            // The total is the sum of both bills. Example: bills of 300 and 450 leave CARD_LIMIT
            // minus 750 on card 0.
            long paid = bills.get(0).get("money").getAsLong() + bills.get(1).get("money").getAsLong();
            assertEquals("1", bills.get(0).get("status").getAsString());
            assertEquals("1", bills.get(1).get("status").getAsString());
            assertEquals(BillSteps.CARD_LIMIT - paid, user.cards.get(0).get("limit").getAsLong());
        }
    }
}
