package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import server.PiServer;
import server.ServerState;
import server.TransferCalls;
import tw.com.quavazo.android.pi.R;

/**
 * Friends and chat from the dashboard's chat tab: a friend added by mobile number comes back by
 * the friend sync; a friend's room and message arrive by sync, and a text sent in the room reaches
 * the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobSchedulerStandIn.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FriendsChatTest {
    private PiServer server;
    private ServerState.User me;
    private ServerState.User friend;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
        me = AppRunner.signIn(server, "0912345678", "abc12345", 1500);
        friend = Social.user(server, "0987654321", "王小明", "小明", 200);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Activity openAddFriend() throws Exception {
        Activity dashboard = Social.dashboard();
        dashboard.findViewById(R.id.nav_talk).performClick();
        AppRunner.idleUntil(() -> dashboard.findViewById(R.id.new_talk_button) != null, AppRunner.TIMEOUT_MS);
        dashboard.findViewById(R.id.new_talk_button).performClick();
        Activity add = AppRunner.start(AppRunner.nextStartedActivity(dashboard));
        ((FormInputView) add.findViewById(R.id.edittext_mobile)).editText.requestFocus();
        return add;
    }

    @Test
    public void aFriendAddedByNumberArrivesByTheFriendSync() throws Exception {
        Social.user(server, "0933333333", "陳大文", "", 0);
        Activity add = openAddFriend();
        Social.type(add.getWindow().getDecorView(), "0933333333");
        Social.press(add.findViewById(R.id.button_submit));

        assertTrue(AppRunner.idleUntil(add::isFinishing, AppRunner.TIMEOUT_MS));
        String roomId;
        synchronized (server.state) {
            assertEquals(1, me.friends.size());
            roomId = me.friends.get(0).get("talk_room_id").getAsString();
        }
        assertEquals(roomId, shadowOf(add).getResultIntent().getStringExtra("room_id"));
        assertNotNull(FriendDao.getInstance().findByMobilePhone("0933333333"));
    }

    @Test
    public void addingOnesOwnNumberIsRefused() throws Exception {
        Activity add = openAddFriend();
        Social.type(add.getWindow().getDecorView(), "0912345678");
        Social.press(add.findViewById(R.id.button_submit));

        assertTrue(AppRunner.idleUntil(() -> Social.dialogText().contains("不可以加自己為好友呦！"), AppRunner.TIMEOUT_MS));
    }

    @Test
    public void aFriendsMessageArrivesAndATextIsSent() throws Exception {
        synchronized (server.state) {
            TransferCalls.say(server.state, friend, me, "晚餐吃什麼？");
        }
        Activity dashboard = Social.dashboard();
        dashboard.findViewById(R.id.nav_talk).performClick();
        assertTrue(AppRunner.idleUntil(() -> AppRunner.visibleTexts(dashboard.getWindow().getDecorView()).contains("小明"), AppRunner.TIMEOUT_MS));
        RecyclerView rooms = dashboard.findViewById(R.id.recycler_view);
        rooms.findViewHolderForAdapterPosition(0).itemView.performClick();

        Activity room = AppRunner.start(AppRunner.nextStartedActivity(dashboard));
        assertTrue(AppRunner.idleUntil(() -> AppRunner.visibleTexts(room.getWindow().getDecorView()).contains("晚餐吃什麼？"), AppRunner.TIMEOUT_MS));
        ((EditText) room.findViewById(R.id.input_text)).setText("吃拉麵");
        room.findViewById(R.id.send_button).performClick();

        assertTrue(AppRunner.idleUntil(() -> {
            synchronized (server.state) {
                JsonObject last = server.state.talkMessages.get(server.state.talkMessages.size() - 1);
                return "吃拉麵".equals(last.get("content").getAsString()) && me.id.equals(last.get("user_id").getAsString());
            }
        }, AppRunner.TIMEOUT_MS));
    }
}
