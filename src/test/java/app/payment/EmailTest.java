/*
 * Reaches the mail-code screen in setUp through a chain of screens against a local PiServer. The
 * chain goes through the identity row, a password check, the SMS captcha read from the server
 * state, and then the new address. One test enters the server's last mail code for the address,
 * which must finish the screen and set the address in ProfileRow and on the server with status
 * "1". The other test enters a code that is sure to differ, which must show the screen's message
 * and leave the server's email empty.
 */
package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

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
import tw.com.quavazo.android.pi.rows.ProfileRow;

/**
 * Setting and verifying the email address from the profile screen: the password and a captcha to
 * the phone prove the person, the new address gets a code by mail, and once it is entered the
 * server and the profile hold the verified address. A wrong mail code is refused with the
 * screen's message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobSchedulerStandIn.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class EmailTest {
    private static final String EMAIL = "wang@example.com";
    private PiServer server;
    private ServerState.User user;
    /**
     * The verification screen that setUp leaves already waiting for the mailed code.
     */
    private Activity mailCode;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
        user = AccountSteps.signedIn(server, "0912345678", "abc12345");
        Activity identity = AccountSteps.open(IdentityActivity.class);
        AccountSteps.row(identity, "電子郵件").performClick();
        Activity reset = AccountSteps.next(identity, ResetEmailActivity.class);
        AccountSteps.type(reset, R.id.reset_email_password_input, "abc12345");
        AccountSteps.press(reset, R.id.confirm_submit_button);

        Activity captcha = AccountSteps.next(reset, CaptchaActivity.class);
        // The server state is read under a lock on server.state, as everywhere these tests read
        // it.
        synchronized (server.state) {
            AccountSteps.type(captcha, R.id.captcha_input, server.state.lastSmsCode("0912345678"));
        }
        AccountSteps.press(captcha, R.id.submit_button);
        Activity address = AccountSteps.next(captcha, NextStepActivity.class);
        AccountSteps.type(address, R.id.email_input, EMAIL);
        AccountSteps.press(address, R.id.submit_button);
        mailCode = AccountSteps.next(address, EmailVerifyActivity.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theCodeMailedToTheNewAddressVerifiesIt() throws Exception {
        synchronized (server.state) {
            AccountSteps.type(mailCode, R.id.captcha_input, server.state.lastMailCode(EMAIL));
        }
        AccountSteps.press(mailCode, R.id.submit_button);

        // The screen finishes only after the server accepts the code, so the profile and server
        // checks wait for that.
        assertTrue(AppRunner.idleUntil(mailCode::isFinishing, AppRunner.TIMEOUT_MS));
        assertEquals(EMAIL, ProfileRow.getInstance().getEmail());
        synchronized (server.state) {
            assertEquals(EMAIL, user.email);
            assertEquals("1", user.emailStatus);
        }
    }

    @Test
    public void aWrongMailCodeIsRefusedWithTheScreensMessage() throws Exception {
        synchronized (server.state) {
            // 00000 is entered unless that is the real code, in which case 11111 is used, so the
            // entered code always differs from the mailed one.
            AccountSteps.type(mailCode, R.id.captcha_input, "00000".equals(server.state.lastMailCode(EMAIL)) ? "11111" : "00000");
        }
        AccountSteps.press(mailCode, R.id.submit_button);

        assertEquals("驗證錯誤，請再次輸入或重發驗證", AccountSteps.dialogMessage());
        synchronized (server.state) {
            // After the refused code, the server's address is still the empty string, not the new
            // one.
            assertEquals("", user.email);
        }
    }
}
