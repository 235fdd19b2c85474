/*
 * Runs the forgot-password path against a local PiServer, with the phone permission granted, the
 * device registered, and a user with a known password put straight into the server state.
 * captchaScreen walks from phone entry through sign-in to the captcha screen, confirming two
 * dialogs on the way; both tests start from it. One test enters the server's SMS code and sets a
 * new password over two screens, then checks that the server holds it. The other enters a code
 * sure to differ and checks that the old password remains.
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
 * Forgot password, from the sign-in screen: the person confirms the number, enters the captcha
 * the server sent to it and sets a new password twice; the server then holds the new password
 * instead of the old. A wrong captcha is refused with the screen's message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobSchedulerStandIn.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ForgotPasswordTest {
    private static final String PHONE = "0912345678";
    private PiServer server;
    private ServerState.User user;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
        AppRunner.grantPhonePermission();
        AccountSteps.registeredDevice();
        // The user is built by hand, not signed in, so the app starts signed out. The secret key
        // is built from the id: an id of 7 gives key7.
        user = new ServerState.User();
        user.id = server.state.newId();
        user.phone = PHONE;
        user.password = "abc12345";
        user.status = "1";
        user.secretKey = "key" + user.id;
        server.state.users.put(user.id, user);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The sign-in screen's "forgot password", confirmed: the captcha screen, once the server sent the captcha. */
    private Activity captchaScreen() throws Exception {
        Activity binding = AccountSteps.open(MobileBindingActivity.class);
        AccountSteps.type(binding, R.id.phone_input, PHONE);
        AccountSteps.press(binding, R.id.btn_to_submit);
        Activity login = AccountSteps.next(binding, LoginActivity.class);
        login.findViewById(R.id.forget_password).performClick();
        // The first confirmation is the dialog that forget_password raises; only after it does the
        // forgot screen open and announce that the captcha was sent.
        AccountSteps.confirmDialog();
        Activity forgot = AccountSteps.next(login, ForgotPasswordActivity.class);
        assertEquals(forgot.getString(R.string.msg_captcha_sent), AccountSteps.dialogMessage());
        AccountSteps.confirmDialog();
        return forgot;
    }

    @Test
    public void theCaptchaSentToThePhoneLetsANewPasswordReplaceTheOld() throws Exception {
        Activity forgot = captchaScreen();
        String captcha;
        synchronized (server.state) {
            captcha = server.state.lastSmsCode(PHONE);
        }
        AccountSteps.type(forgot, R.id.captcha_input, captcha);
        AccountSteps.press(forgot, R.id.next_button);

        Activity assign = AccountSteps.next(forgot, AssignPasswordActivity.class);
        // The same value, new12345, is entered on both password screens.
        AccountSteps.type(assign, R.id.password_input, "new12345");
        AccountSteps.press(assign, R.id.btn_next);
        Activity create = AccountSteps.next(assign, CreatePasswordActivity.class);
        AccountSteps.type(create, R.id.assign_password, "new12345");
        AccountSteps.press(create, R.id.service_button);

        assertEquals("密碼變更已成功\n請您利用新密碼登入", AccountSteps.dialogMessage());
        AccountSteps.confirmDialog();
        assertTrue(create.isFinishing());
        synchronized (server.state) {
            assertEquals("new12345", user.password);
        }
    }

    @Test
    public void aWrongCaptchaIsRefusedWithTheScreensMessage() throws Exception {
        Activity forgot = captchaScreen();
        String wrong;
        synchronized (server.state) {
            // The same choice as on the email screen: 00000, or 11111 when 00000 is the real code.
            wrong = "00000".equals(server.state.lastSmsCode(PHONE)) ? "11111" : "00000";
        }
        AccountSteps.type(forgot, R.id.captcha_input, wrong);
        AccountSteps.press(forgot, R.id.next_button);

        assertEquals(forgot.getString(R.string.msg_invalid_captcha_resend), AccountSteps.dialogMessage());
        synchronized (server.state) {
            // After the refused captcha, the stored password is unchanged.
            assertEquals("abc12345", user.password);
        }
    }
}
