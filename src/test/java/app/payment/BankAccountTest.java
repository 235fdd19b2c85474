/*
 * Drives the bank-account screens through Robolectric against a PiServer started for each test,
 * and checks both what the screens show and what the server's user record holds. Each test begins
 * with one account already bound (id 700, bank 812, ending 7890, default). The server's
 * bankAccounts list therefore holds that account at index 0, and an account the test binds lands
 * at index 1. The second test uses that bound account as the source of a card-bill payment and
 * reads the server's lists under server.state's lock.
 */
package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import server.PiServer;
import server.ServerState;
import tw.com.quavazo.android.pi.R;

/**
 * Binding a bank account from the "我的" tab (bank picked from the list, account number), making
 * it the default, and deleting the account bound before, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobSchedulerStandIn.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class BankAccountTest {
    /**
     * Started fresh in setUp and stopped in tearDown, so no test sees another's server state.
     */
    private PiServer server;
    /**
     * The signed-in user's server record; the tests read its lists to see what the app sent.
     */
    private ServerState.User user;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
        user = AppRunner.signIn(server, CardScreens.PHONE, "abc12345", 1500);
        // Added before the app is launched, so the screens list the earlier account from their
        // first load.
        user.bankAccounts.add(CardScreens.boundAccount());
    }

    @After
    public void tearDown() {
        // Held work is dropped and requests under way get time to finish before the server goes,
        // so they do not run into the next test.
        CardScreens.stop(server);
    }

    @Test
    public void bindAnAccountMakeItTheDefaultAndDeleteTheEarlierOne() throws Exception {
        Activity dashboard = CardScreens.mineTab(server);
        dashboard.findViewById(R.id.bank_amount_layout).performClick();
        Activity banks = CardScreens.next(dashboard);
        RecyclerView rows = banks.findViewById(R.id.recyclerView);
        // The earlier account's last four digits must be listed before a new one is added; the
        // list's text is the failure message if they are not.
        assertTrue(CardScreens.rows(rows), CardScreens.rows(rows).contains("7890"));
        // Row 1 opens the add screen, as the cast on the next line checks.
        CardScreens.tapRow(rows, 1);
        AddBankAccountActivity add = (AddBankAccountActivity) CardScreens.next(banks);

        // Opens the bank sheet dialog that pickBank searches.
        add.findViewById(R.id.bankaddAccountView).performClick();
        pickBank("013");
        FormInputView number = add.findViewById(R.id.account_label);
        // Sixteen digits are more than an account number holds.
        number.editText.setText("1234567890123456");
        // Submitting sixteen digits must bring up the dialog asking to check the account number.
        add.findViewById(R.id.totalButtonBar5).findViewById(R.id.button).performClick();
        assertTrue(CardScreens.dialogText(), CardScreens.dialogText().contains("請確認銀行帳號是否正確"));
        // Fourteen digits are accepted; their last four, 8901, are what the list later shows for
        // this account.
        number.editText.setText("00012345678901");
        add.findViewById(R.id.totalButtonBar5).findViewById(R.id.button).performClick();
        // The answer comes back asynchronously, so the test idles until the make-default question
        // appears.
        assertTrue(AppRunner.idleUntil(() -> CardScreens.dialogText().contains("是否設定為預設帳戶"), AppRunner.TIMEOUT_MS));
        CardScreens.confirmDialog();
        assertTrue(AppRunner.idleUntil(add::isFinishing, AppRunner.TIMEOUT_MS));
        // The new account follows the earlier one in the server's list at index 1, with bank 013
        // and the default flag set by the confirmed question.
        assertEquals("013", user.bankAccounts.get(1).get("bank_code").getAsString());
        assertEquals("1", user.bankAccounts.get(1).get("is_default").getAsString());

        dashboard.findViewById(R.id.bank_amount_layout).performClick();
        banks = CardScreens.next(dashboard);
        rows = banks.findViewById(R.id.recyclerView);
        String shown = CardScreens.rows(rows);
        // After binding, the list marks the picked bank as default and shows the new account's
        // 8901.
        assertTrue(shown, shown.contains("國泰世華銀行(預設)") && shown.contains("8901"));
        // Row order can change once the default moves, so the earlier account's row is found by
        // text: if 7890 comes before 8901 in the list text it is row 0, otherwise row 1.
        CardScreens.tapRow(rows, shown.indexOf("7890") < shown.indexOf("8901") ? 0 : 1);
        Activity account = CardScreens.next(banks);
        account.findViewById(R.id.button_delete_account).findViewById(R.id.button).performClick();
        CardScreens.confirmDialog();
        assertTrue(AppRunner.idleUntil(account::isFinishing, AppRunner.TIMEOUT_MS));
        // Deleting sets the earlier account's status from 1 to 2 on the server; it stays at index
        // 0 rather than leaving the list.
        assertEquals("2", user.bankAccounts.get(0).get("status").getAsString());
    }

    @Test
    public void payACardBillByBankDebitThenFindItAmongTheRecentBillsAndClearThem() throws Exception {
        // The server checks payments against this code, which the test later types on the payment
        // screen.
        user.paymentCode = BillSteps.PAYMENT_CODE;
        Activity dashboard = CardScreens.mineTab(server);
        dashboard.findViewById(R.id.nav_home).performClick();
        // Bill services are reached from the home tab, so the test leaves the mine tab first.
        Activity issuers = BillSteps.openService(dashboard, "信用卡費");
        RecyclerView rows = issuers.findViewById(R.id.recycler_view);
        // The issuer list loads asynchronously; row 1 is tapped only once the issuer's row
        // appears.
        assertTrue(AppRunner.idleUntil(() -> CardScreens.rows(rows).contains("台新信用卡"), AppRunner.TIMEOUT_MS));
        CardScreens.tapRow(rows, 1);
        KgiBillPaymentActivity bill = (KgiBillPaymentActivity) CardScreens.next(issuers);
        // The bank debit fee is shown before any input: 15.
        assertEquals("銀行轉出手續費 : 15元", ((TextView) bill.findViewById(R.id.feeText)).getText().toString());

        // Nine characters are fewer than a bill number holds.
        bill.billIdField.setText("901A12345");
        bill.amountField.setText("3000");
        bill.agreeButton.performClick();
        bill.submitButton.findViewById(R.id.button).performClick();
        // A nine-character bill number is refused under the 10 to 16 character rule; the thirteen
        // characters typed next pass.
        assertTrue(CardScreens.dialogText(), CardScreens.dialogText().contains("繳款編號長度為 10-16 碼，請輸入正確的繳費編號。"));
        bill.billIdField.setText("901A123456789");
        bill.submitButton.findViewById(R.id.button).performClick();
        // The dialog after the valid submit must be confirmed before the payment screen is
        // started.
        CardScreens.confirmDialog();
        Activity pay = CardScreens.next(bill);
        // A wrong payment code is refused by the server; the code is cleared for another try.
        FormInputView pin = pay.findViewById(R.id.pinInput);
        pin.editText.setText("0000");
        // BillSteps.tap first advances a second of main-looper time, so the app does not ignore
        // the tap as too quick.
        BillSteps.tap(pay, R.id.payButton);
        ((PaymentDetailDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        assertTrue(AppRunner.idleUntil(() -> CardScreens.dialogText().contains("支付密碼錯誤請重新操作"), AppRunner.TIMEOUT_MS));
        // The refused code is cleared from the field, so the next attempt starts empty.
        assertEquals("", pin.editText.getText().toString());
        pin.editText.setText(BillSteps.PAYMENT_CODE);
        BillSteps.tap(pay, R.id.payButton);
        ((PaymentDetailDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        Activity done = CardScreens.next(pay);
        String shown = AppRunner.visibleTexts(done.findViewById(android.R.id.content)).toString();
        // The result screen shows the amount with a thousands separator and the masked account
        // ending 7890 that paid it.
        assertTrue(shown, shown.contains("$ 3,000") && shown.contains("****7890"));
        // Read under the server state's lock, because the server writes these lists while handling
        // requests.
        synchronized (server.state) {
            JsonObject paid = user.transactions.get(user.transactions.size() - 1);
            assertEquals("3000", paid.get("money").getAsString());
            // payer_other_id 700 is the id from boundAccount, so the debit came from that account.
            assertEquals("700", paid.get("payer_other_id").getAsString());
            // The bill record keeps the bill number inside its billing data.
            assertTrue(user.billRecords.get(0).get("billing_data").getAsString().contains("901A123456789"));
        }

        Activity again = BillSteps.openService(dashboard, "信用卡費");
        RecyclerView recent = again.findViewById(R.id.recycler_view);
        assertTrue(CardScreens.rows(recent), CardScreens.rows(recent).contains("近期信用卡繳費紀錄"));
        // Position 0 is the recent-records row; its action view starts clearing them.
        recent.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.action).performClick();
        CardScreens.confirmDialog();
        // Clearing finishes asynchronously; the test waits until the server holds no bill records.
        assertTrue(AppRunner.idleUntil(() -> user.billRecords.isEmpty(), AppRunner.TIMEOUT_MS));
    }

    /** Taps the bank whose code a label of the bank sheet starts with. */
    private static void pickBank(String code) {
        // The bank sheet is the latest dialog; the search covers its whole window.
        ViewGroup sheet = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView();
        View label = find(sheet, code);
        label.performClick();
    }

    /**
     * Depth-first in child order; returns the first LabelView whose label starts with the code, or
     * null when none does. With code 013 a label beginning "013" matches, but a label that holds
     * 013 only later in its text does not.
     */
    private static View find(View view, String code) {
        if (view instanceof LabelView && ((LabelView) view).label.getText().toString().startsWith(code)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), code);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
