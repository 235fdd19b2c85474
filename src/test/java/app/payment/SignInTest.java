/*
 * Runs the sign-in screens under Robolectric against a local server started fresh for each test.
 * The server holds one seeded user, whose number and password the tests type. setUp must run its
 * steps before any screen opens: start the server, grant the phone permission, register the
 * device, then seed the user. Each test goes through passwordScreen and then checks the next
 * screen, the app's "S0" setting, and the server's sessions or the refusal dialog.
 */
package app.payment;

import static org.junit.Assert.assertEquals;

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
import tw.com.quavazo.android.pi.activities.WelcomeActivity;
import tw.com.quavazo.android.pi.newui.activities.NewDashboardActivity;

/**
 * Signing in: the number screen finds the number taken and leads to the password screen, whose
 * sign-in sets the account up and starts the app again, which shows the guide and then the
 * dashboard; a wrong
 * password is refused with the server's message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobSchedulerStandIn.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SignInTest {
    private PiServer server;
    private ServerState.User user;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
        AppRunner.grantPhonePermission();
        AccountSteps.registeredDevice();
        user = new ServerState.User();
        // The secret key is built from the new id, so each seeded user gets its own key.
        user.id = server.state.newId();
        user.phone = "0912345678";
        user.password = "abc12345";
        user.status = "1";
        user.secretKey = "key" + user.id;
        server.state.users.put(user.id, user);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The typed number must match user.phone from setUp. Only a taken number leads the binding
     * screen on to LoginActivity.
     */
    private Activity passwordScreen() throws Exception {
        Activity binding = AccountSteps.open(MobileBindingActivity.class);
        AccountSteps.type(binding, R.id.phone_input, "0912345678");
        AccountSteps.press(binding, R.id.btn_to_submit);
        return AccountSteps.next(binding, LoginActivity.class);
    }

    @Test
    public void theRightPasswordSignsInAndReachesTheDashboard() throws Exception {
        Activity login = passwordScreen();
        AccountSteps.type(login, R.id.layout_input_password, "abc12345");
        AccountSteps.press(login, R.id.bottom_button_bar);

        Activity welcome = AccountSteps.next(login, WelcomeActivity.class);
        // Success leaves "S0" at "S1", while a refused password leaves it at "SI".
        assertEquals("S1", AccountSteps.setting("S0"));
        Activity guide = AccountSteps.next(welcome, ManualGuideActivity.class);
        guide.findViewById(R.id.next_button).performClick();
        AccountSteps.nextIntent(guide, NewDashboardActivity.class);
        // The server writes state from its own thread, so reads lock it. Because each test has a
        // fresh server, this sign-in's session should be the first and only one.
        synchronized (server.state) {
            assertEquals(user.id, server.state.sessions.values().iterator().next().userId);
        }
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheServersMessage() throws Exception {
        Activity login = passwordScreen();
        AccountSteps.type(login, R.id.layout_input_password, "abc99999");
        AccountSteps.press(login, R.id.bottom_button_bar);

        assertEquals("帳號或密碼錯誤", AccountSteps.dialogMessage());
        assertEquals("SI", AccountSteps.setting("S0"));
    }
}
