/*
 * Signs in user 0 against a fresh server, opens the invitation screen through the chat tab's menu
 * button and submits a phone number; send returns the text of the ConfirmDialog that answers. The
 * first test checks that the server recorded the inviter's id under the friend's phone, along with
 * the SMS code sent there. The second adds a member with the friend's phone and checks the refusal
 * message and that no invitation was stored.
 */
package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import server.PiServer;
import server.ServerState;
import tw.com.quavazo.android.pi.R;

/**
 * Inviting a friend from the chat tab's menu: the server sends the invitation
 * SMS and remembers who invited whom; a friend who is a member already gets the code's message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobSchedulerStandIn.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class InviteTest {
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
    public void aFriendsPhoneGetsTheInvitation() throws Exception {
        ServerState.User user = HomeRunner.signIn(server, 0);
        InviteActivity2 invite = openInvite();

        // The confirmation text ends with the phone exactly as typed.
        assertEquals("註冊邀請簡訊已發送給0922333444", send(invite, "0922333444"));
        synchronized (server.state) {
            assertEquals(user.id, server.state.invitations.get("0922333444"));
            assertEquals("0912345678", server.state.lastSmsCode("0922333444"));
        }
    }

    @Test
    public void aMembersPhoneIsRefusedWithTheCodesMessage() throws Exception {
        HomeRunner.signIn(server, 0);
        ServerState.User friend = new ServerState.User();
        friend.id = "friend";
        friend.phone = "0933444555";
        server.state.users.put(friend.id, friend);
        InviteActivity2 invite = openInvite();

        assertEquals("好友0933444555已是會員，\n無法再被邀請註冊。", send(invite, "0933444555"));
        // A refused invitation leaves nothing recorded.
        assertTrue(server.state.invitations.isEmpty());
    }

    private static InviteActivity2 openInvite() throws Exception {
        Activity dashboard = HomeRunner.dashboard();
        dashboard.findViewById(R.id.nav_talk).performClick();
        // The chat tab fills in its content after the click, so the menu button is waited for
        // before it is clicked.
        AppRunner.idleUntil(() -> dashboard.findViewById(R.id.menu_button) != null, AppRunner.TIMEOUT_MS);
        dashboard.findViewById(R.id.menu_button).performClick();
        return (InviteActivity2) HomeRunner.follow(dashboard);
    }

    /** Types the phone, sends it, and returns the message of the dialog that answers. */
    private static String send(InviteActivity2 invite, String phone) {
        invite.phoneInput.editText.setText(phone);
        // The submit view wraps the real button, whose id is button, so the click goes to that
        // inner view.
        invite.findViewById(R.id.submitButton).findViewById(R.id.button).performClick();
        AppRunner.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog, AppRunner.TIMEOUT_MS);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_message)).getText().toString();
    }
}
