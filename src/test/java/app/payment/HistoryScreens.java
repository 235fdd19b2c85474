package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.robolectric.shadows.ShadowDialog;

import server.ServerState;

/**
 * The way a signed-in user reaches the transaction screens (launcher, dashboard, "mine" tab,
 * history), and transactions as the stand-in server keeps them.
 */
final class HistoryScreens {
    private HistoryScreens() {
    }

    /** The dashboard reached from the launcher, on its "mine" tab. */
    static Activity openMine() throws Exception {
        AppRunner.grantPhonePermission();
        Activity welcome = AppRunner.launch();
        Activity dashboard = AppRunner.start(AppRunner.nextStartedActivity(welcome));
        dashboard.findViewById(R.id.nav_mine).performClick();
        AppRunner.idleUntil(() -> dashboard.findViewById(R.id.veggie_card) != null, AppRunner.TIMEOUT_MS);
        return dashboard;
    }

    /** The transaction history, opened from the dashboard's "mine" tab. */
    static Activity openHistory() throws Exception {
        Activity dashboard = openMine();
        dashboard.findViewById(R.id.veggie_card).performClick();
        return next(dashboard, TransactionHistoryActivity.class);
    }

    /**
     * The row of the history's transaction list that shows a text, once it shows (the list keeps
     * what earlier syncs stored, so rows are found by what they show).
     */
    static View transactionRow(Activity history, String text) {
        RecyclerView list = history.findViewById(R.id.list_transactions);
        View[] row = new View[1];
        assertTrue(AppRunner.idleUntil(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (AppRunner.visibleTexts(list.getChildAt(i)).contains(text)) {
                    row[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        }, AppRunner.TIMEOUT_MS));
        return row[0];
    }

    /** Starts the screen that an activity started next, after checking which one it is. */
    static Activity next(Activity from, Class<? extends Activity> expected) throws Exception {
        Intent next = AppRunner.nextStartedActivity(from);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return AppRunner.start(next);
    }

    /** Clicks a bottom bar's button. */
    static void press(BottomButtonBar bar) {
        bar.findViewById(R.id.button).performClick();
    }

    /** Picks an item of the bottom sheet shown last, as a tap on it does. */
    static void pickFromSheet(int position) {
        android.widget.AbsListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.widget.AbsListView.class);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Confirms the dialog shown last. */
    static void confirmDialog() {
        ((BaseDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
    }

    /** The message of the dialog shown last. */
    static String dialogMessage() {
        AppRunner.idleUntil(() -> ShadowDialog.getLatestDialog() != null, AppRunner.TIMEOUT_MS);
        View message = ShadowDialog.getLatestDialog().findViewById(R.id.text_message);
        return message == null ? "" : ((TextView) message).getText().toString();
    }

    /**
     * A completed payment of money from payer to receiver, made this month (trans_mode 1, type 1
     * between people, 2 to a shop), paid with points and the rest from the balance.
     */
    static JsonObject payment(String id, ServerState.User payer, ServerState.User receiver, String receiverName, long money, long points) {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        JsonObject txn = new JsonObject();
        txn.addProperty("id", id);
        txn.addProperty("trans_mode", "1");
        txn.addProperty("type", receiver.phone.isEmpty() ? "2" : "1");
        txn.addProperty("purpose", "1");
        txn.addProperty("status", "8");
        txn.addProperty("source", "");
        txn.addProperty("payer_user_id", payer.id);
        txn.addProperty("payer_account", payer.phone);
        txn.addProperty("payer_real_name", payer.realName);
        txn.addProperty("receiver_user_id", receiver.id);
        txn.addProperty("receiver_account", receiver.phone.isEmpty() ? receiver.id : receiver.phone);
        txn.addProperty("receiver_real_name", receiverName);
        txn.addProperty("receiver_nickname", receiverName);
        txn.addProperty("money", String.valueOf(money));
        txn.addProperty("payment_money", String.valueOf(money));
        txn.addProperty("payment_fee", "0");
        txn.addProperty("payment_method", points > 0 ? "9" : "1");
        txn.addProperty("payment_pipoint_subtotal", String.valueOf(points));
        txn.addProperty("payment_balance_subtotal", String.valueOf(money - points));
        txn.addProperty("payment_balance_fee", "0");
        txn.addProperty("message", "");
        txn.addProperty("note", "");
        txn.addProperty("paid_at", now);
        txn.addProperty("accepted_at", now);
        txn.addProperty("expire_at", now);
        txn.addProperty("created_at", now);
        txn.addProperty("updated_at", now);
        return txn;
    }

    /** Another account on the server. */
    static ServerState.User otherUser(ServerState state, String phone, String realName) {
        ServerState.User other = new ServerState.User();
        other.id = state.newId();
        other.phone = phone;
        other.realName = realName;
        other.status = "1";
        state.users.put(other.id, other);
        return other;
    }
}
