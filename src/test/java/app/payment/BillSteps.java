package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.shadows.ShadowDialog;

import com.google.gson.JsonObject;
import com.j256.ormlite.table.TableUtils;
import com.google.gson.JsonParser;

import org.json.JSONObject;

import server.PiServer;
import server.ServerState;
import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.BalanceBankRow;
import tw.com.quavazo.android.pi.rows.BalanceRow;
import tw.com.quavazo.android.pi.rows.CreditCardRow;

/**
 * The steps the bill tests share: a signed-in user on the dashboard (with the balance the server
 * holds synced into the app), a service opened from its icon, and a payment made on the payment
 * screen with the balance and the payment code.
 */
final class BillSteps {
    static final String PAYMENT_CODE = "1234";
    static final long CARD_LIMIT = 100000;

    private BillSteps() {
    }

    /**
     * Signs in a user with a balance and a payment code, starts the app up to its dashboard and
     * looks at the balance on the "mine" tab (which brings it into the app) before going home.
     */
    static Activity dashboard(PiServer server, long balance) throws Exception {
        // The last tap's time, which AppUtil keeps across tests while the clock starts anew.
        Field lastClick = AppUtil.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.set(null, 0L);
        // Cards and bank accounts that an earlier test bound stay in the app's database, which
        // outlives the test; a new install has none.
        TableUtils.clearTable(PiDatabaseHelper.getInstance().getConnectionSource(), CreditCardRow.class);
        TableUtils.clearTable(PiDatabaseHelper.getInstance().getConnectionSource(), BalanceBankRow.class);
        ServerState.User user = AppRunner.signIn(server, "0912345678", "abc12345", balance);
        user.paymentCode = PAYMENT_CODE;
        AppRunner.grantPhonePermission();
        Activity welcome = AppRunner.launch();
        Activity dashboard = AppRunner.start(AppRunner.nextStartedActivity(welcome));
        dashboard.findViewById(R.id.nav_mine).performClick();
        assertTrue(AppRunner.idleUntil(() -> BalanceRow.getInstance().getDepositedAmount() == balance, AppRunner.TIMEOUT_MS));
        dashboard.findViewById(R.id.nav_home).performClick();
        AppRunner.idleUntil(() -> dashboard.findViewById(R.id.rv_main_content) != null, AppRunner.TIMEOUT_MS);
        return dashboard;
    }

    /** A credit card of a bank, as the card screens leave it bound: on the server and in the app. */
    static void bindCard(PiServer server, String bankCode) throws Exception {
        String card = "{\"id\":\"C1\",\"card_type\":\"1\",\"last_4_code\":\"1234\",\"bank_code\":\"" + bankCode + "\","
                + "\"valid_year\":\"2030\",\"valid_month\":\"12\",\"is_cobranded\":\"0\",\"card_face\":\"\",\"status\":\"1\","
                + "\"is_default\":\"1\",\"created_at\":\"2026-01-01 00:00:00\",\"updated_at\":\"2026-01-01 00:00:00\"}";
        synchronized (server.state) {
            JsonObject row = new JsonParser().parse(card).getAsJsonObject();
            row.addProperty("limit", CARD_LIMIT);
            server.state.users.values().iterator().next().cards.add(row);
        }
        CreditCardRepository.save(new CreditCardRow(new JSONObject(card)));
    }

    /** Taps the dashboard's service icon with this label and starts the screen it opens. */
    static Activity openService(Activity dashboard, String label) throws Exception {
        RecyclerView list = dashboard.findViewById(R.id.rv_main_content);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppRunner.idleUntil(() -> find(dashboard.getWindow().getDecorView(), label) != null, AppRunner.TIMEOUT_MS);
        View labelView = find(dashboard.getWindow().getDecorView(), label);
        ViewParent cell = labelView.getParent();
        while (!((View) cell).hasOnClickListeners()) {
            cell = cell.getParent();
        }
        ((View) cell).performClick();
        return AppRunner.start(AppRunner.nextStartedActivity(dashboard));
    }

    /** The screen an activity opens next, started. */
    static Activity next(Activity from) throws Exception {
        Intent next = AppRunner.nextStartedActivity(from);
        return AppRunner.start(next);
    }

    /**
     * A screen has closed: the system hands its result to the screen that asked for it with this
     * intent, if that one is still open to take it.
     */
    static void returnResult(Activity caller, Intent asked, Activity finished) {
        assertTrue(finished.isFinishing());
        if (!caller.isFinishing()) {
            shadowOf(caller).receiveResult(asked, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * On the payment screen: pay, type the payment code and confirm; the screen that follows
     * (the result), started.
     */
    static Activity pay(Activity payment, String code) throws Exception {
        enterCode(payment, code);
        return next(payment);
    }

    /** On the payment screen: pay, type the payment code and confirm. */
    static void enterCode(Activity payment, String code) {
        tap(payment, R.id.pay_button);
        AppRunner.idleUntil(() -> codeDialog(payment) != null, AppRunner.TIMEOUT_MS);
        codeDialog(payment).codeInput.editText.setText(code);
        AppRunner.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof PayConfirmDialog, AppRunner.TIMEOUT_MS);
        ((PayConfirmDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
    }

    private static PaymentCodeInputDialog codeDialog(Activity payment) {
        return (PaymentCodeInputDialog) ((FragmentActivity) payment).getSupportFragmentManager().findFragmentByTag("PaymentCodeDialog");
    }

    /** The text of the dialog that shows last (a ConfirmDialog or MessageDialog). */
    static String dialogText() {
        return String.join("\n", AppRunner.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
    }

    static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Taps a view a moment after the last tap, as a person does (the code ignores quicker taps). */
    static void tap(Activity activity, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View view = activity.findViewById(id);
        // A BottomButtonBar takes its clicks on the button inside it.
        while (view instanceof ViewGroup && !view.hasOnClickListeners()) {
            view = ((ViewGroup) view).getChildAt(0);
        }
        view.performClick();
    }

    static void assertShows(Activity activity, String text) {
        assertEquals(text, find(activity.getWindow().getDecorView(), text) == null ? null : text);
    }
}
