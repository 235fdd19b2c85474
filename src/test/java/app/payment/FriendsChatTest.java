/*
 * Tests friends and chat against a local PiServer, with me signed in and one friend created by
 * Social.user. Messages from others are written straight into the server state with
 * TransferCalls.say. They reach the app either by its sync, when the room list or a room is
 * opened, or by Social.push. openAddFriend and openFriendsRoom lead from the dashboard's talk tab
 * to the add-friend screen or the first room; holder waits for a message row of a given holder
 * type. Results are checked on both sides: in server.state under its lock, and in the app's views,
 * dao, toasts and posted notifications.
 */
package app.payment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import server.PiServer;
import server.ServerState;
import server.TransferCalls;
import tw.com.quavazo.android.pi.R;

/**
 * Friends and chat from the dashboard's chat tab: a friend added by mobile number comes back by
 * the friend sync; a friend's room and message arrive by sync, and a text sent in the room reaches
 * the server; a video picked from the gallery is uploaded and sent, and the friend's answer
 * arrives by push.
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
        // A verified account's profile carries its real name (the chat shows it on one's own notes).
        me.realName = "陳小華";
        // setRealname changes the local ProfileRow and save() keeps it, so screens built later
        // read the same name as the server user.
        tw.com.quavazo.android.pi.rows.ProfileRow.getInstance().setRealname(me.realName);
        tw.com.quavazo.android.pi.rows.ProfileRow.getInstance().save();
        // 小明 is the text the room list is later awaited on.
        friend = Social.user(server, "0987654321", "王小明", "小明", 200);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The new-talk button appears only after the tab switch, so the test waits for it. The mobile
     * field is then focused so that Social.type's input lands there.
     */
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
        // A second server user is created so that the typed number belongs to an account.
        Social.user(server, "0933333333", "陳大文", "", 0);
        Activity add = openAddFriend();
        Social.type(add.getWindow().getDecorView(), "0933333333");
        Social.press(add.findViewById(R.id.button_submit));

        // The add screen finishes after the server answers. The new room id must then appear both
        // in me.friends and in the screen's room_id result extra, and the local dao must hold the
        // friend.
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

        // The refusal dialog is awaited with idleUntil rather than read at once.
        assertTrue(AppRunner.idleUntil(() -> Social.dialogText().contains("不可以加自己為好友呦！"), AppRunner.TIMEOUT_MS));
    }

    @Test
    public void aFriendsMessageArrivesAndATextIsSent() throws Exception {
        synchronized (server.state) {
            TransferCalls.say(server.state, friend, me, "晚餐吃什麼？");
        }
        Activity room = openFriendsRoom("晚餐吃什麼？");
        ((EditText) room.findViewById(R.id.input_text)).setText("吃拉麵");
        room.findViewById(R.id.send_button).performClick();
        // A second text sent straight after the first is a message of its own.
        ((EditText) room.findViewById(R.id.input_text)).setText("好嗎");
        room.findViewById(R.id.send_button).performClick();

        // Only messages whose user_id is me's are gathered. Exactly two must be present, holding
        // both texts in either order.
        assertTrue(AppRunner.idleUntil(() -> {
            synchronized (server.state) {
                List<String> sent = new ArrayList<>();
                for (JsonObject message : server.state.talkMessages) {
                    if (me.id.equals(message.get("user_id").getAsString())) {
                        sent.add(message.get("content").getAsString());
                    }
                }
                return sent.size() == 2 && sent.containsAll(List.of("吃拉麵", "好嗎"));
            }
        }, AppRunner.TIMEOUT_MS));
    }

    /** The friend's room, opened from the chat tab once the friend's message arrived by sync. */
    private static Activity openFriendsRoom(String message) throws Exception {
        Activity dashboard = Social.dashboard();
        dashboard.findViewById(R.id.nav_talk).performClick();
        assertTrue(AppRunner.idleUntil(() -> AppRunner.visibleTexts(dashboard.getWindow().getDecorView()).contains("小明"), AppRunner.TIMEOUT_MS));
        RecyclerView rooms = dashboard.findViewById(R.id.recycler_view);
        // The first adapter position is opened, which is the friend's room once its name has
        // shown.
        rooms.findViewHolderForAdapterPosition(0).itemView.performClick();

        Activity room = AppRunner.start(AppRunner.nextStartedActivity(dashboard));
        assertTrue(AppRunner.idleUntil(() -> AppRunner.visibleTexts(room.getWindow().getDecorView()).contains(message), AppRunner.TIMEOUT_MS));
        return room;
    }

    /** The message list's holder of the first message shown with this holder type, once shown. */
    private static <T extends RecyclerView.ViewHolder> T holder(Activity room, Class<T> type) {
        RecyclerView list = room.findViewById(R.id.listView);
        // The matching holder is passed out of the lambda through a one-element array. If nothing
        // matches before the timeout, the assert fails before the cast.
        Object[] found = new Object[1];
        assertTrue(AppRunner.idleUntil(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
                if (type.isInstance(holder)) {
                    found[0] = holder;
                    return true;
                }
            }
            return false;
        }, AppRunner.TIMEOUT_MS));
        return type.cast(found[0]);
    }

    @Test
    public void aPickedVideoIsUploadedAndSentAndTheFriendsAnswerArrivesByPush() throws Exception {
        synchronized (server.state) {
            TransferCalls.say(server.state, friend, me, "有新影片嗎？");
        }
        Activity room = openFriendsRoom("有新影片嗎？");
        File clip = new File(room.getCacheDir(), "clip.mp4");
        // These bytes are later compared byte for byte with what the server stored, so the upload
        // must carry the file unchanged.
        byte[] bytes = {0, 0, 0, 8, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'};
        Files.write(clip.toPath(), bytes);
        // What the gallery hands back for the picked file (request 211).
        ((TalkRoomActivity) room).onActivityResult(211, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));

        String[] url = new String[1];
        // The test waits until the newest server message has type "4" and a metadata field.
        // metadata is itself a JSON string, so it is parsed a second time to read video_url.
        assertTrue(AppRunner.idleUntil(() -> {
            synchronized (server.state) {
                JsonObject last = server.state.talkMessages.get(server.state.talkMessages.size() - 1);
                if (!"4".equals(last.get("type").getAsString()) || !last.has("metadata")) {
                    return false;
                }
                url[0] = new JsonParser().parse(last.get("metadata").getAsString()).getAsJsonObject().get("video_url").getAsString();
                return true;
            }
        }, AppRunner.TIMEOUT_MS));
        synchronized (server.state) {
            // The server's files map is keyed by path, so the server's URL prefix is cut from
            // video_url to look up the uploaded bytes.
            assertArrayEquals(bytes, server.state.files.get(url[0].substring(server.url().length())));
        }
        // Tapping the note's detail button must ask for a screen with that same URL in its
        // play_vedio extra.
        holder(room, TalkMessageAdapter.NoteHolder.class).itemView.findViewById(R.id.detail_button).performClick();
        assertEquals(url[0], AppRunner.nextStartedActivity(room).getStringExtra("play_vedio"));

        JsonObject answer;
        synchronized (server.state) {
            answer = TransferCalls.say(server.state, friend, me, "好好看！");
        }
        // The object returned by say is pushed as it is, so the push carries the same room_id that
        // the notification check compares below.
        Social.push("MESSAGE_CREATED", "小明", "好好看！", answer);
        assertTrue(AppRunner.idleUntil(() -> AppRunner.visibleTexts(room.getWindow().getDecorView()).contains("好好看！"), AppRunner.TIMEOUT_MS));
        // The room's alarm is on: the message is also posted as a notification that opens the room.
        NotificationManager notices = (NotificationManager) room.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(AppRunner.idleUntil(() -> shadowOf(notices).size() == 1, AppRunner.TIMEOUT_MS));
        Notification notice = shadowOf(notices).getAllNotifications().get(0);
        assertEquals("好好看！", notice.extras.getString(Notification.EXTRA_TEXT));
        // The notification's content intent carries the room id as destination_id.
        assertEquals(answer.get("room_id").getAsString(), shadowOf(notice.contentIntent).getSavedIntent().getStringExtra("destination_id"));
    }

    @Test
    public void answersPushedFromTwoRoomsEachOpenTheirOwnRoom() throws Exception {
        ServerState.User other = Social.user(server, "0933333333", "陳大文", "大文", 0);
        synchronized (server.state) {
            TransferCalls.say(server.state, friend, me, "晚餐吃什麼？");
            TransferCalls.say(server.state, other, me, "明天見？");
        }
        Activity dashboard = Social.dashboard();
        dashboard.findViewById(R.id.nav_talk).performClick();
        // Both names must show before the pushes, so both rooms exist in the app when the answers
        // arrive.
        assertTrue(AppRunner.idleUntil(() -> AppRunner.visibleTexts(dashboard.getWindow().getDecorView()).containsAll(Arrays.asList("小明", "大文")), AppRunner.TIMEOUT_MS));

        JsonObject first;
        JsonObject second;
        synchronized (server.state) {
            first = TransferCalls.say(server.state, friend, me, "吃拉麵");
            second = TransferCalls.say(server.state, other, me, "好啊");
        }
        Social.push("MESSAGE_CREATED", "小明", "吃拉麵", first);
        Social.push("MESSAGE_CREATED", "大文", "好啊", second);
        NotificationManager notices = (NotificationManager) dashboard.getSystemService(Context.NOTIFICATION_SERVICE);
        // Two notifications must be present, one per room, rather than one replacing the other.
        // Each is matched to its message by text, and its intent must carry that message's room
        // id.
        assertTrue(AppRunner.idleUntil(() -> shadowOf(notices).size() == 2, AppRunner.TIMEOUT_MS));
        for (Notification notice : shadowOf(notices).getAllNotifications()) {
            JsonObject pushed = "吃拉麵".equals(notice.extras.getString(Notification.EXTRA_TEXT)) ? first : second;
            assertEquals(pushed.get("room_id").getAsString(), shadowOf(notice.contentIntent).getSavedIntent().getStringExtra("destination_id"));
        }
    }

    @Test
    public void aVideoOverTheUploadLimitIsRefusedWithTheCodesMessage() throws Exception {
        synchronized (server.state) {
            TransferCalls.say(server.state, friend, me, "有新影片嗎？");
        }
        Activity room = openFriendsRoom("有新影片嗎？");
        File big = new File(room.getCacheDir(), "big.mp4");
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            // The length is 450 × 1024 × 1024 + 1 = 471,859,201 bytes, one byte past the limit the
            // toast names; setLength sets the size without the test writing that many bytes.
            file.setLength(450L * 1024 * 1024 + 1);
        }
        ((TalkRoomActivity) room).onActivityResult(211, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(big)));

        // The refusal is a toast read at once, and no file reaches the server's files map.
        assertEquals("影片上傳超過450MB容量限制，請選擇其他影片上傳", ShadowToast.getTextOfLatestToast());
        synchronized (server.state) {
            assertTrue(server.state.files.isEmpty());
        }
        // The large file is removed only when both checks pass; a failed assert leaves it in the
        // cache dir.
        big.delete();
    }
}
