/*
 * Checks both sides of a pending money request under Robolectric, against a local PiServer: the
 * payer pays it with the payment code or rejects it, and the requester cancels it. setUp starts
 * the server, signs in "me" with a balance of 1500 and a bound card, and adds a friend with 200.
 * Each test then writes one request record on both users with request(), opens its detail screen
 * through detail(), acts on that screen and checks the server's records while holding the
 * server.state lock. payment() leads from the detail screen to the payment screen with the balance
 * row chosen. tearDown stops the server, and setUp starts a new one for every test.
 */
package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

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
import tw.com.quavazo.android.pi.rows.BalanceRow;

/**
 * The other side of a request of money: the payer pays it (with the payment code) or rejects it
 * on its detail screen, reached from the transaction history; the requester cancels it there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobSchedulerStandIn.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MoneyRequestTest {
    private PiServer server;
    private ServerState.User me;
    private ServerState.User friend;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
        me = AppRunner.signIn(server, "0912345678", "abc12345", 1500);
        // The code typed into the payment screen is checked against this value, so
        // BillSteps.PAYMENT_CODE passes and "9999" in the wrong-code test is expected to fail.
        me.paymentCode = BillSteps.PAYMENT_CODE;
        BillSteps.bindCard(server, "012");
        friend = Social.user(server, "0987654321", "王小明", "小明", 200);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void thePayerPaysARequestAndTheMoneyMoves() throws Exception {
        // friend is the receiver and me the payer, so 300 moves from me to friend: me goes from
        // 1500 to 1200 and friend from 200 to 500.
        JsonObject request = request(friend, me, 300);
        Activity done = BillSteps.pay(payment(detail()), BillSteps.PAYMENT_CODE);

        assertEquals(PaymentSuccessActivity.class, done.getClass());
        // The server's user records are read under the same lock that request() takes when it
        // writes them.
        synchronized (server.state) {
            assertEquals(1200, me.balance);
            assertEquals(500, friend.balance);
            // request is the receiver's record and me.transactions.get(0) is the payer's deep
            // copy, so both records are expected to reach status "4" after payment.
            assertEquals("4", request.get("status").getAsString());
            assertEquals("4", me.transactions.get(0).get("status").getAsString());
        }
    }

    @Test
    public void aWrongPaymentCodeIsAskedAgainAndNothingMoves() throws Exception {
        request(friend, me, 300);
        BillSteps.enterCode(payment(detail()), "9999");

        // idleUntil runs the app until the error dialog text shows or the timeout passes, and its
        // result is what gets asserted.
        assertTrue(AppRunner.idleUntil(() -> Social.dialogText().contains("支付密碼錯誤，請重新操作"), AppRunner.TIMEOUT_MS));
        synchronized (server.state) {
            assertEquals(1500, me.balance);
            // The payer's copy keeps the status "1" that request() gave it, because the failed
            // payment changed nothing.
            assertEquals("1", me.transactions.get(0).get("status").getAsString());
        }
    }

    @Test
    public void thePayerRejectsARequest() throws Exception {
        JsonObject request = request(friend, me, 300);
        Activity detail = detail();
        HistoryScreens.press(detail.findViewById(R.id.rejectButton));
        // Rejecting asks for confirmation first, and confirmDialog accepts that dialog.
        assertTrue(Social.dialogText().contains("確定拒絕 "));
        HistoryScreens.confirmDialog();

        // After the rejection the app opens a fresh detail screen, and in that screen the row
        // about whom to receive from is hidden.
        Activity again = HistoryScreens.next(detail, TransactionDetailActivity3.class);
        assertEquals(View.GONE, again.findViewById(R.id.receiveFromRow).getVisibility());
        synchronized (server.state) {
            assertEquals("11", request.get("status").getAsString());
            assertEquals(1500, me.balance);
            assertEquals(200, friend.balance);
        }
    }

    @Test
    public void theRequesterCancelsARequest() throws Exception {
        // Here me is the receiver, so the detail screen offers the requester's cancel button
        // instead of pay and reject.
        JsonObject request = request(me, friend, 300);
        Activity detail = detail();
        HistoryScreens.press(detail.findViewById(R.id.receiveToCancelButton));
        HistoryScreens.confirmDialog();

        HistoryScreens.next(detail, TransactionDetailActivity3.class);
        synchronized (server.state) {
            assertEquals("10", request.get("status").getAsString());
            assertEquals(1500, me.balance);
            assertEquals(200, friend.balance);
        }
    }

    /**
     * The app started with the request on the server: its detail screen, from the history on the
     * "mine" tab (which also brings the balance into the app).
     */
    private Activity detail() throws Exception {
        Activity history = HistoryScreens.openHistory();
        // Waits for the balance from setUp to reach the app. The result is not asserted, so on a
        // timeout the test simply goes on.
        AppRunner.idleUntil(() -> BalanceRow.getInstance().getDepositedAmount() == 1500, AppRunner.TIMEOUT_MS);
        // The request's amount of 300 shows as "$300" in its history row.
        HistoryScreens.transactionRow(history, "$300").performClick();
        return HistoryScreens.next(history, TransactionDetailActivity3.class);
    }

    /** On the detail screen: pay; the payment screen, with the balance chosen. */
    private static Activity payment(Activity detail) throws Exception {
        HistoryScreens.press(detail.findViewById(R.id.payButton));
        Activity payment = BillSteps.next(detail);
        View row = BillSteps.find(payment.findViewById(R.id.recycler_view), "可用餘額");
        // The balance label may sit inside its clickable row, so the loop climbs the parent views
        // until it finds one that has a click listener.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        return payment;
    }

    /**
     * A request of money from payer by receiver, open for a day, as the requester's app leaves it
     * on the server (TransferCalls, trans_mode "request"); the receiver's copy.
     */
    private JsonObject request(ServerState.User receiver, ServerState.User payer, long money) {
        // Timestamps are written to the second, as in the server's other records.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        JsonObject txn = new JsonObject();
        txn.addProperty("id", "Q1");
        txn.addProperty("trans_mode", "2");
        txn.addProperty("type", "1");
        txn.addProperty("purpose", "1");
        txn.addProperty("status", "1");
        txn.addProperty("source", "");
        // One pass fills the payer_ fields and the other fills the receiver_ fields, each from the
        // matching user.
        for (String side : new String[]{"payer", "receiver"}) {
            ServerState.User user = side.equals("payer") ? payer : receiver;
            txn.addProperty(side + "_user_id", user.id);
            txn.addProperty(side + "_account", user.phone);
            txn.addProperty(side + "_real_name", user.realName);
            txn.addProperty(side + "_nickname", user.nickname);
        }
        txn.addProperty("money", String.valueOf(money));
        txn.addProperty("payment_money", String.valueOf(money));
        txn.addProperty("payment_fee", "0");
        txn.addProperty("payment_method", "");
        txn.addProperty("message", "聚餐分攤");
        txn.addProperty("note", "");
        // 86400000 ms is 24 hours, so the request expires one day after now.
        txn.addProperty("expire_at", format.format(new Date(System.currentTimeMillis() + 86400000L)));
        txn.addProperty("created_at", format.format(new Date()));
        txn.addProperty("updated_at", format.format(new Date()));
        synchronized (server.state) {
            receiver.transactions.add(txn);
            // The payer gets a deep copy, so the server can change the two records separately, and
            // the tests check each one on its own.
            payer.transactions.add(txn.deepCopy());
        }
        return txn;
    }
}
