package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.webkit.WebView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import com.google.gson.JsonObject;

import server.PiServer;
import tw.com.quavazo.android.pi.R;

/**
 * An insurance premium from the dashboard: the scanner's help opens the query (a malformed ID
 * shows the code's own message), the insurer's page (which can't be had: its page start and its
 * bridge call are played as the page would make them) prices it, and it is paid by card.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobSchedulerStandIn.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class InsuranceFeeTest {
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
    public void aPremiumIsQueriedPricedByTheInsurerAndPaidByCard() throws Exception {
        Activity dashboard = BillSteps.dashboard(server, 0);
        BillSteps.bindCard(server, "012");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        Activity scan = BillSteps.openService(dashboard, "保險費");
        assertTrue(scan instanceof BarcodeScanActivity);
        scan.findViewById(R.id.v_rl_help).performClick();
        Activity query = BillSteps.next(scan);
        BillSteps.type(query, R.id.insurance_query_plate, "ABC-1234");
        BillSteps.type(query, R.id.insurance_query_id, "A12345");
        BillSteps.tap(query, R.id.insurance_query_submit);
        assertTrue(BillSteps.dialogText().startsWith(query.getString(R.string.message_dialog_input_wrong_id)));

        BillSteps.type(query, R.id.insurance_query_id, "A123456789");
        BillSteps.tap(query, R.id.insurance_query_submit);
        Activity insurer = BillSteps.next(query);
        assertTrue(insurer instanceof InsurancePaymentActivity);
        WebView page = insurer.findViewById(R.id.web_carpayment);
        shadowOf(page).getWebViewClient().onPageStarted(page, "https://b2c.518fb.com/ecmobile/car/carFastPayment.do?step=2", null);
        Object bridge = shadowOf(page).getJavascriptInterface("fubon");
        bridge.getClass().getMethod("submitPaymentData", String.class, String.class).invoke(bridge, "FB-TOKEN-1", "1200");

        Activity confirm = BillSteps.next(insurer);
        assertTrue(confirm instanceof PaymentConfirmActivity);
        BillSteps.tap(confirm, R.id.confirmButton);
        Activity done = BillSteps.pay(BillSteps.next(confirm), BillSteps.PAYMENT_CODE);

        assertEquals(PaymentSuccessActivity.class, done.getClass());
        synchronized (server.state) {
            List<JsonObject> premium = server.state.utilityBills.get("insurance:FB-TOKEN-1");
            assertEquals("1", premium.get(0).get("status").getAsString());
            assertEquals(BillSteps.CARD_LIMIT - 1200, server.state.users.values().iterator().next().cards.get(0).get("limit").getAsLong());
        }
    }
}
