/*
 * Covers the mobile-number change flow against a PiServer started for each test; both tests begin
 * on the new-number screen that setUp reaches after proving identity. The success test reads the
 * SMS codes the server records for the new number and waits for a second one before confirming.
 * The refusal test adds another user who already holds that number. Server records are read and
 * written under server.state's lock.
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
 * Changing the mobile number from the profile screen: the ID number and password prove the
 * person, the new number gets a captcha, then a second one that confirms it; the server and the
 * profile then hold the new number. A number that another account holds is refused with the
 * screen's message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobSchedulerStandIn.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ChangeMobileTest {
    /**
     * The number the account moves to; captcha codes are looked up by it.
     */
    private static final String NEW_PHONE = "0987654321";
    private PiServer server;
    private ServerState.User user;
    /**
     * The screen for typing the new number, reached in setUp and shared by both tests.
     */
    private Activity newNumber;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
        user = AccountSteps.signedIn(server, "0912345678", "abc12345");
        // Set before the flow, so the ID number typed below matches the user's record.
        synchronized (server.state) {
            user.idno = "A123456789";
        }
        Activity identity = AccountSteps.open(IdentityActivity.class);
        AccountSteps.row(identity, "手機號碼").performClick();
        Activity verify = AccountSteps.next(identity, VerifyIdentityActivity.class);
        ((IdInputView) verify.findViewById(R.id.idno_input)).inputField.setText("A123456789");
        AccountSteps.type(verify, R.id.password_input, "abc12345");
        AccountSteps.press(verify, R.id.btn_submit);
        newNumber = AccountSteps.next(verify, ChangePhoneActivity.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The newest code the server sent to the new number, read under the lock because the server
     * writes it while handling requests.
     */
    private String lastCaptcha() {
        synchronized (server.state) {
            return server.state.lastSmsCode(NEW_PHONE);
        }
    }

    @Test
    public void twoCaptchasToTheNewNumberMoveTheAccountToIt() throws Exception {
        AccountSteps.type(newNumber, R.id.new_phone_input, NEW_PHONE);
        AccountSteps.press(newNumber, R.id.btn_submit);
        Activity captcha = AccountSteps.next(newNumber, CaptchaActivity2.class);
        // Kept so the second code can be told apart from it.
        String first = lastCaptcha();
        AccountSteps.type(captcha, R.id.captcha_input, first);
        AccountSteps.press(captcha, R.id.next_step_button);

        Activity change = AccountSteps.next(captcha, PhoneChangeActivity.class);
        change.findViewById(R.id.text_phone_change).performClick();
        Activity confirm = AccountSteps.next(change, PhoneVerifyActivity.class);
        // The confirm screen brings a second SMS; the test waits until the latest code differs
        // from the first before typing it.
        assertTrue(AppRunner.idleUntil(() -> !first.equals(lastCaptcha()), AppRunner.TIMEOUT_MS));
        AccountSteps.type(confirm, R.id.cartCaptcha, lastCaptcha());
        AccountSteps.press(confirm, R.id.submitButton);

        assertTrue(AppRunner.idleUntil(confirm::isFinishing, AppRunner.TIMEOUT_MS));
        // Both the app's stored profile and the server record must hold the new number.
        assertEquals(NEW_PHONE, ProfileRow.getInstance().getMobilePhone());
        synchronized (server.state) {
            assertEquals(NEW_PHONE, user.phone);
        }
    }

    @Test
    public void aNumberAnotherAccountHoldsIsRefusedWithTheScreensMessage() throws Exception {
        synchronized (server.state) {
            // A second account already on the new number, given a fresh id from the server state.
            ServerState.User other = new ServerState.User();
            other.id = server.state.newId();
            other.phone = NEW_PHONE;
            server.state.users.put(other.id, other);
        }
        AccountSteps.type(newNumber, R.id.new_phone_input, NEW_PHONE);
        AccountSteps.press(newNumber, R.id.btn_submit);

        // The refusal appears as the dialog's message, matched against the app's own string
        // resource, and the user's number stays the old one.
        assertEquals(newNumber.getString(R.string.msg_mobile_already_exists), AccountSteps.dialogMessage());
        synchronized (server.state) {
            assertEquals("0912345678", user.phone);
        }
    }
}
