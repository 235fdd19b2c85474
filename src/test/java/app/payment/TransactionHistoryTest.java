package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import server.PiServer;
import server.ServerState;

/**
 * Transaction history from the dashboard: the list synced from the server, grouped by month,
 * and a transaction's detail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobSchedulerStandIn.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TransactionHistoryTest {
    private PiServer server;
    private ServerState.User user;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
        user = AppRunner.signIn(server, "0912345678", "abc12345", 1500);
        synchronized (server.state) {
            user.transactions.add(shopPayment("P1", 300, 20));
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theHistoryListsTheServersTransactionsAndOpensOnesDetail() throws Exception {
        Activity history = HistoryScreens.openHistory();
        RecyclerView list = history.findViewById(R.id.list_transactions);
        assertTrue(AppRunner.idleUntil(() -> list.getChildCount() == 2, AppRunner.TIMEOUT_MS));
        List<String> texts = AppRunner.visibleTexts(list);
        assertTrue(texts.toString(), texts.contains("本月"));
        assertTrue(texts.toString(), texts.contains("好吃麵店"));

        list.getChildAt(1).performClick();
        Intent next = AppRunner.nextStartedActivity(history);
        assertEquals(TransactionDetailActivity3.class.getName(), next.getComponent().getClassName());
        Activity detail = AppRunner.start(next);
        List<String> shown = AppRunner.visibleTexts(detail.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("好吃麵店"));
    }

    /** A payment of money to a shop, points of it in Pi points and the rest from the balance, as PaymentCalls records one. */
    private JsonObject shopPayment(String id, long money, long points) {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        JsonObject txn = new JsonObject();
        txn.addProperty("id", id);
        txn.addProperty("trans_mode", "1");
        txn.addProperty("type", "2");
        txn.addProperty("purpose", "0");
        txn.addProperty("status", "1");
        txn.addProperty("source", "");
        txn.addProperty("payer_user_id", user.id);
        txn.addProperty("payer_account", user.phone);
        txn.addProperty("receiver_user_id", "S1");
        txn.addProperty("receiver_account", "S1");
        txn.addProperty("receiver_real_name", "好吃麵店");
        txn.addProperty("receiver_nickname", "好吃麵店");
        txn.addProperty("money", String.valueOf(money));
        txn.addProperty("payment_money", String.valueOf(money));
        txn.addProperty("payment_fee", "0");
        txn.addProperty("payment_method", "9");
        txn.addProperty("payment_pipoint_subtotal", String.valueOf(points));
        txn.addProperty("payment_balance_subtotal", String.valueOf(money - points));
        txn.addProperty("payment_balance_fee", "0");
        txn.addProperty("message", "");
        txn.addProperty("note", "");
        txn.addProperty("paid_at", now);
        txn.addProperty("expire_at", now);
        txn.addProperty("created_at", now);
        txn.addProperty("updated_at", now);
        return txn;
    }
}
