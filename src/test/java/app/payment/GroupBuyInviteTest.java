/*
 * Signs in, saves two chat rooms on the device, opens the group-buy invitation picker with a
 * store's id and name, picks one room and sends. The test then checks the picker's result code,
 * that the unpicked room has no message, and that the picked room holds the invitation text built
 * from the store name, with the store id in its metadata.
 */
package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import server.PiServer;
import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.TalkMessageRow;
import tw.com.quavazo.android.pi.rows.TalkRoomRow;

/**
 * A group-buy invitation for a store posted into the chat rooms the user picks. No screen of the
 * app starts the picker (its caller is not in the code), so the test starts it with the store, as
 * that caller would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobSchedulerStandIn.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class GroupBuyInviteTest {
    /**
     * A new server for each test, started in setUp and stopped in tearDown, so what one test
     * stores on it is gone before the next.
     */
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
    public void theInvitationIsPostedIntoTheChosenRoomOnly() throws Exception {
        HomeRunner.signIn(server, 0);
        // Two rooms, so the test can show the one not picked ("登山社", r1) gets nothing; they go
        // into the local RoomStore, which the picker's list shows.
        for (String[] room : new String[][]{{"r1", "登山社"}, {"r2", "同事"}}) {
            TalkRoomRow row = new TalkRoomRow();
            row.setId(room[0]);
            row.setTitle(room[1]);
            row.setCreatedAt(new Date());
            row.setUpdatedAt(new Date());
            RoomStore.saveTalkRoom(row);
        }
        // store_name is what the invitation text below quotes, and group_buy_store_id is what ends
        // up as store_id in the message metadata.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupBuyInviteActivity.class)
                .putExtra("group_buy_store_id", "s9").putExtra("store_name", "好味小館");
        GroupBuyInviteActivity picker = Robolectric.buildActivity(GroupBuyInviteActivity.class, intent).setup().get();
        RecyclerView rooms = picker.findViewById(R.id.talk_room_list_view);
        // Rows may appear after setup returns, so this polls until the row labelled "同事" exists or
        // the timeout runs out.
        AppRunner.idleUntil(() -> DashboardTest.labelled(rooms, "同事") != null, AppRunner.TIMEOUT_MS);

        // The label is a view inside the row; rowOf climbs to the list's direct child, whose click
        // marks the room, and R.id.img then sends to the marked rooms.
        HomeRunner.rowOf(DashboardTest.labelled(rooms, "同事")).performClick();
        picker.findViewById(R.id.img).performClick();

        // The picker finishes with result code 1100 after posting; r1 having no message proves
        // only the picked room got one.
        assertEquals(1100, shadowOf(picker).getResultCode());
        assertEquals(0, TalkMessageRepo.findByRoomId("r1").size());
        TalkMessageRow message = TalkMessageRepo.findByRoomId("r2").get(0);
        assertEquals("\"好味小館\" 這家店太棒了，邀您一起團購", message.getContent());
        assertTrue(message.getMetaData().contains("\"store_id\":\"s9\""));
    }
}
