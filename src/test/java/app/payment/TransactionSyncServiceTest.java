/*
 * Runs TransactionSyncService against a local PiServer whose state holds one user, and points the
 * app's ProfileRow at that user's id. Each test puts transactions into the user's server list and
 * takes the queued work from WorkQueue. It runs that work by hand, then polls with await until the
 * database, the preferences or the notification manager show the result. The server's threads
 * share that state, so every change to it here holds its lock. The queue and ProfileRow are reset
 * around each test so no queued work or signed-in id carries over.
 */
package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import server.PiServer;
import server.ServerState;
import tw.com.quavazo.android.pi.rows.ProfileRow;
import tw.com.quavazo.android.pi.rows.TransactionRow;

/**
 * TransactionSyncService, enqueued as the app enqueues it, fetches the signed-in user's new
 * transactions from the server into the database and moves its sync time on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobSchedulerStandIn.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TransactionSyncServiceTest {
    private PiServer server;
    private ServerState.User user;

    @Before
    public void setUp() throws Exception {
        // Cleared before the server starts, so work queued by an earlier test cannot be taken by
        // this one.
        WorkQueue.clear();
        server = new PiServer().start();
        synchronized (server.state) {
            // The server takes this device's id as its device key, and the user's id comes from
            // the server's own counter.
            server.state.deviceKey = DeviceUtil.getDeviceId();
            user = new ServerState.User();
            user.id = server.state.newId();
            user.phone = "0912345678";
            server.state.users.put(user.id, user);
        }
        ProfileRow.clear();
        // The app's profile takes the server user's id, which is also the receiver_user_id of
        // every transfer built below.
        ProfileRow.getInstance().setId(user.id);
    }

    @After
    public void tearDown() {
        server.stop();
        ProfileRow.clear();
    }

    /** A transfer of 150 from another user, as the server lists it. */
    private JsonObject transfer(String id, String updatedAt) {
        // created_at and updated_at both take the given value; the first test expects that value,
        // not any clock time, to become the stored sync time.
        JsonObject txn = new JsonObject();
        txn.addProperty("id", id);
        txn.addProperty("payer_user_id", "2001");
        txn.addProperty("payer_account", "0987654321");
        txn.addProperty("receiver_user_id", user.id);
        txn.addProperty("receiver_account", user.phone);
        txn.addProperty("type", "1");
        txn.addProperty("purpose", "1");
        txn.addProperty("status", "2");
        txn.addProperty("trans_mode", "1");
        txn.addProperty("money", "150");
        txn.addProperty("message", "午餐");
        txn.addProperty("source", "1");
        txn.addProperty("expire_at", "2030-01-01 00:00:00");
        txn.addProperty("created_at", updatedAt);
        txn.addProperty("updated_at", updatedAt);
        return txn;
    }

    @Test
    public void anEnqueuedSyncStoresTheNewTransactionsAndMovesTheSyncTimeOn() throws Exception {
        synchronized (server.state) {
            user.transactions.add(transfer("T1", "2024-05-01 12:00:00"));
        }

        TransactionSyncService.enqueueSync(RuntimeEnvironment.getApplication());
        // take only removes the intent the app queued, and nothing runs until run is called with
        // it; a null here means enqueueSync queued nothing.
        Intent work = WorkQueue.take(TransactionSyncService.class);
        assertNotNull(work);
        WorkQueue.run(TransactionSyncService.class, work);

        // The service finishes on other threads, so the row is polled for rather than read at
        // once.
        await(() -> TransactionDao.findById("T1") != null);
        TransactionRow row = TransactionDao.findById("T1");
        // The server sends money as the string "150" and the stored row keeps it as the number
        // 150.
        assertEquals(150, row.getMoney());
        assertEquals("0987654321", row.getPayerAccount());
        // The preference under "A2" must end up equal to T1's updated_at string.
        await(() -> "2024-05-01 12:00:00".equals(AppUtil.getInstance().new EncryptedPrefs().getString("A2", "")));
    }

    @Test
    public void aPushOfANewTransactionIsPostedAsANotification() throws Exception {
        synchronized (server.state) {
            user.transactions.add(transfer("T1", "2024-05-01 12:00:00"));
        }
        AppRunner.grantPhonePermission();
        // The push is expected to queue a TransactionSyncService job, which is taken and run here
        // before the notice work shows up.
        Social.push("TXN_CREATED", "收到轉帳", "收到 $150", transfer("T1", "2024-05-01 12:00:00"));
        WorkQueue.run(TransactionSyncService.class, WorkQueue.take(TransactionSyncService.class));

        // The lambda below may only capture effectively final locals, so this one-element array is
        // how it hands out the intent it takes.
        Intent[] notice = new Intent[1];
        await(() -> (notice[0] = WorkQueue.take(PushIntentService.class)) != null);
        WorkQueue.run(PushIntentService.class, notice[0]);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification must carry the push's body text as its text.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("收到 $150", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    /** Lets the main looper deliver the server's answer while the app's worker threads finish. */
    static void await(Callable<Boolean> done) throws Exception {
        // Polls every 20 ms for up to 15000 ms, idling the main looper each round so callbacks
        // posted to it run; a condition that is already true returns before any idling or sleep.
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
