/*
 * Runs transaction-history screens from the dashboard against a local PiServer. Each test signs in
 * one user with a starting balance of 1500 and adds a second user to the server. Tests seed
 * transactions, settlements, fees or notifications into the server state while holding its
 * monitor. They then walk the screens and wait for the app's sync into the local stores before
 * reading rows. Results are checked on the screens, in the server state and in the local stores:
 * month grouping, detail amounts, refunds, fee settlements, invoice settings, and the category and
 * note of transfers and requests.
 */
package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import server.PiServer;
import server.ServerState;
import tw.com.quavazo.android.pi.rows.BalanceRow;
import tw.com.quavazo.android.pi.rows.TransactionRow;

/**
 * Transaction history from the dashboard: the list synced from the server, grouped by month,
 * a transaction's detail, a transfer's category and note, and refunding a payment the user
 * received.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobSchedulerStandIn.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TransactionHistoryTest {
    /**
     * Started before and stopped after each test; tests change its state only inside synchronized
     * blocks.
     */
    private PiServer server;
    /**
     * The signed-in user, with balance 1500 and payment code "1234"; the refund and request tests
     * rely on both.
     */
    private ServerState.User user;
    /**
     * The counterparty of transfers, refunds and requests, added to the server under its own phone
     * number.
     */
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

    /** The shop "S1" that the history's payments go to. */
    private static ServerState.User shop() {
        // Built but never added to the server state; it only fills the payee side of the payment
        // records.
        ServerState.User shop = new ServerState.User();
        shop.id = "S1";
        shop.phone = "";
        return shop;
    }

    @Test
    public void theHistoryListsTheServersTransactionsByMonthAndShowsOnesDetail() throws Exception {
        ServerState.User shop = shop();
        synchronized (server.state) {
            // A payment of 300 to the shop, with 20 of it in points.
            user.transactions.add(HistoryScreens.payment("P1", user, shop, "好吃麵店", 300, 20));
        }
        Activity history = HistoryScreens.openHistory();
        View row = HistoryScreens.transactionRow(history, "好吃麵店");
        assertTrue(AppRunner.visibleTexts(row).contains("$300"));
        RecyclerView list = history.findViewById(R.id.list_transactions);
        // The list's first child begins with the current month's header.
        assertEquals(List.of("本月"), AppRunner.visibleTexts(list.getChildAt(0)).subList(0, 1));

        row.performClick();
        Activity detail = HistoryScreens.next(history, TransactionDetailActivity3.class);
        assertEquals("好吃麵店", text(detail, R.id.traderAccountNameText));
        // Of the 300 paid, 20 came from points, leaving 280 from the balance.
        assertEquals("$20", text(detail, R.id.pointAmountText));
        assertEquals("$280", text(detail, R.id.balanceAmountText));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.paymentMethodRow).getVisibility());
    }

    @Test
    public void aPaymentWithPointsAndAnotherInstrumentShowsThatAmountInTheTxnDetailScreen() throws Exception {
        synchronized (server.state) {
            JsonObject txn = HistoryScreens.payment("P1", user, shop(), "好吃麵店", 300, 20);
            // Marks the payment as split, with 280 of it in payer_other_id's other instrument.
            txn.addProperty("payment_method", "24");
            txn.addProperty("payer_other_id", "O1");
            txn.addProperty("payment_other_subtotal", "280");
            user.transactions.add(txn);
        }
        HomeRunner.dashboard();
        // Opening the dashboard starts the sync; the test waits until P1 is stored locally before
        // passing that row to the older detail screen.
        assertTrue(AppRunner.idleUntil(() -> TransactionDao.getInstance().findById("P1") != null, AppRunner.TIMEOUT_MS));
        TransactionRow paid = TransactionDao.getInstance().findById("P1");
        Activity detail = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), TransactionDetailActivity.class).putExtra("txn", paid));
        assertEquals("$280", text(detail, R.id.up_other_payment_amount));
    }

    @Test
    public void aShopBillsProductsShowOnceInItsDetailAfterComingBackFromItsBarcode() throws Exception {
        ServerState.User shop = shop();
        synchronized (server.state) {
            JsonObject txn = HistoryScreens.payment("P1", user, shop, "好吃麵店", 150, 0);
            txn.addProperty("enterprise_bill_id", "B1");
            txn.addProperty("product_detail", "[{name:'牛肉麵',num:'1',amount:'120'},{name:'豆漿',num:'1',amount:'30'}]");
            // The product list is flagged incomplete and the barcode is in status "W".
            txn.addProperty("is_product_detail_complete", "N");
            JsonObject barcode = new JsonObject();
            barcode.addProperty("bill_barcode_type", "");
            barcode.addProperty("bill_barcode_data", "");
            barcode.addProperty("bill_barcode_status", "W");
            txn.add("barcode", barcode);
            user.transactions.add(txn);
        }
        Activity history = HistoryScreens.openHistory();
        HistoryScreens.transactionRow(history, "好吃麵店").performClick();
        Activity detail = HistoryScreens.next(history, TransactionDetailActivity3.class);
        View products = detail.findViewById(R.id.productsList);
        // Each product shows its name, an "x" with its quantity and its amount, followed by a
        // trailing "......" entry.
        List<String> shown = List.of("牛肉麵", "x1", "120", "豆漿", "x1", "30", "......");
        assertEquals(shown, AppRunner.visibleTexts(products));

        // Opening the barcode screen and coming back must leave the product list unchanged, shown
        // once and not added again.
        detail.findViewById(R.id.barcodeButton).performClick();
        HistoryScreens.next(detail, BarcodeActivity.class);
        ParkingSteps.comeBack(detail);

        assertEquals(shown, AppRunner.visibleTexts(products));
    }

    @Test
    public void closingTheDetailThatAPickupNoticeOpenedLeavesTheHistoryList() throws Exception {
        ServerState.User shop = shop();
        synchronized (server.state) {
            user.transactions.add(HistoryScreens.payment("P1", user, shop, "好吃麵店", 150, 0));
            // A notification of type "8" whose HTML view carries data-txn_id 'P1', linking the
            // notice to the payment.
            HomeRunner.notification(user, "n1", "8", "取餐通知").addProperty("view",
                    "<html><head></head><body><p>您的餐點已備妥</p><div data-txn_id='P1' /></body></html>");
        }
        Activity dashboard = HomeRunner.dashboard();
        // The notice can only lead to P1 once the transaction has been synced into the local DAO.
        assertTrue(AppRunner.idleUntil(() -> TransactionDao.getInstance().findById("P1") != null, AppRunner.TIMEOUT_MS));
        dashboard.findViewById(R.id.dashboard_notification_button).performClick();
        Activity notices = HomeRunner.follow(dashboard);
        AppRunner.idleUntil(() -> DashboardTest.labelled(notices.getWindow().getDecorView(), "取餐通知") != null, AppRunner.TIMEOUT_MS);
        HomeRunner.rowOf(DashboardTest.labelled(notices.getWindow().getDecorView(), "取餐通知")).performClick();
        Activity notice = HomeRunner.follow(notices);
        // go_page finishes the notice and results are handed back, notices to dashboard, after
        // which the dashboard starts the history.
        HistoryScreens.press(notice.findViewById(R.id.go_page));
        ParkingSteps.returnResult(notices, notice);
        ParkingSteps.returnResult(dashboard, notices);

        // The history opens the detail, which in turn opens the order detail.
        Activity history = HistoryScreens.next(dashboard, TransactionHistoryActivity.class);
        Activity detail = HistoryScreens.next(history, TransactionDetailActivity3.class);
        Activity order = HistoryScreens.next(detail, OrderDetailActivity.class);
        // Back from the order, then close on the detail, each result handed back one level up.
        order.onBackPressed();
        ParkingSteps.returnResult(detail, order);
        HistoryScreens.press(detail.findViewById(R.id.closeButton));
        ParkingSteps.returnResult(history, detail);
        ParkingSteps.comeBack(history);

        assertTrue(HistoryScreens.transactionRow(history, "好吃麵店").isShown());
        // After closing, the list is visible again and nothing new was started, so closing did not
        // reopen a screen.
        assertNull(shadowOf(history).getNextStartedActivity());
    }

    @Test
    public void refundingAReceivedPaymentReturnsTheMoneyAndShowsInItsDetail() throws Exception {
        synchronized (server.state) {
            // The friend starts at zero, so the friend's final balance is exactly the refunded
            // amount.
            friend.balance = 0;
            com.google.gson.JsonObject txn = HistoryScreens.payment("T1", friend, user, "", 300, 0);
            // One JSON object sits in both users' lists, so a change to it on the server shows for
            // both.
            user.transactions.add(txn);
            friend.transactions.add(txn);
        }
        Activity history = HistoryScreens.openHistory();
        // The refund checks the balance, which the app brings in after its start.
        AppRunner.idleUntil(() -> BalanceRow.getInstance().getDepositedAmount() == 1500, AppRunner.TIMEOUT_MS);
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
        // Confirms the prompt that comes before the refund is sent.
        HistoryScreens.confirmDialog();
        assertTrue(AppRunner.idleUntil(() -> "支付密碼錯誤，請重新操作".equals(HistoryScreens.dialogMessage()), AppRunner.TIMEOUT_MS));

        code.paymentCodeInput.editText.setText("1234");
        // After the refused code the button is enabled again, so the refund can be retried.
        assertTrue(code.refundButton.isEnabled());
        HistoryScreens.press(code.refundButton);
        HistoryScreens.confirmDialog();
        Activity done = HistoryScreens.next(code, RefundDetailActivity.class);
        assertEquals("$300", text(done, R.id.amount_text));
        synchronized (server.state) {
            // 1500 − 300 = 1200 for the user and 0 + 300 = 300 for the friend.
            assertEquals(1200, user.balance);
            assertEquals(300, friend.balance);
        }
        TransactionRow row = TransactionDao.findById("T1");
        // The locally stored transaction is marked refunded and carries the reason typed on the
        // refund form.
        assertTrue(row.isRefunded());
        assertEquals("商品缺貨", row.getRefundMessage());
    }

    @Test
    public void aSettlementOfCardFeesShowsInTheFeeTabWithItsDetailAndFees() throws Exception {
        synchronized (server.state) {
            // Fees made an hour ago, put into the settlement made a minute ago just now.
            java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            long time = System.currentTimeMillis();
            String now = format.format(new java.util.Date(time));
            // Settlement time is one minute (60000 ms) before now; the fees' created_at below is
            // one hour (3600000 ms) before.
            String settled = format.format(new java.util.Date(time - 60000));
            com.google.gson.JsonObject sett = new com.google.gson.JsonObject();
            sett.addProperty("id", "ST1");
            sett.addProperty("title", "信用卡手續費");
            sett.addProperty("credit_card", "");
            // A settlement in status "8", which the detail is expected to show as 扣款完成.
            sett.addProperty("status", "8");
            sett.addProperty("settled_at", settled);
            sett.addProperty("created_at", settled);
            user.settlements.add(sett);
            // Two fees of 5 and 7 in settlement "ST1", so the totals shown must be $12.
            for (String[] fee : new String[][]{{"F1", "5"}, {"F2", "7"}}) {
                com.google.gson.JsonObject row = new com.google.gson.JsonObject();
                row.addProperty("id", fee[0]);
                row.addProperty("transaction_id", "P" + fee[0]);
                row.addProperty("fee_sett_id", "ST1");
                row.addProperty("payment_id", "");
                row.addProperty("money", fee[1]);
                row.addProperty("status", "4");
                row.addProperty("created_at", format.format(new java.util.Date(time - 3600000)));
                row.addProperty("updated_at", now);
                user.fees.add(row);
            }
        }
        Activity dashboard = HistoryScreens.openMine();
        // Waits until the last fee has been synced locally before opening the history.
        assertTrue(AppRunner.idleUntil(() -> TransactionFeeRepository.getFeeById("F2") != null, AppRunner.TIMEOUT_MS));
        dashboard.findViewById(R.id.veggie_card).performClick();
        Activity history = HistoryScreens.next(dashboard, TransactionHistoryActivity.class);
        ((android.support.design.widget.TabLayout) history.findViewById(R.id.tabs)).getTabAt(1).select();
        // The settlement list lives in the first SettlementListFragment among the activity's
        // fragments.
        RecyclerView settlements = ((TransactionHistoryActivity) history).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SettlementListFragment).findFirst().get().getView().findViewById(R.id.recycler_view);
        AppRunner.idleUntil(() -> settlements.getChildCount() > 0, AppRunner.TIMEOUT_MS);
        List<String> shown = AppRunner.visibleTexts(settlements.getChildAt(0));
        // The row heading ends with 月手續費 and shows the total 5 + 7 = $12; the shown texts form the
        // failure message.
        assertTrue(shown.toString(), shown.get(0).endsWith("月手續費") && shown.contains("$12"));

        settlements.getChildAt(0).performClick();
        Activity detail = HistoryScreens.next(history, SettlementDetailActivity.class);
        assertEquals("扣款完成", text(detail, R.id.status));
        HistoryScreens.press(detail.findViewById(R.id.detail_button));
        Activity fees = HistoryScreens.next(detail, SettlementDetailActivity2.class);
        assertEquals("$12", text(fees, R.id.text_money));
        android.widget.ListView feeList = fees.findViewById(R.id.list_view);
        // The fee list fills after the screen opens, so the test waits for both fees.
        assertTrue(AppRunner.idleUntil(() -> feeList.getAdapter().getCount() == 2, AppRunner.TIMEOUT_MS));
    }

    @Test
    public void invoiceSettingsDonateToACharityOnTheServerAndOnThePhone() throws Exception {
        Activity dashboard = HistoryScreens.openMine();
        dashboard.findViewById(R.id.point_barcode).performClick();
        Activity barcode = HistoryScreens.next(dashboard, PhoneBarcodeActivity2.class);
        barcode.findViewById(R.id.img).performClick();
        Activity settings = HistoryScreens.next(barcode, InvoiceSettingActivity.class);

        settings.findViewById(R.id.method_layout).performClick();
        // Picks the option at index 4 of the method sheet, expected to be 捐贈發票.
        HistoryScreens.pickFromSheet(4);
        assertEquals("捐贈發票", text(settings, R.id.method_value));
        FormInputView loveCode = settings.findViewById(R.id.love_code_input);
        // Choosing donation fills in a default love code.
        assertEquals("621 漸凍人協會", loveCode.editText.getText().toString());

        // A love code that no charity has: the server refuses it and the screen says so.
        loveCode.setText("1234");
        HistoryScreens.press(settings.findViewById(R.id.submit_button));
        assertTrue(AppRunner.idleUntil(() -> "您設定的愛心碼有誤\n請檢查輸入是否正確".equals(HistoryScreens.dialogMessage()), AppRunner.TIMEOUT_MS));

        loveCode.setText("621");
        HistoryScreens.press(settings.findViewById(R.id.submit_button));
        // A love code the server accepts closes the settings screen.
        assertTrue(AppRunner.idleUntil(settings::isFinishing, AppRunner.TIMEOUT_MS));
        synchronized (server.state) {
            // The server now holds method "D1" and love code "621".
            assertEquals("D1", user.invoiceSetting.get("invoice_method").getAsString());
            assertEquals("621", user.invoiceSetting.get("invoice_love_code").getAsString());
        }
        // The same love code is kept on the phone in encrypted preferences under key "I6".
        assertEquals("621", AppUtil.getInstance().new EncryptedPrefs().getString("I6", ""));
    }

    @Test
    public void aTransfersCategoryAndNoteAreSavedOnTheServerAndShownInItsDetail() throws Exception {
        // Goes through the transfer to the friend's number for 120 and stops at the edit step.
        FragmentActivity pay = Social.transferToEdit("0987654321", "120");
        View edit = Social.fragmentView(pay, TransactionEditFragment.class);
        // The server's categories, fetched when the edit step opens.
        assertTrue(AppRunner.idleUntil(() -> TransPurContentStore.getInstance().loadAll().size() == 5, AppRunner.TIMEOUT_MS));
        // Confirming with 其他 and no text of its own is refused.
        pickCategory(edit, "其他");
        Social.press(edit.findViewById(R.id.confirm_button));
        TextView other = edit.findViewById(R.id.edit2);
        // The refusal shows as edit2's hint turning cinnabar, and the same edit view is still
        // shown.
        assertEquals(ContextCompat.getColor(pay, R.color.cinnabar), other.getCurrentHintTextColor());
        assertTrue(Social.fragmentView(pay, TransactionEditFragment.class) == edit);

        pickCategory(edit, "娛樂");
        // With 娛樂 the message field is hidden, so the note goes into note_input.
        assertEquals(View.GONE, edit.findViewById(R.id.message_input).getVisibility());
        ((MessageInputView) edit.findViewById(R.id.note_input)).messageInput.setText("電影票");
        Social.press(edit.findViewById(R.id.confirm_button));
        // The right code finishes the transfer, and the server then holds the category as message
        // and the typed text as note.
        Social.payWithCode(pay, "1234");
        synchronized (server.state) {
            assertEquals("娛樂", user.transactions.get(0).get("message").getAsString());
            assertEquals("電影票", user.transactions.get(0).get("note").getAsString());
        }

        Activity history = HistoryScreens.openHistory();
        HistoryScreens.transactionRow(history, "王小明").performClick();
        Activity detail = HistoryScreens.next(history, TransactionDetailActivity3.class);
        assertEquals("娛樂", text(detail, R.id.messageText));
        assertEquals("電影票", text(detail, R.id.noteText));
    }

    @Test
    public void aRequestsCategoryAndNoteAreSavedOnTheServerAndShownInItsDetail() throws Exception {
        FragmentActivity pay = (FragmentActivity) Social.openService(Social.dashboard(), "交易");
        View transfer = Social.fragmentView(pay, TransferFragment.class);
        Social.type(transfer, "0987654321");
        // The button with this id is used to start a request.
        BottomButtonBar requestButton = transfer.findViewById(R.id.phoneTransferButton);
        // Enabled only once the typed number has been handled, so the test waits for it.
        assertTrue(AppRunner.idleUntil(requestButton::isEnabled, AppRunner.TIMEOUT_MS));
        Social.press(requestButton);
        View amount = Social.fragmentView(pay, AmountFragment.class);
        Social.type(amount, "80");
        Social.press(amount.findViewById(R.id.next_button));

        // Waits for the edit step to be shown before checking that its categories have loaded.
        Social.fragmentView(pay, TransactionEditFragment2.class);
        assertTrue(AppRunner.idleUntil(() -> TransPurContentStore.getInstance().loadAll().size() == 5, AppRunner.TIMEOUT_MS));
        // Turned while the edit step shows, the rebuilt screens still carry the request on.
        pay = (FragmentActivity) AppRunner.recreate(pay);
        View edit = Social.fragmentView(pay, TransactionEditFragment2.class);
        pickCategory(edit, "餐飲");
        // The category is the message: no message field is offered whose text would be dropped.
        assertEquals(View.GONE, edit.findViewById(R.id.comment_layout).getVisibility());
        ((MessageInputView) edit.findViewById(R.id.message_layout)).messageInput.setText("聚餐分攤");
        Social.press(edit.findViewById(R.id.button_save));
        // The code step follows saving the edit.
        View code = Social.fragmentView(pay, PaymentCodeFragment.class);
        ((FormInputView) code.findViewById(R.id.payment_code_input)).editText.requestFocus();
        Social.type(code, "4321");
        Social.press(code.findViewById(R.id.submit_button));
        // A wrong code, "4321", is refused with the message below; the right code "1234" then goes
        // through.
        assertTrue(AppRunner.idleUntil(() -> Social.dialogText().contains("支付密碼錯誤，請重新操作"), AppRunner.TIMEOUT_MS));
        Social.type(code, "1234");
        Social.press(code.findViewById(R.id.submit_button));

        View done = Social.fragmentView(pay, TransactionDetailFragment3.class);
        assertTrue(AppRunner.visibleTexts(done).toString(), AppRunner.visibleTexts(done).contains("$80"));
        synchronized (server.state) {
            // The request lands in the friend's list with the user as receiver, and the user's
            // balance stays at 1500, so no money moves when asking.
            JsonObject request = friend.transactions.get(0);
            assertEquals(user.id, request.get("receiver_user_id").getAsString());
            assertEquals("餐飲", request.get("message").getAsString());
            assertEquals("聚餐分攤", request.get("note").getAsString());
            assertEquals(1500, user.balance);
        }

        // Turned while the detail shows, the screen is rebuilt and still shows the request.
        FragmentActivity turned = (FragmentActivity) AppRunner.recreate(pay);
        View again = Social.fragmentView(turned, TransactionDetailFragment3.class);
        assertTrue(AppRunner.visibleTexts(again).toString(), AppRunner.visibleTexts(again).contains("$80"));
    }

    /** Opens the edit step's category sheet and taps this category. */
    private static void pickCategory(View edit, String category) {
        // The two edit fragments use different ids for the category control, so it falls back to
        // transaction_category when category_row is absent.
        View row = edit.findViewById(R.id.category_row);
        (row != null ? row : edit.findViewById(R.id.transaction_category)).performClick();
        android.view.ViewGroup options = ((BaseSheetDialog) ShadowDialog.getLatestDialog()).contentView;
        // Clicks the first sheet option whose label equals the category; running out of options
        // fails the test with that category's name.
        for (int i = 0; i < options.getChildCount(); i++) {
            DropdownOptionView option = (DropdownOptionView) options.getChildAt(i);
            if (category.equals(option.label.getText().toString())) {
                option.performClick();
                return;
            }
        }
        throw new AssertionError("no category " + category);
    }

    /**
     * Casts the view with this id to TextView and returns its text as a String.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
