/*
 * Tests paying street-parking bills against a local PiServer that each test starts and stops.
 * Tests seed the server's parkingBills, fund the user through BillSteps.dashboard, and walk from
 * the dashboard's street-parking service to the query, bill list, amount and payment screens.
 * chooseBills and openQuery build the shared path and return the screen a test asserts on. The
 * points passed to openQuery are written to the server's user and loaded into the app through the
 * mine tab before the query opens. Assertions read the server's bills, balance, points and
 * transactions while holding its lock.
 */
package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.PiServer;
import server.ServerState;
import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.BalanceRow;

/**
 * Querying parking fees from the dashboard's street-parking service: a county, the car type and
 * a plate find the plate's unpaid bills at that county, which the bill list offers to choose (up
 * to 10), then shows their total, discount and amount due, and which are paid with Pi points and
 * the balance; a plate in the wrong form is refused on the plate screen with the code's own message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobSchedulerStandIn.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ParkingFeeTest {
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
    public void theUnpaidBillsOfAPlateAtACountyAreListedChosenAndPriced() throws Exception {
        // With no points, the amount due equals the two bills' 60 + 40 = 100.
        Activity due = chooseBills(0);
        assertEquals("ABC-1234 停車費", ((TextView) due.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("新北市停車費", ((TextView) due.findViewById(R.id.txt_receiver_name)).getText().toString());
        assertEquals("$100", ((TextView) due.findViewById(R.id.txt_ori_fee)).getText().toString());
        // The amount may carry a thousands separator, so commas are stripped before matching 100.
        assertTrue(AppRunner.visibleTexts(due.findViewById(R.id.moneyInputView)).toString(),
                AppRunner.visibleTexts(due.findViewById(R.id.moneyInputView)).stream().anyMatch(t -> t.replace(",", "").contains("100")));
    }

    @Test
    public void theChosenBillsArePaidWithPointsAndTheBalance() throws Exception {
        // 30 points against 100 due: 70 comes from the balance of 1500, leaving 1430 and no
        // points.
        Activity due = chooseBills(30);
        BillSteps.tap(due, R.id.btn_confirm);
        // The confirm dialog names the 2 chosen bills.
        ParkingSteps.dialog(MessageDialog.class, "2").confirmButton.performClick();
        Activity payment = ParkingSteps.next(due);
        RecyclerView methods = payment.findViewById(R.id.recycler_view);
        // A one-element array, so the polling lambda can hand out the toggle it found.
        final View[] toggle = new View[1];
        assertTrue(AppRunner.idleUntil(() -> (toggle[0] = pointsToggle(methods)) != null, AppRunner.TIMEOUT_MS));
        toggle[0].performClick();
        Activity done = BillSteps.pay(payment, BillSteps.PAYMENT_CODE);

        assertTrue(done instanceof PaymentSuccessActivity);
        synchronized (server.state) {
            ServerState.User user = server.state.users.values().iterator().next();
            assertEquals(1430, user.balance);
            assertEquals(0, user.points);
            // The two paid bills turn P; index 3, Keelung's, stays C; index 2 was P already.
            assertEquals("P", server.state.parkingBills.get(0).get("status").getAsString());
            assertEquals("P", server.state.parkingBills.get(1).get("status").getAsString());
            assertEquals("C", server.state.parkingBills.get(3).get("status").getAsString());
            JsonObject txn = user.transactions.get(user.transactions.size() - 1);
            assertEquals("100", txn.get("money").getAsString());
            assertEquals("30", txn.get("payment_pipoint_subtotal").getAsString());
            // The first bill records the id of the transaction that paid it.
            assertEquals(txn.get("id").getAsString(), server.state.parkingBills.get(0).get("transaction_id").getAsString());
        }
    }

    @Test
    public void aBillInTheCountysNoticeIsPaidFromTheNoticeOnlyOnce() throws Exception {
        // Seeded before the dashboard opens: one bill of 80 on its own.
        parking("NT0005", "ABC-1234", "new_taipei", 80, "C");
        BillSteps.dashboard(server, 1500);
        ServerState.User user = server.state.users.values().iterator().next();
        // The county's notice of the bill, which the next start of the app brings in.
        JsonObject notice = HomeRunner.notification(user, "n6", "6", "停車費繳費通知");
        notice.addProperty("view", "<html><head></head><body><p>ABC-1234 停車費 80 元</p>"
                + "<input type='hidden' data-gov_source='new_taipei' data-bill_no='NT0005' /></body></html>");
        // The restart lets the app load the notice just added.
        Activity dashboard = ParkingSteps.restart();

        Activity fee = payFromNotice(dashboard);
        assertTrue(fee instanceof ParkingFeeActivity2);
        // The next bar becomes enabled only once the bill has loaded.
        assertTrue(AppRunner.idleUntil(() -> ((BottomButtonBar) fee.findViewById(R.id.action_button_next)).isEnabled(), AppRunner.TIMEOUT_MS));
        assertEquals("ABC-1234 停車費", ((TextView) fee.findViewById(R.id.textViewBillTitle)).getText().toString());
        assertEquals("新北市停車費", ((TextView) fee.findViewById(R.id.textViewReceiverName)).getText().toString());
        ParkingSteps.press(fee, R.id.action_button_next);
        Activity done = BillSteps.pay(ParkingSteps.next(fee), BillSteps.PAYMENT_CODE);
        assertTrue(done instanceof PaymentSuccessActivity);
        synchronized (server.state) {
            // 1500 − 80 = 1420.
            assertEquals(1420, user.balance);
            assertEquals("P", server.state.parkingBills.get(0).get("status").getAsString());
            assertEquals("80", user.transactions.get(user.transactions.size() - 1).get("money").getAsString());
        }

        // The notice again: its bill is paid, which the bill's status screen tells.
        Activity again = payFromNotice(dashboard);
        // The bill is now P, so the same notice leads to the expired-bill screen instead of the
        // fee screen.
        assertTrue(ParkingSteps.next(again) instanceof ExpiredBillActivity);
    }

    /** The dashboard's notifications, the parking notice, its pay button: the screen that opens. */
    private static Activity payFromNotice(Activity dashboard) throws Exception {
        // Tab 1 of the notification list holds the notice; the test waits for its label before
        // tapping its row, then presses the detail's go_page button.
        dashboard.findViewById(R.id.dashboard_notification_button).performClick();
        Activity list = HomeRunner.follow(dashboard);
        ((TabLayout) list.findViewById(R.id.tabbar)).getTabAt(1).select();
        AppRunner.idleUntil(() -> DashboardTest.labelled(list.getWindow().getDecorView(), "停車費繳費通知") != null, AppRunner.TIMEOUT_MS);
        HomeRunner.rowOf(DashboardTest.labelled(list.getWindow().getDecorView(), "停車費繳費通知")).performClick();
        Activity detail = HomeRunner.follow(list);
        BillSteps.tap(detail, R.id.go_page);
        return ParkingSteps.next(detail);
    }

    /**
     * Two unpaid bills of a plate at New Taipei (beside a paid one and one at Keelung) chosen on
     * the bill list after querying them: the screen with their amounts.
     */
    private Activity chooseBills(long points) throws Exception {
        // Only the first two bills match the plate and the county and are unpaid, so the list has
        // two rows and 60 + 40 = 100 is due.
        parking("NT0001", "ABC-1234", "new_taipei", 60, "C");
        parking("NT0002", "ABC-1234", "new_taipei", 40, "C");
        parking("NT0003", "ABC-1234", "new_taipei", 30, "P");
        parking("KL0001", "ABC-1234", "keelung", 20, "C");

        Activity query = openQuery(server, points);
        county(query, "新北市");
        // Typed in lower case; the query shows it in upper case.
        plate(query, "abc-1234");
        assertEquals("ABC-1234", ((TextView) query.findViewById(R.id.plateText)).getText().toString());
        ParkingSteps.press(query, R.id.queryButton);

        Activity bills = ParkingSteps.next(query);
        assertTrue(bills instanceof BillSelectionActivity);
        RecyclerView list = bills.findViewById(R.id.recycler_view);
        assertTrue(AppRunner.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2, AppRunner.TIMEOUT_MS));
        // bill_check selects every row, which makes the message count 2.
        bills.findViewById(R.id.bill_check).performClick();
        assertEquals(bills.getString(R.string.msg_bills_selected, 2),
                ((TextView) bills.findViewById(R.id.bill_message)).getText().toString());
        ParkingSteps.press(bills, R.id.submit_button);
        Activity due = ParkingSteps.next(bills);
        assertTrue(due instanceof PaymentQueryActivity);
        return due;
    }

    @Test
    public void aPlateInTheWrongFormIsRefused() throws Exception {
        Activity query = openQuery(server, 0);
        query.findViewById(R.id.plateContainer).performClick();
        Activity search = ParkingSteps.next(query);
        ((EditText) search.findViewById(R.id.vehicle_search_edit_plate)).setText("ABC1234");
        search.findViewById(R.id.vehicle_search_button_search).findViewById(R.id.button).performClick();

        assertEquals("車牌號碼不正確", ShadowToast.getTextOfLatestToast());
        assertFalse(search.isFinishing());
    }

    @Test
    public void aCitysScannerFollowsThatCitysOwnServiceSwitch() throws Exception {
        AppRunner.grant(Manifest.permission.CAMERA);
        Activity dashboard = BillSteps.dashboard(server, 1500);
        // Tainan's service is off (C32, as the version check stores "pkf-tainan"), Kaohsiung's on.
        AppUtil.getInstance().new EncryptedPrefs().putString("C32", "off").save();
        Activity cities = BillSteps.openService(dashboard, "路邊停車");
        // The started scanner carries kaohsiung, the city whose switch was left on.
        ParkingSteps.city(cities, 12);

        Intent scan = AppRunner.nextStartedActivity(cities);
        assertEquals(PaymentScanActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("kaohsiung", scan.getStringExtra("city"));
    }

    /**
     * Dashboard (with the user's Pi points, as the "mine" tab brings them in), street parking, the
     * city grid's search entry, which loads the counties.
     */
    private static Activity openQuery(PiServer server, long points) throws Exception {
        Activity dashboard = BillSteps.dashboard(server, 1500);
        synchronized (server.state) {
            // Points are set on the server, then pulled into BalanceRow by opening the mine tab;
            // the wait makes sure the payment screens see the same value.
            server.state.users.values().iterator().next().points = points;
        }
        dashboard.findViewById(R.id.nav_mine).performClick();
        assertTrue(AppRunner.idleUntil(() -> BalanceRow.getInstance().getPointsAmout() == points, AppRunner.TIMEOUT_MS));
        dashboard.findViewById(R.id.nav_home).performClick();
        Activity cities = BillSteps.openService(dashboard, "路邊停車");
        // Index 0 of the city grid is the search entry that opens the query screen.
        ParkingSteps.city(cities, 0);
        Activity query = ParkingSteps.next(cities);
        assertTrue(query instanceof ParkingFeeActivity);
        return query;
    }

    /** Picks a county in the query's county sheet. */
    private static void county(Activity query, String name) {
        query.findViewById(R.id.countyContainer).performClick();
        // The county sheet appears after the tap, and its rows only after layout, so both are
        // waited for.
        AppRunner.idleUntil(() -> ShadowDialog.getLatestDialog() != null, AppRunner.TIMEOUT_MS);
        Dialog sheet = ShadowDialog.getLatestDialog();
        AbsListView items = find(sheet.getWindow().getDecorView(), AbsListView.class);
        AppRunner.idleUntil(() -> items.getChildCount() > 0, AppRunner.TIMEOUT_MS);
        // Rows are matched through the list's laid-out children; if none holds the name, the test
        // fails with an AssertionError.
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (ParkingSteps.find(items.getChildAt(i), name) != null) {
                items.performItemClick(items.getChildAt(i), i, items.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no county " + name);
    }

    /** Types a plate on the plate screen and brings it back to the query. */
    private static void plate(Activity query, String plate) throws Exception {
        query.findViewById(R.id.plateContainer).performClick();
        Activity search = ParkingSteps.next(query);
        ((EditText) search.findViewById(R.id.vehicle_search_edit_plate)).setText(plate);
        search.findViewById(R.id.vehicle_search_button_search).findViewById(R.id.button).performClick();
        ParkingSteps.returnResult(query, search);
    }

    /** A parking of a plate at a county that the county billed (status "C" unpaid, "P" paid). */
    private void parking(String billNo, String plate, String county, int money, String status) {
        // id and bill_no share the number; every seeded bill is of car type C.
        JsonObject bill = new JsonObject();
        bill.addProperty("id", billNo);
        bill.addProperty("bill_no", billNo);
        bill.addProperty("vehicle_no", plate);
        bill.addProperty("vehicle_type", "C");
        bill.addProperty("gov_source", county);
        bill.addProperty("money", String.valueOf(money));
        bill.addProperty("special_price", String.valueOf(money));
        bill.addProperty("status", status);
        bill.addProperty("bill_type", "1");
        bill.addProperty("parked_at", "2026-12-01 09:30:00");
        bill.addProperty("expired_at", "2026-12-31 23:59:59");
        synchronized (server.state) {
            server.state.parkingBills.add(bill);
        }
    }

    /** The Pi points row's switch among the payment methods, or null while it is not shown. */
    private static View pointsToggle(RecyclerView methods) {
        // Searches only the rows laid out, and returns null until one shows the toggle; the caller
        // polls for it.
        for (int i = 0; i < methods.getChildCount(); i++) {
            View toggle = methods.getChildAt(i).findViewById(R.id.image_toggle);
            if (toggle != null && toggle.getVisibility() == View.VISIBLE) {
                return toggle;
            }
        }
        return null;
    }

    /**
     * Depth-first search from the root itself; it returns the first view of the type, or null if
     * there is none.
     */
    private static <T> T find(android.view.View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
