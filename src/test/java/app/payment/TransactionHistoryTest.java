package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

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
import tw.com.quavazo.android.pi.rows.TransactionRow;

/**
 * Transaction history from the dashboard: the list synced from the server, grouped by month,
 * a transaction's detail, and refunding a payment the user received.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobSchedulerStandIn.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TransactionHistoryTest {
    private PiServer server;
    private ServerState.User user;
    private ServerState.User friend;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
        user = AppRunner.signIn(server, "0912345678", "abc12345", 1500);
        synchronized (server.state) {
            user.paymentCode = "1234";
            friend = HistoryScreens.otherUser(server.state, "0987654321", "王小明");
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theHistoryListsTheServersTransactionsByMonthAndShowsOnesDetail() throws Exception {
        ServerState.User shop = new ServerState.User();
        shop.id = "S1";
        shop.phone = "";
        synchronized (server.state) {
            user.transactions.add(HistoryScreens.payment("P1", user, shop, "好吃麵店", 300, 20));
        }
        Activity history = HistoryScreens.openHistory();
        View row = HistoryScreens.transactionRow(history, "好吃麵店");
        assertTrue(AppRunner.visibleTexts(row).contains("$300"));
        RecyclerView list = history.findViewById(R.id.list_transactions);
        assertEquals(List.of("本月"), AppRunner.visibleTexts(list.getChildAt(0)).subList(0, 1));

        row.performClick();
        Activity detail = HistoryScreens.next(history, TransactionDetailActivity3.class);
        assertEquals("好吃麵店", text(detail, R.id.traderAccountNameText));
        assertEquals("$20", text(detail, R.id.pointAmountText));
        assertEquals("$280", text(detail, R.id.balanceAmountText));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.paymentMethodRow).getVisibility());
    }

    @Test
    public void refundingAReceivedPaymentReturnsTheMoneyAndShowsInItsDetail() throws Exception {
        synchronized (server.state) {
            friend.balance = 0;
            com.google.gson.JsonObject txn = HistoryScreens.payment("T1", friend, user, "", 300, 0);
            user.transactions.add(txn);
            friend.transactions.add(txn);
        }
        Activity history = HistoryScreens.openHistory();
        HistoryScreens.transactionRow(history, "王小明").performClick();
        Activity detail = HistoryScreens.next(history, TransactionDetailActivity3.class);
        detail.findViewById(R.id.refundButton).performClick();

        RefundActivity refund = (RefundActivity) HistoryScreens.next(detail, RefundActivity.class);
        ((CommentInputView) refund.findViewById(R.id.refundForm)).messageInput.setText("商品缺貨");
        HistoryScreens.press(refund.findViewById(R.id.buttonRefund));
        RefundActivity2 code = (RefundActivity2) HistoryScreens.next(refund, RefundActivity2.class);

        // A wrong payment code: the server refuses it and the screen asks again.
        code.paymentCodeInput.editText.setText("0000");
        HistoryScreens.press(code.refundButton);
        HistoryScreens.confirmDialog();
        assertTrue(AppRunner.idleUntil(() -> "支付密碼錯誤，請重新操作".equals(HistoryScreens.dialogMessage()), AppRunner.TIMEOUT_MS));

        code.paymentCodeInput.editText.setText("1234");
        assertTrue(code.refundButton.isEnabled());
        HistoryScreens.press(code.refundButton);
        HistoryScreens.confirmDialog();
        Activity done = HistoryScreens.next(code, RefundDetailActivity.class);
        assertEquals("$300", text(done, R.id.amount_text));
        synchronized (server.state) {
            assertEquals(1200, user.balance);
            assertEquals(300, friend.balance);
        }
        TransactionRow row = TransactionDao.findById("T1");
        assertTrue(row.isRefunded());
        assertEquals("商品缺貨", row.getRefundMessage());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
