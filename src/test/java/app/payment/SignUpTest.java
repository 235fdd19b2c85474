package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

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
import tw.com.quavazo.android.pi.activities.WelcomeActivity;
import tw.com.quavazo.android.pi.newui.activities.NewDashboardActivity;

/**
 * Signing up a new number: the SMS code the server sent binds it, the policy is agreed, the ID
 * number and real name are linked and the payment code is set twice; the server then holds the
 * complete account and the app starts again into the guide and the dashboard. A bound number's
 * sign-in password is set by typing it twice. A wrong SMS code,
 * and a name that is not 2 to 10 Chinese characters, are refused with the screens' own messages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobSchedulerStandIn.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SignUpTest {
    private static final String PHONE = "0923456789";
    private PiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
        AppRunner.grantPhonePermission();
        AccountSteps.registeredDevice();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** From the number screen to the policy screen: the number bound with the code the server sent. */
    private Activity policyScreen() throws Exception {
        Activity binding = AccountSteps.open(MobileBindingActivity.class);
        AccountSteps.type(binding, R.id.phone_input, PHONE);
        AccountSteps.press(binding, R.id.btn_to_submit);

        Activity sms = AccountSteps.next(binding, SmsVerifyActivity.class);
        String[] code = new String[1];
        assertTrue(AppRunner.idleUntil(() -> {
            synchronized (server.state) {
                return (code[0] = server.state.lastSmsCode(PHONE)) != null;
            }
        }, AppRunner.TIMEOUT_MS));
        AccountSteps.type(sms, R.id.code_input, code[0]);
        AccountSteps.press(sms, R.id.submit_button);

        return AccountSteps.next(sms, PolicyAgreementActivity.class);
    }

    /** From the number screen to the ID screen: the number bound, the policy agreed. */
    private Activity idScreen() throws Exception {
        Activity policy = policyScreen();
        // The policy page is a web page that can't be had here: it "loads" as the WebView reports it.
        WebView page = policy.findViewById(R.id.scrollWebView);
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        policy.findViewById(R.id.checkbox_agree_service_policy).performClick();
        AccountSteps.press(policy, R.id.btn_bottom);
        return AccountSteps.next(policy, LinkIdnoActivity.class);
    }

    @Test
    public void aNewNumberBecomesACompleteAccountAndReachesTheDashboard() throws Exception {
        Activity idno = idScreen();
        AccountSteps.type(idno, R.id.name_input, "王小明");
        ((IdInputView) idno.findViewById(R.id.id_input)).inputField.setText("A123456789");
        AccountSteps.press(idno, R.id.submit_button);

        Activity pin = AccountSteps.next(idno, PaymentPinActivity.class);
        AccountSteps.type(pin, R.id.pin_input, "1357");
        AccountSteps.press(pin, R.id.submit_button);
        Activity confirm = AccountSteps.next(pin, LinkPaymentCodeActivity.class);
        AccountSteps.type(confirm, R.id.input, "1357");
        AccountSteps.press(confirm, R.id.submit_button);

        Activity welcome = AccountSteps.next(confirm, WelcomeActivity.class);
        assertEquals("S1", AccountSteps.setting("S0"));
        Activity guide = AccountSteps.next(welcome, ManualGuideActivity.class);
        guide.findViewById(R.id.next_button).performClick();
        AccountSteps.nextIntent(guide, NewDashboardActivity.class);
        synchronized (server.state) {
            ServerState.User user = server.state.userByPhone(PHONE);
            assertEquals("1", user.status);
            assertEquals("A123456789", user.idno);
            assertEquals("王小明", user.realName);
            assertEquals("1357", user.paymentCode);
        }
    }

    @Test
    public void aPasswordTypedTwiceIsSetForTheBoundNumber() throws Exception {
        policyScreen();
        // The password screen that the start opens for a number bound without a password.
        Activity password = AccountSteps.open(PasswordInputActivity.class);
        AccountSteps.type(password, R.id.passwordInput, "abc12345");
        AccountSteps.press(password, R.id.nextButton);
        Activity again = AccountSteps.next(password, LinkPasswordActivity.class);
        AccountSteps.type(again, R.id.link_password_field, "abc12345");
        AccountSteps.press(again, R.id.next_step_button);
        Activity linked = AccountSteps.next(again, LinkSuccessActivity.class);
        AccountSteps.press(linked, R.id.btn_next);
        AccountSteps.nextIntent(linked, PolicyAgreementActivity.class);

        synchronized (server.state) {
            assertEquals("abc12345", server.state.userByPhone(PHONE).password);
        }
    }

    @Test
    public void aWrongSmsCodeIsRefusedWithTheScreensMessage() throws Exception {
        Activity binding = AccountSteps.open(MobileBindingActivity.class);
        AccountSteps.type(binding, R.id.phone_input, PHONE);
        AccountSteps.press(binding, R.id.btn_to_submit);
        Activity sms = AccountSteps.next(binding, SmsVerifyActivity.class);
        String[] wrong = new String[1];
        assertTrue(AppRunner.idleUntil(() -> {
            synchronized (server.state) {
                String code = server.state.lastSmsCode(PHONE);
                wrong[0] = "00000".equals(code) ? "11111" : "00000";
                return code != null;
            }
        }, AppRunner.TIMEOUT_MS));
        AccountSteps.type(sms, R.id.code_input, wrong[0]);
        AccountSteps.press(sms, R.id.submit_button);

        assertEquals("驗證碼錯誤，請重新輸入", AccountSteps.dialogMessage());
        synchronized (server.state) {
            assertNull(server.state.userByPhone(PHONE));
        }
    }

    @Test
    public void aNameInLatinLettersIsRefusedWithTheScreensMessage() throws Exception {
        Activity idno = idScreen();
        AccountSteps.type(idno, R.id.name_input, "Wang");
        ((IdInputView) idno.findViewById(R.id.id_input)).inputField.setText("A123456789");
        AccountSteps.press(idno, R.id.submit_button);

        assertEquals("姓名須為2~10個中文字", AccountSteps.dialogMessage());
        synchronized (server.state) {
            assertEquals("", server.state.userByPhone(PHONE).idno);
        }
    }
}
