package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import server.PiServer;
import server.ServerState;
import tw.com.quavazo.android.pi.R;

/**
 * The payment code from the dashboard's "mine" tab against the stand-in server: payment settings
 * open once the code is checked, and the code is changed (old code checked by the server, new
 * code entered twice).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobSchedulerStandIn.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PaymentCodeTest {
    private PiServer server;
    private ServerState.User user;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
        user = AppRunner.signIn(server, "0912345678", "abc12345", 1500);
        user.paymentCode = "1234";
    }

    @After
    public void tearDown() {
        PaySteps.closeAll();
        server.stop();
    }

    @Test
    public void thePaymentCodeIsChangedAfterTheServerChecksTheOldOne() throws Exception {
        Activity dashboard = PaySteps.dashboard();
        dashboard.findViewById(R.id.nav_mine).performClick();
        AppRunner.idleUntil(() -> false, 1000);
        dashboard.findViewById(R.id.payment_code_barcode_layout).performClick();
        AppRunner.idleUntil(() -> true, 0);
        PaySteps.focus(PaySteps.dialog(), R.id.payment_password_code_numeric);
        PaySteps.typeDigits(PaySteps.dialog(), "1234");
        Activity settings = PaySteps.next(dashboard);
        settings.findViewById(R.id.layout_change_payment_password).performClick();
        Activity old = PaySteps.next(settings);
        View oldScreen = old.getWindow().getDecorView();
        PaySteps.focus(oldScreen, R.id.payment_code_input);
        PaySteps.typeDigits(oldScreen, "1111");
        PaySteps.pressBar(oldScreen, R.id.add_button);
        assertTrue(AppRunner.idleUntil(() -> PaySteps.dialogTexts().contains(old.getString(R.string.payment_code_error)), AppRunner.TIMEOUT_MS));
        PaySteps.clickText(PaySteps.dialog(), "確定");
        for (int i = 0; i < 4; i++) {
            PaySteps.pressKey(oldScreen, R.id.key_del);
        }
        PaySteps.typeDigits(oldScreen, "1234");
        PaySteps.pressBar(oldScreen, R.id.add_button);
        Activity fresh = PaySteps.next(old);
        View freshScreen = fresh.getWindow().getDecorView();
        PaySteps.focus(freshScreen, R.id.payment_code_pin);
        PaySteps.typeDigits(freshScreen, "5678");
        PaySteps.pressBar(freshScreen, R.id.button_confirm);
        Activity again = PaySteps.next(fresh);
        View againScreen = again.getWindow().getDecorView();
        PaySteps.focus(againScreen, R.id.édit_text);
        PaySteps.typeDigits(againScreen, "5678");
        PaySteps.pressBar(againScreen, R.id.action_button);

        assertTrue(AppRunner.idleUntil(() -> PaySteps.dialogTexts().contains("密碼變更已成功\n未來請改用新的支付密碼"), AppRunner.TIMEOUT_MS));
        assertEquals("5678", user.paymentCode);
    }
}
