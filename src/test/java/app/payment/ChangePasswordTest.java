/*
 * Covers the password change flow against a PiServer started for each test. setUp signs in and
 * opens the current-password check from the profile screen, where both tests begin. The success
 * test goes through three screens (current password, new password, new password again) and then
 * reads what the server holds under server.state's lock. The refusal test checks that a wrong
 * current password leaves the stored one as it was.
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

/**
 * Changing the password from the profile screen: the current password is checked by the server,
 * the new one typed twice, and the server then holds it. A wrong current password is refused with
 * the screen's message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobSchedulerStandIn.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ChangePasswordTest {
    private PiServer server;
    private ServerState.User user;
    /**
     * The current-password screen reached in setUp.
     */
    private Activity verify;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
        user = AccountSteps.signedIn(server, "0912345678", "abc12345");
        Activity identity = AccountSteps.open(IdentityActivity.class);
        AccountSteps.row(identity, "登入密碼").performClick();
        verify = AccountSteps.next(identity, PasswordVerifyActivity.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theNewPasswordTypedTwiceReplacesTheOld() throws Exception {
        AccountSteps.type(verify, R.id.edittext_next, "abc12345");
        AccountSteps.press(verify, R.id.btn_next);
        Activity change = AccountSteps.next(verify, ChangePasswordActivity.class);
        AccountSteps.type(change, R.id.password_input, "xyz67890");
        AccountSteps.press(change, R.id.confirm_submit_button);
        Activity again = AccountSteps.next(change, PasswordChangeActivity.class);
        AccountSteps.type(again, R.id.password_field, "xyz67890");
        AccountSteps.press(again, R.id.password_submit_button);

        // The success dialog appears after the second entry; confirming it closes the screen.
        assertEquals("密碼變更已成功\n請您利用新密碼登入", AccountSteps.dialogMessage());
        AccountSteps.confirmDialog();
        assertTrue(again.isFinishing());
        synchronized (server.state) {
            // The server's user record now holds the new password.
            assertEquals("xyz67890", user.password);
        }
    }

    @Test
    public void aWrongCurrentPasswordIsRefusedWithTheScreensMessage() throws Exception {
        AccountSteps.type(verify, R.id.edittext_next, "abc99999");
        AccountSteps.press(verify, R.id.btn_next);

        // A wrong current password shows the app's generic request-failed string rather than a
        // password-specific one.
        assertEquals(verify.getString(R.string.msg_request_failed), AccountSteps.dialogMessage());
        synchronized (server.state) {
            assertEquals("abc12345", user.password);
        }
    }
}
