/*
 * Drives the insurance-premium entry to the scanner from a signed-in dashboard with a bound card
 * and camera permission. From there payment is reached either through the help link's query and
 * the insurer's web page, or by feeding CODE_128 barcodes to the scanner view. Each path ends in
 * confirmAndPay, which taps through the confirmation, pays with the payment code and reads the
 * server's state under its lock to check the premium's status and the card's remaining limit. A
 * fresh server is started before each test and stopped after it, so no server state carries over
 * between tests.
 */
package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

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
import com.google.zxing.BarcodeFormat;

import server.PiServer;
import tw.com.quavazo.android.pi.R;

/**
 * An insurance premium from the dashboard's entry, paid by card either way the scanner offers:
 * the slip's three barcodes shown to the camera (a third code whose check characters don't add up
 * shows the code's own message), or the scanner's help, which opens the query (a malformed ID
 * shows the code's own message) and the insurer's page, which prices it. That page can't be had:
 * its page start and its bridge call are played as the page would make them.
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
        Activity scan = scanner();
        assertTrue(scan instanceof BarcodeScanActivity);
        // The help area leads to the query screen instead of scanning.
        scan.findViewById(R.id.v_rl_help).performClick();
        Activity query = BillSteps.next(scan);
        BillSteps.type(query, R.id.insurance_query_plate, "ABC-1234");
        // A six-character ID is refused with the wrong-ID message at the start of the dialog; the
        // ten-character one below is accepted and moves on to the insurer.
        BillSteps.type(query, R.id.insurance_query_id, "A12345");
        BillSteps.tap(query, R.id.insurance_query_submit);
        assertTrue(BillSteps.dialogText().startsWith(query.getString(R.string.message_dialog_input_wrong_id)));

        BillSteps.type(query, R.id.insurance_query_id, "A123456789");
        BillSteps.tap(query, R.id.insurance_query_submit);
        Activity insurer = BillSteps.next(query);
        assertTrue(insurer instanceof InsurancePaymentActivity);
        WebView page = insurer.findViewById(R.id.web_carpayment);
        // The insurer's page can't load here, so its start at the step-2 address is replayed by
        // hand on the WebView's client, ahead of the bridge call that follows.
        shadowOf(page).getWebViewClient().onPageStarted(page, "https://b2c.518fb.com/ecmobile/car/carFastPayment.do?step=2", null);
        Object bridge = shadowOf(page).getJavascriptInterface("fubon");
        // The bridge is looked up by its registered name and its type isn't known to this test, so
        // submitPaymentData is called by reflection with a token and the amount 1200; the token
        // becomes the premium's key, insurance:FB-TOKEN-1.
        bridge.getClass().getMethod("submitPaymentData", String.class, String.class).invoke(bridge, "FB-TOKEN-1", "1200");

        confirmAndPay(insurer, "insurance:FB-TOKEN-1");
    }

    @Test
    public void aPremiumSlipsThreeBarcodesAreScannedAndPaidByCard() throws Exception {
        Activity scan = scanner();
        // PaySteps hands its codes to the camera view inside the decorated barcode view, so the
        // scanner handles them as if the camera had seen them.
        BarcodeScannerView camera = ((ModelLoader) scan.findViewById(R.id.decoratedBarcodeView)).scanView;

        PaySteps.showToCamera(camera, "991231001", BarcodeFormat.CODE_128);
        // The step-2 marker becoming visible is the sign the first code was taken; the step-3
        // marker follows the second.
        assertTrue(AppRunner.idleUntil(() -> scan.findViewById(R.id.iv_step2_triangle).getVisibility() == View.VISIBLE, AppRunner.TIMEOUT_MS));
        PaySteps.showToCamera(camera, "1234567890123456", BarcodeFormat.CODE_128);
        assertTrue(AppRunner.idleUntil(() -> scan.findViewById(R.id.iv_step3_triangle).getVisibility() == View.VISIBLE, AppRunner.TIMEOUT_MS));
        // This third code fails its check, so the scanner shows the invalid-barcode message for
        // the third code and stays on that step; confirming the dialog lets the corrected code
        // 999928000001200 be scanned next.
        PaySteps.showToCamera(camera, "999900000001200", BarcodeFormat.CODE_128);
        String wrong = scan.getString(R.string.msg_barcode_scan_invalid, "第 3 條");
        assertTrue(AppRunner.idleUntil(() -> ShadowDialog.getLatestDialog() != null && BillSteps.dialogText().contains(wrong), AppRunner.TIMEOUT_MS));
        ((MessageDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        PaySteps.showToCamera(camera, "999928000001200", BarcodeFormat.CODE_128);

        // With all three codes taken, the premium key is insurance: followed by the three codes in
        // scan order, joined by commas.
        confirmAndPay(scan, "insurance:991231001,1234567890123456,999928000001200");
    }

    @Test
    public void aStrayCodeOfAnotherLengthDoesNotStopTheSlipsBarcodesFromBeingScanned() throws Exception {
        Activity scan = scanner();
        BarcodeScannerView camera = ((ModelLoader) scan.findViewById(R.id.decoratedBarcodeView)).scanView;

        // A 13-character code fits none of the slip's three places; it is only shown on screen,
        // and the scan below still starts from the first step.
        PaySteps.showToCamera(camera, "4710088123456", BarcodeFormat.CODE_128);
        assertTrue(AppRunner.idleUntil(() -> BillSteps.find(scan.getWindow().getDecorView(), "4710088123456") != null, AppRunner.TIMEOUT_MS));
        PaySteps.showToCamera(camera, "991231001", BarcodeFormat.CODE_128);
        assertTrue(AppRunner.idleUntil(() -> scan.findViewById(R.id.iv_step2_triangle).getVisibility() == View.VISIBLE, AppRunner.TIMEOUT_MS));
        PaySteps.showToCamera(camera, "1234567890123456", BarcodeFormat.CODE_128);
        assertTrue(AppRunner.idleUntil(() -> scan.findViewById(R.id.iv_step3_triangle).getVisibility() == View.VISIBLE, AppRunner.TIMEOUT_MS));
        PaySteps.showToCamera(camera, "999928000001200", BarcodeFormat.CODE_128);

        confirmAndPay(scan, "insurance:991231001,1234567890123456,999928000001200");
    }

    /** The dashboard's "保險費" for a signed-in user with a card and the camera allowed: the scanner. */
    private Activity scanner() throws Exception {
        Activity dashboard = BillSteps.dashboard(server, 0);
        BillSteps.bindCard(server, "012");
        // Camera permission is granted before the service opens, so the scanner opens with the
        // camera allowed.
        AppRunner.grant(Manifest.permission.CAMERA);
        return BillSteps.openService(dashboard, "保險費");
    }

    /** Confirms the $1,200 premium the screen led to and pays it by card: paid, and the card charged. */
    private void confirmAndPay(Activity from, String premiumKey) throws Exception {
        Activity confirm = BillSteps.next(from);
        assertTrue(confirm instanceof PaymentConfirmActivity);
        BillSteps.tap(confirm, R.id.confirmButton);
        // pay enters BillSteps.PAYMENT_CODE on the screen that follows the confirmation and
        // returns the activity that payment leads to.
        Activity done = BillSteps.pay(BillSteps.next(confirm), BillSteps.PAYMENT_CODE);

        assertEquals(PaymentSuccessActivity.class, done.getClass());
        synchronized (server.state) {
            List<JsonObject> premium = server.state.utilityBills.get(premiumKey);
            // A status of "1" on the premium's first record marks it paid.
            assertEquals("1", premium.get(0).get("status").getAsString());
            // The single user's first card must be down by exactly 1200 from BillSteps.CARD_LIMIT,
            // so a missing or repeated charge fails here.
            assertEquals(BillSteps.CARD_LIMIT - 1200, server.state.users.values().iterator().next().cards.get(0).get("limit").getAsLong());
        }
    }
}
