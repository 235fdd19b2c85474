/*
 * Each test starts the server, signs in a user with a balance of 1500 and payment code 1234, and
 * registers one shop with a ten-digit code, then drives the screens through PaySteps.
 * openScanToPay opens the scan entry from the dashboard, and PaySteps.next picks up the next
 * activity a screen started. A screen that finishes has its result handed back to the screen that
 * started it with PaySteps.returnResult. pay fills the amount, keeps the first payment method and
 * types the code, and confirmAndWait confirms and waits for the result fragment. Assertions read
 * the server's user, payee and bill records, whose numbers all follow from the 1500 starting
 * balance.
 */
package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import server.PiServer;
import server.ServerState;
import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.services.PassengerAidlService;
import tw.com.quavazo.passenger.aidl.data.TransacationBackInfo;
import tw.com.quavazo.passenger.aidl.data.TransacationRequestInfo;

/**
 * Scan to pay from the dashboard against the stand-in server: a shop's code (typed or scanned),
 * the amount, the payment method and the payment code, to the success screen; the server moves
 * the money and records the transaction. Also a partner app's payment request, sent through the
 * app's AIDL service by a stand-in partner, shown and paid, with the result handed back to it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobSchedulerStandIn.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ScanToPayTest {
    private PiServer server;
    /**
     * The server's record for the signed-in user; its balance and transactions show whether a
     * payment landed.
     */
    private ServerState.User user;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
        user = AppRunner.signIn(server, "0912345678", "abc12345", 1500);
        // The code the payment prompt must match; tests type 9999 when they want a refusal.
        user.paymentCode = "1234";
        PaySteps.addShop(server, "1234567890", "好味小吃");
    }

    @After
    public void tearDown() {
        // PaySteps.closeAll runs first, while the server is still up.
        PaySteps.closeAll();
        server.stop();
    }

    /** The dashboard's scan-to-pay entry, opened. */
    private static Activity[] openScanToPay() throws Exception {
        Activity dashboard = PaySteps.dashboard();
        // The entry is found by its label on the dashboard's view tree, not by an id.
        PaySteps.clickText(dashboard.getWindow().getDecorView(), "掃碼付");
        Activity scan = PaySteps.next(dashboard);
        assertTrue(scan instanceof PaymentScanActivity);
        // Both screens are returned because the scan's result later has to be delivered back to
        // the dashboard, which then starts the payment screen.
        return new Activity[]{dashboard, scan};
    }

    /**
     * On the payment screen that the dashboard opened for a shop: the amount, the method that
     * the screen offers first (the balance), the payment code and the confirmation.
     */
    private static void pay(Activity pay, String amount, String paymentCode) {
        View screen = pay.getWindow().getDecorView();
        PaySteps.typeDigits(screen, amount);
        PaySteps.pressBar(screen, R.id.confirm_button);
        // The confirm bar is pressed twice, each time in a different container: first on the
        // amount screen, then in the method fragment inside fragment_holder. btnNext in
        // dialog_container then accepts the first method before the code prompt.
        PaySteps.pressBar(pay.findViewById(R.id.fragment_holder), R.id.confirm_button);
        PaySteps.pressBar(pay.findViewById(R.id.dialog_container), R.id.btnNext);
        // Focus moves to the numeric code field first so that the typed digits land there.
        PaySteps.focus(PaySteps.dialog(), R.id.payment_password_code_numeric);
        PaySteps.typeDigits(PaySteps.dialog(), paymentCode);
    }

    /** The shop's name and the amount confirmed: the payment goes to the server. */
    private static void confirmAndWait(Activity pay) {
        // The confirmation dialog must show the shop's code before it is confirmed.
        assertTrue(PaySteps.dialogTexts().contains("1234567890"));
        PaySteps.clickText(PaySteps.dialog(), "確定");
        // fragment_ltv_rg only appears once the server's reply, success or refusal, is shown, so
        // waiting for it waits out the call.
        assertTrue(AppRunner.idleUntil(() -> ((FragmentActivity) pay).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_ltv_rg) != null, AppRunner.TIMEOUT_MS));
    }

    @Test
    public void aScannedShopCodePaysTheShopFromTheBalance() throws Exception {
        Activity[] screens = openScanToPay();
        PaymentScanActivity scan = (PaymentScanActivity) screens[1];
        // The scan view's camera is fed the shop's code as if it had been scanned, and the scan
        // screen then finishes.
        PaySteps.showToCamera(((ModelLoader) scan.findViewById(R.id.scan_view)).scanView, "1234567890");
        assertTrue(AppRunner.idleUntil(scan::isFinishing, AppRunner.TIMEOUT_MS));
        PaySteps.returnResult(screens[0], scan);

        Activity pay = PaySteps.next(screens[0]);
        // 1500 − 120 = 1380, which is the balance checked below.
        pay(pay, "120", "1234");
        confirmAndWait(pay);

        List<String> shown = AppRunner.visibleTexts(pay.findViewById(R.id.fragment_ltv_rg));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("好味小吃", "$120", "餘額付款")));
        assertEquals(1380, user.balance);
        assertEquals(1, user.transactions.size());
        // The receiver id recorded on the transaction is the shop's code with an S in front.
        assertEquals("S1234567890", user.transactions.get(0).get("receiver_user_id").getAsString());
        // payees.get(0) is the shop that addShop registered in setUp.
        assertEquals(120, server.state.payees.get(0).get("received").getAsLong());
    }

    @Test
    public void aTypedSellerCodePaysTheShop() throws Exception {
        Activity[] screens = openScanToPay();
        Activity scan = screens[1];
        scan.findViewById(R.id.scan_input_code).performClick();
        Activity code = PaySteps.next(scan);
        View codeScreen = code.getWindow().getDecorView();
        // 1234567899 differs from the shop's code in its last digit, so the lookup fails. Deleting
        // that digit and typing 0 gives 1234567890, which finds the shop.
        PaySteps.typeDigits(codeScreen, "1234567899");
        assertTrue(AppRunner.idleUntil(() -> PaySteps.dialogTexts().contains("查無此商店代碼"), AppRunner.TIMEOUT_MS));
        PaySteps.clickText(PaySteps.dialog(), "確定");
        PaySteps.pressKey(codeScreen, R.id.key_del);
        PaySteps.typeDigits(codeScreen, "0");
        assertTrue(AppRunner.idleUntil(() -> PaySteps.findText(codeScreen, "好味小吃") != null, AppRunner.TIMEOUT_MS));
        PaySteps.pressBar(codeScreen, R.id.next_button);
        // The code screen's result goes to the scan screen first, and then the scan screen's
        // result goes to the dashboard, in that order.
        PaySteps.returnResult(scan, code);
        PaySteps.returnResult(screens[0], scan);

        Activity pay = PaySteps.next(screens[0]);
        pay(pay, "80", "1234");
        confirmAndWait(pay);

        assertTrue(AppRunner.visibleTexts(pay.findViewById(R.id.fragment_ltv_rg)).contains("$80"));
        // 1500 − 80 = 1420.
        assertEquals(1420, user.balance);
        assertEquals(80, server.state.payees.get(0).get("received").getAsLong());
    }

    @Test
    public void aWrongPaymentCodeAsksAgainAndTooLittleBalanceShowsTheServersMessage() throws Exception {
        Activity[] screens = openScanToPay();
        PaymentScanActivity scan = (PaymentScanActivity) screens[1];
        PaySteps.showToCamera(((ModelLoader) scan.findViewById(R.id.scan_view)).scanView, "1234567890");
        assertTrue(AppRunner.idleUntil(scan::isFinishing, AppRunner.TIMEOUT_MS));
        PaySteps.returnResult(screens[0], scan);
        Activity pay = PaySteps.next(screens[0]);
        // Spent elsewhere since the app last read it.
        synchronized (server.state) {
            // With only 100 left, the 120 payment below can only be refused by the server.
            user.balance = 100;
        }
        // 9999 is not the 1234 set in setUp, so the first attempt is refused and the code prompt
        // comes back.
        pay(pay, "120", "9999");
        PaySteps.clickText(PaySteps.dialog(), "確定");
        assertTrue(AppRunner.idleUntil(() -> PaySteps.dialogTexts().contains(pay.getString(R.string.payment_code_error)), AppRunner.TIMEOUT_MS));

        PaySteps.focus(PaySteps.dialog(), R.id.payment_password_code_numeric);
        PaySteps.typeDigits(PaySteps.dialog(), "1234");
        // The right code reaches the server, which refuses the payment for lack of balance.
        confirmAndWait(pay);

        // The result shows the refusal message, the shop's code and a back label, and the balance
        // and transaction list stay untouched.
        assertEquals(Arrays.asList("餘額不足，無法完成付款", "1234567890", "返回"), AppRunner.visibleTexts(pay.findViewById(R.id.fragment_ltv_rg)));
        assertEquals(100, user.balance);
        assertEquals(0, user.transactions.size());
    }

    @Test
    public void aTaxisCodePaysTheFareTheRiderTypes() throws Exception {
        // A second payee on a taxi platform is added. The second scanned JSON names the same
        // platform and fleet name as this payee.
        JsonObject fleet = new JsonObject();
        fleet.addProperty("id", "F1");
        fleet.addProperty("platform", "GoTaxiKingTaxiAppService");
        fleet.addProperty("name", "大車隊");
        fleet.addProperty("carno", "ABC-123");
        synchronized (server.state) {
            server.state.payees.add(fleet);
        }
        Activity[] screens = openScanToPay();
        PaymentScanActivity scan = (PaymentScanActivity) screens[1];
        BarcodeScannerView camera = ((ModelLoader) scan.findViewById(R.id.scan_view)).scanView;
        // A code with an unrecognised platform produces the unknown-code message, and scanning
        // continues after the message is dismissed.
        PaySteps.showToCamera(camera, "{\"platform\":\"UnknownTaxiAppService\"}");
        assertTrue(AppRunner.idleUntil(() -> PaySteps.dialogTexts().contains(scan.getString(R.string.scan_code_unknown)), AppRunner.TIMEOUT_MS));
        PaySteps.clickText(PaySteps.dialog(), "確定");
        PaySteps.showToCamera(camera, "{\"platform\":\"GoTaxiKingTaxiAppService\",\"fleet\":\"大車隊\",\"callno\":\"A123\"}");
        assertTrue(AppRunner.idleUntil(scan::isFinishing, AppRunner.TIMEOUT_MS));
        PaySteps.returnResult(screens[0], scan);

        Activity pay = PaySteps.next(screens[0]);
        View screen = pay.getWindow().getDecorView();
        // Unlike pay(), this path has no second confirm bar, so the test waits for btnNext to
        // appear in the method fragment and presses it.
        PaySteps.typeDigits(screen, "250");
        PaySteps.pressBar(screen, R.id.confirm_button);
        View methods = pay.findViewById(R.id.fragment_holder);
        assertTrue(AppRunner.idleUntil(() -> methods.findViewById(R.id.btnNext) != null, AppRunner.TIMEOUT_MS));
        PaySteps.pressBar(methods, R.id.btnNext);
        PaySteps.focus(PaySteps.dialog(), R.id.payment_password_code_numeric);
        PaySteps.typeDigits(PaySteps.dialog(), "1234");
        PaySteps.clickText(PaySteps.dialog(), "確定");
        assertTrue(AppRunner.idleUntil(() -> ((FragmentActivity) pay).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_ltv_rg) != null, AppRunner.TIMEOUT_MS));

        // 1500 − 250 = 1250. The fleet payee's received total and the first bill's status record
        // the fare.
        assertEquals(1250, user.balance);
        assertEquals(250, fleet.get("received").getAsLong());
        assertEquals("1", server.state.bills.get(0).get("status").getAsString());
    }

    @Test
    public void aPartnerAppsPaymentRequestIsShownAndPaidWithACard() throws Exception {
        // A partner payee whose partner_id and partner_key match the request below; its received
        // total shows that the payment reached it.
        JsonObject partner = new JsonObject();
        partner.addProperty("id", "T1");
        partner.addProperty("partner_id", "P001");
        partner.addProperty("partner_key", "key-1");
        partner.addProperty("name", "好夥伴商城");
        synchronized (server.state) {
            server.state.payees.add(partner);
        }
        // A card is bound for the user because this flow is paid from the add_card_button path
        // rather than the balance.
        BillSteps.bindCard(server, "812");
        List<TransacationBackInfo> answers = new ArrayList<>();
        // The AIDL service is created in-process, and the binder from onBind is cast straight to
        // the interface, with no real binding.
        PassengerAidlService aidl = Robolectric.buildService(PassengerAidlService.class).create().get();
        ((PassengerAidlInterface) aidl.onBind(new Intent())).sendRequest(new PassengerCallback.PassengerCallbackStub() {
            @Override
            public void onTransactionInfo(TransacationBackInfo info) {
                answers.add(info);
            }
        }, new TransacationRequestInfo("ORDER-7", "P001", "key-1", "member-9", "B123", 350));

        AppRunner.grantPhonePermission();
        // The service starts the welcome screen, which then moves on to the partner request
        // screen.
        Activity welcome = PaySteps.start(shadowOf(aidl).getNextStartedActivity());
        Activity request = PaySteps.next(welcome);
        assertTrue(request instanceof ThirdWayActivity);
        // The request screen has to show the request's order name and the 350 amount before
        // anything is paid.
        assertTrue(AppRunner.visibleTexts(request.getWindow().getDecorView()).containsAll(Arrays.asList("ORDER-7", "$350")));
        PaySteps.pressBar(request.getWindow().getDecorView(), R.id.add_card_button);
        Activity pay = PaySteps.next(request);
        PaySteps.pressBar(pay.getWindow().getDecorView(), R.id.submit_button);
        PaySteps.focus(PaySteps.dialog(), R.id.payment_password_code_numeric);
        // The wrong code is entered first and then 1234, which exercises the retry prompt on this
        // screen too.
        PaySteps.typeDigits(PaySteps.dialog(), "9999");
        PaySteps.clickText(PaySteps.dialog(), "確定");
        assertTrue(AppRunner.idleUntil(() -> PaySteps.dialogTexts().contains(pay.getString(R.string.payment_code_error)), AppRunner.TIMEOUT_MS));
        PaySteps.focus(PaySteps.dialog(), R.id.payment_password_code_numeric);
        PaySteps.typeDigits(PaySteps.dialog(), "1234");
        PaySteps.clickText(PaySteps.dialog(), "確定");

        // Paying ends with a started service intent. Passing that intent to onStartCommand by hand
        // is what makes the service call the partner's callback.
        Intent result = PaySteps.nextStartedService(pay);
        aidl.onStartCommand(result, 0, 1);
        // One callback, marked successful and carrying B123 from the request, plus 350 on the
        // partner and B123 as the transaction's bill id.
        assertEquals(1, answers.size());
        assertTrue(answers.get(0).success);
        assertEquals("B123", answers.get(0).orderId);
        assertEquals(350, partner.get("received").getAsLong());
        assertEquals("B123", user.transactions.get(0).get("bill_id").getAsString());
    }
}
