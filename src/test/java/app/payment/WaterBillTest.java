/*
 * Drives the water-bill screens end to end under Robolectric against a PiServer that is started
 * before each test and stopped after it. The checks are then made on the server's state. Each test
 * opens the 水費 service from a dashboard whose user starts with a balance of 5000 and fills in the
 * form. It follows each newly started screen with BillSteps.next, and BillSteps.pay enters the
 * payment code. Every read of server.state is made while holding its lock. The tests take the
 * first entry of users as the paying user.
 */
package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.JsonObject;

import server.PiServer;
import server.ServerState;
import tw.com.quavazo.android.pi.R;

/**
 * Water bills from the dashboard: a Taiwan Water number with its account name is bound and its
 * bill paid from the balance; Taipei water bills are chosen, priced and paid; a number of the
 * wrong length shows the code's own message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobSchedulerStandIn.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WaterBillTest {
    /**
     * Eleven digits, the length the Taiwan Water form accepts; its bills are held in utilityBills
     * under the key "water:" plus this number.
     */
    private static final String WATER_NO = "71234567890";
    private PiServer server;

    @Before
    public void setUp() throws Exception {
        // A new server per test keeps utilityBills and users empty between tests, which the
        // emptiness check and the first-user lookups below depend on.
        server = AppRunner.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aTaiwanWaterBillIsQueriedBoundAndPaidFromTheBalance() throws Exception {
        Activity water = BillSteps.openService(BillSteps.dashboard(server, 5000), "水費");
        assertTrue(water instanceof WaterBillActivity);
        BillSteps.type(water, R.id.water_no_input, WATER_NO);
        BillSteps.type(water, R.id.user_name_input, "王小明");
        BillSteps.tap(water, R.id.btn_submit);

        Activity fee = BillSteps.next(water);
        assertTrue(fee instanceof WaterFeePaymentActivity);
        // Read only after the fee screen has appeared, so the queried bill is already in the
        // server's list.
        long owed;
        synchronized (server.state) {
            owed = server.state.utilityBills.get("water:" + WATER_NO).get(0).get("money").getAsLong();
        }
        // The fee screen fills its amount field with exactly what the server says is owed, so the
        // later balance check can reuse the same value.
        assertEquals(owed, ((AmountInputView) fee.findViewById(R.id.water_fee)).money);

        BillSteps.tap(fee, R.id.pay_button);
        Activity done = BillSteps.pay(BillSteps.next(fee), BillSteps.PAYMENT_CODE);

        assertEquals(PaymentSuccessActivity.class, done.getClass());
        synchronized (server.state) {
            ServerState.User user = server.state.users.values().iterator().next();
            // Only the bill's amount leaves the balance: a bill of 300 would leave 4700.
            assertEquals(5000 - owed, user.balance);
            JsonObject meter = user.waterMeters.get(0);
            assertEquals(WATER_NO, meter.get("utility_no").getAsString());
            assertEquals("王小明", meter.get("utility_name").getAsString());
            // Status "1" marks a paid bill; the Taipei test shows an unchosen bill keeping "0".
            assertEquals("1", server.state.utilityBills.get("water:" + WATER_NO).get(0).get("status").getAsString());
        }
    }

    @Test
    public void leavingTheSuccessPageAfterAWaterBillIsPaidClosesTheWaterBillForm() throws Exception {
        Activity water = BillSteps.openService(BillSteps.dashboard(server, 5000), "水費");
        BillSteps.type(water, R.id.water_no_input, WATER_NO);
        BillSteps.type(water, R.id.user_name_input, "王小明");
        BillSteps.tap(water, R.id.btn_submit);
        Activity fee = BillSteps.next(water);
        BillSteps.tap(fee, R.id.pay_button);
        // The payment screen is started by hand from this intent, so the same intent can be handed
        // back with the result below.
        Intent paying = AppRunner.nextStartedActivity(fee);
        Activity done = BillSteps.pay(AppRunner.start(paying), BillSteps.PAYMENT_CODE);
        assertEquals(PaymentSuccessActivity.class, done.getClass());

        BillSteps.tap(done, R.id.back_button);
        // The payment screen forwards the success page's result to the screen that opened it.
        BillSteps.returnResult(fee, paying, done);
        // The fee screen's own starting intent passes its result back to the water form, and that
        // result is what closes the form.
        BillSteps.returnResult(water, fee.getIntent(), fee);

        assertTrue("the water-bill form is closed, not shown again", water.isFinishing());
    }

    @Test
    public void twoTaipeiWaterBillsAreChosenPricedAndPaid() throws Exception {
        Activity water = BillSteps.openService(BillSteps.dashboard(server, 5000), "水費");
        // The Taipei tab takes only a number, ten digits here, and its bills are stored under
        // "platform1:" plus that number.
        BillSteps.tap(water, R.id.taipei_tab);
        BillSteps.type(water, R.id.water_no_input, "2123456789");
        BillSteps.tap(water, R.id.btn_submit);

        Activity selection = BillSteps.next(water);
        assertTrue(selection instanceof BillSelectionActivity);
        RecyclerView rows = selection.findViewById(R.id.recycler_view);
        // The bill rows load after the screen opens, so the test idles until all three are shown
        // before it clicks the first two.
        assertTrue(AppRunner.idleUntil(() -> rows.getChildCount() == 3, AppRunner.TIMEOUT_MS));
        rows.getChildAt(0).performClick();
        rows.getChildAt(1).performClick();
        BillSteps.tap(selection, R.id.submit_button);

        Activity query = BillSteps.next(selection);
        assertTrue(query instanceof PaymentQueryActivity);
        BillSteps.tap(query, R.id.btn_confirm);
        ((MessageDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        Activity done = BillSteps.pay(BillSteps.next(query), BillSteps.PAYMENT_CODE);

        assertEquals(PaymentSuccessActivity.class, done.getClass());
        synchronized (server.state) {
            List<JsonObject> bills = server.state.utilityBills.get("platform1:2123456789");
            // The expected charge is the sum of the first two bills, the rows clicked. The third
            // is left unpaid and must not be charged.
            long paid = bills.get(0).get("money").getAsLong() + bills.get(1).get("money").getAsLong();
            assertEquals("1", bills.get(0).get("status").getAsString());
            assertEquals("1", bills.get(1).get("status").getAsString());
            assertEquals("0", bills.get(2).get("status").getAsString());
            assertEquals(5000 - paid, server.state.users.values().iterator().next().balance);
        }
    }

    @Test
    public void aTaiwanWaterNumberOfTheWrongLengthIsRefused() throws Exception {
        Activity water = BillSteps.openService(BillSteps.dashboard(server, 5000), "水費");
        // Four digits instead of eleven.
        BillSteps.type(water, R.id.water_no_input, "7123");
        BillSteps.type(water, R.id.user_name_input, "王小明");
        BillSteps.tap(water, R.id.btn_submit);

        assertTrue(BillSteps.dialogText().contains("台水水號長度為 11 碼，請輸入正確的水號。"));
        synchronized (server.state) {
            // An empty bill map shows that the refused number was never queried on the server.
            assertTrue(server.state.utilityBills.isEmpty());
        }
    }
}
