package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import static app.payment.PaymentCodeTest.ASK_CODE;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowSystemClock;

import server.PiServer;
import tw.com.quavazo.android.pi.R;

/**
 * The partner's payment barcode (PaymentBarcodeActivity, partner "heysong"). No screen of the app
 * opens it from the start, so the test starts it as GovAuthActivity does, with the code entered:
 * it shows a QR code built from the server's barcode keys and, once its codes have run out, asks
 * for the payment code again through GovAuthActivity, which opens it anew.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobSchedulerStandIn.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PartnerBarcodeTest {
    private PiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
        AppRunner.signIn(server, "0912345678", "abc12345", 1500).paymentCode = "1234";
    }

    @After
    public void tearDown() {
        PaySteps.closeAll();
        server.stop();
    }

    @Test
    public void theBarcodeShowsTheServersKeyAndOnceRunOutTheCodeIsAskedAgain() throws Exception {
        PaySteps.dashboard();
        PaySteps.registeredDevice();
        BillSteps.bindCard(server, "004");
        Activity barcode = PaySteps.start(new Intent(RuntimeEnvironment.getApplication(), PaymentBarcodeActivity.class)
                .putExtra("partner", "heysong").putExtra("payment_code", "1234"));
        String shown = shownCode(barcode);
        synchronized (server.state) {
            assertTrue(shown, shown.startsWith("AAA") && server.state.payBarcodeOtps.containsKey(shown.substring(3, 11)));
        }

        // Each code runs out after five minutes; the person renews it until the screen asks for
        // the payment code instead.
        for (int shownCodes = 1; !PaySteps.dialogTexts().contains(ASK_CODE); shownCodes++) {
            assertTrue("a fourth code without the payment code", shownCodes <= 3);
            ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
            assertTrue(AppRunner.idleUntil(() -> PaySteps.dialogTexts().contains("條碼效期已過\n請更新條碼並重新掃描")
                    || PaySteps.dialogTexts().contains(ASK_CODE), AppRunner.TIMEOUT_MS));
            if (!PaySteps.dialogTexts().contains(ASK_CODE)) {
                PaySteps.clickText(PaySteps.dialog(), "更新條碼");
                TextView countdown = barcode.findViewById(R.id.countdown_text);
                assertTrue(AppRunner.idleUntil(() -> PaySteps.dialogTexts().contains(ASK_CODE)
                        || !"00:00".equals(countdown.getText().toString()), AppRunner.TIMEOUT_MS));
            }
        }
        PaySteps.clickText(PaySteps.dialog(), "確定");

        Activity auth = PaySteps.next(barcode);
        assertEquals(GovAuthActivity.class, auth.getClass());
        PaySteps.focus(auth.getWindow().getDecorView(), R.id.input_code);
        PaySteps.typeDigits(auth.getWindow().getDecorView(), "1234");
        HistoryScreens.press(auth.findViewById(R.id.primary_button));
        Activity again = PaySteps.next(auth);
        assertEquals(PaymentBarcodeActivity.class, again.getClass());
        assertNotEquals(shown, shownCode(again));
    }

    /** The text of the screen's QR code, read as a shop's scanner reads it, once it shows. */
    private static String shownCode(Activity barcode) {
        ImageView image = barcode.findViewById(R.id.barcode);
        String[] text = new String[1];
        assertTrue(AppRunner.idleUntil(() -> {
            try {
                text[0] = PaySteps.decode(image);
                return true;
            } catch (Exception e) {
                return false;
            }
        }, AppRunner.TIMEOUT_MS));
        return text[0];
    }
}
