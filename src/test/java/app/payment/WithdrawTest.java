/*
 * Tests withdrawals from a balance of 1500 to a bank account bound in setUp. The first test fills
 * the server with 51 withdrawal records and runs the update job until the local store holds them
 * all. The second test takes 1000 through the withdraw screen, checks the balance and record on
 * the server, and then finds the same withdrawal through the history's tab.
 */
package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonObject;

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
import tw.com.quavazo.android.pi.R;

/**
 * Withdrawing part of the balance to a bound bank account: the balance drops on the server and the
 * withdrawal's detail shows what was taken, as does the history's withdrawal tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobSchedulerStandIn.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WithdrawTest {
    private PiServer server;
    private ServerState.User user;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
        // The signed-in user is kept so that tests can change and check its balance, bank accounts
        // and withdrawals directly.
        user = AppRunner.signIn(server, CardScreens.PHONE, "abc12345", 1500);
        // The account is bound before any screen opens, so the bank list's first row is this
        // account.
        user.bankAccounts.add(CardScreens.boundAccount());
    }

    @After
    public void tearDown() {
        CardScreens.stop(server);
    }

    @Test
    public void aFullPageOfWithdrawalsWithinTwoSecondsIsFollowedByTheRest() throws Exception {
        // 25 records updated in one second, 25 in the next and one after: a full page, then one.
        synchronized (server.state) {
            // Each record is identical except for its id and time; the id "W" plus the index makes
            // each one distinct.
            for (int i = 0; i < 51; i++) {
                JsonObject record = new JsonObject();
                record.addProperty("id", "W" + i);
                record.addProperty("balance_bank_id", "700");
                record.addProperty("money", "100");
                record.addProperty("fee", "15");
                record.addProperty("status", "3");
                // The last digit is the second: i = 24 gives :00, i = 25 gives :01 and i = 50
                // gives :02.
                String at = "2026-01-05 10:00:0" + (i < 25 ? 0 : i < 50 ? 1 : 2);
                record.addProperty("created_at", at);
                record.addProperty("updated_at", at);
                user.withdrawals.add(record);
            }
        }
        // The update runs as enqueued background work, so the store is reloaded on each poll until
        // all 51 rows arrive or the timeout fails the test.
        BalanceHelper.enqueueWithdrawUpdate(RuntimeEnvironment.getApplication());
        assertTrue(AppRunner.idleUntil(() -> {
            BalanceWithdrawStore.load();
            return BalanceWithdrawStore.getRows().size() == 51;
        }, AppRunner.TIMEOUT_MS));
    }

    @Test
    public void withdrawToTheBoundAccountTakesItAndItsFeeFromTheBalance() throws Exception {
        Activity dashboard = CardScreens.mineTab(server);
        // The balance's bank list, which no screen of the code opens, started as the system would.
        Activity banks = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), WithdrawBankListActivity.class));
        CardScreens.tapRow((RecyclerView) banks.findViewById(R.id.recyclerView), 0);
        Activity withdraw = CardScreens.next(banks);
        TextView limit = withdraw.findViewById(R.id.limit_text);
        // The fee of 7 is set aside first: 1500 − 7 = 1493 may be withdrawn.
        assertEquals("餘額扣 $7 為可提領金額 $1,493", limit.getText().toString());

        // 2,000 is over what may be taken: the last key is refused.
        CardScreens.type(withdraw.findViewById(R.id.number_keyboard), "2000");
        // After "200" the next 0 would make 2000, which is over 1493, so that key leaves the
        // amount at 200.
        assertEquals(200, ((WithdrawActivity) withdraw).amountInput.money);
        ((WithdrawActivity) withdraw).amountInput.setMoney(0);
        CardScreens.type(withdraw.findViewById(R.id.number_keyboard), "1000");
        // The submit control is a wrapper view, and the click goes to the inner view with the id
        // button.
        withdraw.findViewById(R.id.submit_button).findViewById(R.id.button).performClick();
        CardScreens.confirmDialog();

        Activity detail = CardScreens.next(withdraw);
        assertEquals("$ 1,000", ((TextView) detail.findViewById(R.id.WithdrawDetail_moneyText)).getText().toString());
        assertTrue(AppRunner.visibleTexts(detail.findViewById(android.R.id.content)).contains("提領處理中"));
        // Both the amount and the fee are taken: 1500 − 1000 − 7 = 493.
        assertEquals(493, user.balance);
        // The new withdrawal is the user's first record, since the user had none before.
        assertEquals("1000", user.withdrawals.get(0).get("money").getAsString());

        // The withdrawal in the history's "提領" tab, and its detail from there.
        dashboard.findViewById(R.id.veggie_card).performClick();
        Activity history = CardScreens.next(dashboard);
        ViewPager pages = history.findViewById(R.id.pager);
        // Page 2 of the history pager is the withdrawal tab, and its list is found through that
        // fragment's view.
        RecyclerView records = ((FragmentPagerAdapter) pages.getAdapter()).getItem(2).getView().findViewById(R.id.recyclerView);
        assertTrue(AppRunner.idleUntil(() -> CardScreens.rows(records).contains("$ 1,000"), AppRunner.TIMEOUT_MS));
        CardScreens.tapRow(records, 1);
        Activity again = CardScreens.next(history);
        // The detail opened from the history shows the id the server gave the record.
        assertEquals(user.withdrawals.get(0).get("id").getAsString(),
                ((TextView) again.findViewById(R.id.WithdrawDetail_idText)).getText().toString());
    }
}
