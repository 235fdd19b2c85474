/*
 * Drives the transfer screens against a local PiServer with two users: the signed-in one with 1500
 * and payment code 1234, and a friend with 200. Each test opens a screen through Social or the
 * donation list, types into the fragment views, confirms and pays with Social.payWithCode. It then
 * checks the done screen's text and, under the server state's lock, the balances and stored
 * transaction fields. Refusals are checked by the dialog text shown and by the pay button staying
 * disabled. Lookups that reach the server are awaited with AppRunner.idleUntil; checks made at
 * once expect the screen to have decided without waiting.
 */
package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
 * Transfers to a friend from the dashboard's transaction entry: the payee is looked up by phone
 * number, the amount and message entered and the payment confirmed with the payment code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobSchedulerStandIn.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TransferTest {
    private PiServer server;
    private ServerState.User me;
    private ServerState.User friend;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
        me = AppRunner.signIn(server, "0912345678", "abc12345", 1500);
        // Set on the server's user after sign-in; every payWithCode call below enters this same
        // code.
        me.paymentCode = "1234";
        friend = Social.user(server, "0987654321", "王小明", "小明", 200);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void transferToAPhoneNumberMovesTheMoney() throws Exception {
        // Arrives at the edit screen with the payee already looked up by phone and the amount 300
        // filled in.
        FragmentActivity pay = Social.transferToEdit("0987654321", "300");
        View edit = Social.fragmentView(pay, TransactionEditFragment.class);
        ((MessageInputView) edit.findViewById(R.id.note_input)).messageInput.setText("午餐錢");
        Social.press(edit.findViewById(R.id.confirm_button));

        View done = Social.payWithCode(pay, "1234");
        assertTrue(AppRunner.visibleTexts(done).toString(), AppRunner.visibleTexts(done).contains("$300"));
        synchronized (server.state) {
            // 1500 - 300 = 1200 for the payer and 200 + 300 = 500 for the friend; the note is
            // stored under "note" on the payer's first listed transaction.
            assertEquals(1200, me.balance);
            assertEquals(500, friend.balance);
            assertEquals("午餐錢", me.transactions.get(0).get("note").getAsString());
        }
        // The history lists it as done, not struck through as an expired or cancelled one.
        TextView amount = HistoryScreens.transactionRow(HistoryScreens.openHistory(), "小明").findViewById(R.id.amountView);
        // A zero masked value means the strike-through flag is off on the amount's paint.
        assertEquals(0, amount.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
    }

    @Test
    public void aNoteOverFiftyCharactersIsKeptToTheLimit() throws Exception {
        FragmentActivity pay = Social.transferToEdit("0987654321", "300");
        View edit = Social.fragmentView(pay, TransactionEditFragment.class);
        MessageInputView note = edit.findViewById(R.id.note_input);
        // The text is 54 characters long; the assertion checks only that at most 50 remain, not
        // which ones are kept.
        note.messageInput.setText("謝謝你上次幫忙搬家，這是說好的午餐錢和車錢，另外多的一百元請你喝飲料，下次聚餐再約時間，祝一切順利平安快樂！");
        assertTrue(note.messageInput.getText().toString(), note.messageInput.length() <= 50);
    }

    @Test
    public void transferToATenCharacterCodePaysTheSellerItNames() throws Exception {
        PaySteps.addShop(server, "1234567890", "陳記豆花");
        FragmentActivity pay = (FragmentActivity) Social.openService(Social.dashboard(), "交易");
        View transfer = Social.fragmentView(pay, TransferFragment.class);
        // A final 9 gives a code no shop has, since the shop added above is 1234567890, so the
        // unknown-shop dialog must appear.
        Social.type(transfer, "1234567899");
        assertTrue(AppRunner.idleUntil(() -> Social.dialogText().contains("查無此商店代碼"), AppRunner.TIMEOUT_MS));
        // Deleting the last digit and typing 0 turns the code into 1234567890, which the server
        // knows, so the pay button turns on and the shop's name shows.
        PaySteps.pressKey(transfer, R.id.key_del);
        Social.type(transfer, "0");
        BottomButtonBar payButton = transfer.findViewById(R.id.storeTransferButton);
        assertTrue(AppRunner.idleUntil(payButton::isEnabled, AppRunner.TIMEOUT_MS));
        assertTrue(AppRunner.visibleTexts(transfer).contains("陳記豆花"));
        Social.press(payButton);

        // Once the shop is chosen, the amount goes into a TaxiPayFragment, and the edit screen
        // after it is confirmed with no message.
        View amount = Social.fragmentView(pay, TaxiPayFragment.class);
        Social.type(amount, "250");
        Social.press(amount.findViewById(R.id.confirm_button));
        Social.press(Social.fragmentView(pay, TransactionEditFragment.class).findViewById(R.id.confirm_button));

        View done = Social.payWithCode(pay, "1234");
        assertTrue(AppRunner.visibleTexts(done).toString(), AppRunner.visibleTexts(done).contains("$250"));
        synchronized (server.state) {
            // 1500 - 250 = 1250; the first payee, the shop added above, records 250 received, and
            // the stored receiver id is the shop code with S in front.
            assertEquals(1250, me.balance);
            assertEquals(250, server.state.payees.get(0).get("received").getAsLong());
            assertEquals("S1234567890", me.transactions.get(0).get("receiver_user_id").getAsString());
        }
    }

    @Test
    public void aTenCharacterCodeOfNoKnownKindIsRefused() throws Exception {
        FragmentActivity pay = (FragmentActivity) Social.openService(Social.dashboard(), "交易");
        View transfer = Social.fragmentView(pay, TransferFragment.class);
        Social.type(transfer, "3123456789");

        // Checked at once, without idleUntil, so the refusal dialog must already be showing when
        // typing returns.
        assertTrue(Social.dialogText().contains("資料有誤"));
        assertFalse(((BottomButtonBar) transfer.findViewById(R.id.storeTransferButton)).isEnabled());
    }

    @Test
    public void donationToAListedRecipientWithAMessage() throws Exception {
        JsonObject recipient = new JsonObject();
        recipient.addProperty("id", "D1");
        recipient.addProperty("name", "社團法人中華民國喜願協會");
        recipient.addProperty("qrcode_otp", "1890912342");
        synchronized (server.state) {
            // The server's list holds this very object, so the received total the server adds to
            // it can be read from recipient at the end.
            server.state.payees.add(recipient);
        }
        FragmentActivity amountScreen = openFirstRecipient();
        View amount = Social.fragmentView(amountScreen, TaxiPayFragment.class);
        Social.type(amount, "500");
        Social.press(amount.findViewById(R.id.confirm_button));
        View edit = Social.fragmentView(amountScreen, TransactionEditFragment.class);
        ((CommentInputView) edit.findViewById(R.id.message_input)).messageInput.setText("收據寄到台北市");
        Social.press(edit.findViewById(R.id.confirm_button));

        View done = Social.payWithCode(amountScreen, "1234");
        assertTrue(AppRunner.visibleTexts(done).toString(), AppRunner.visibleTexts(done).contains("$500"));
        synchronized (server.state) {
            // 1500 - 500 = 1000; the stored purpose is "10" and the message is the one typed into
            // the comment field.
            assertEquals(1000, me.balance);
            assertEquals(500, recipient.get("received").getAsLong());
            assertEquals("10", me.transactions.get(0).get("purpose").getAsString());
            assertEquals("收據寄到台北市", me.transactions.get(0).get("message").getAsString());
        }
    }

    @Test
    public void aDonationUnderFiftyIsRefused() throws Exception {
        // No recipient is added here; 30 is under the bound of 50 in the test's name, so the
        // dialog is checked right after confirm, without waiting.
        FragmentActivity amountScreen = openFirstRecipient();
        View amount = Social.fragmentView(amountScreen, TaxiPayFragment.class);
        Social.type(amount, "30");
        Social.press(amount.findViewById(R.id.confirm_button));

        assertTrue(Social.dialogText().contains(amountScreen.getString(R.string.dialog_donate_lower_bound)));
    }

    private FragmentActivity openFirstRecipient() throws Exception {
        Activity donate = Social.openService(Social.dashboard(), "愛心捐款");
        // Clicks the first cell of the row at adapter position 1, which the donation test expects
        // to be its recipient; the row must already be laid out, as
        // findViewHolderForAdapterPosition returns null otherwise.
        RecyclerView list = donate.findViewById(R.id.donate_list);
        ((BankGridAdapter.IconRowHolder) list.findViewHolderForAdapterPosition(1)).firstCell.performClick();
        // The activity the donation screen starts is brought up and returned as the amount screen.
        return (FragmentActivity) AppRunner.start(AppRunner.nextStartedActivity(donate));
    }

    @Test
    public void aNumberWithoutAnAccountIsToldToBeInvited() throws Exception {
        FragmentActivity pay = (FragmentActivity) Social.openService(Social.dashboard(), "交易");
        View transfer = Social.fragmentView(pay, TransferFragment.class);
        // 0955555555 belongs to no server user, so the lookup ends in the invite dialog naming
        // that number.
        Social.type(transfer, "0955555555");

        assertTrue(AppRunner.idleUntil(() -> Social.dialogText().contains("好友 0955555555 尚未使用 Pi 拍錢包"), AppRunner.TIMEOUT_MS));
        assertFalse(((BottomButtonBar) transfer.findViewById(R.id.storeTransferButton)).isEnabled());
    }

    @Test
    public void aNumberWithoutAnAccountAfterAMembersNumberIsToldToBeInvited() throws Exception {
        FragmentActivity pay = (FragmentActivity) Social.openService(Social.dashboard(), "交易");
        View transfer = Social.fragmentView(pay, TransferFragment.class);
        BottomButtonBar payButton = transfer.findViewById(R.id.phoneTransferButton);
        Social.type(transfer, "0987654321");
        // A member's number comes first, which enables the phone pay button and shows the friend's
        // name.
        assertTrue(AppRunner.idleUntil(payButton::isEnabled, AppRunner.TIMEOUT_MS));
        assertTrue(AppRunner.visibleTexts(transfer).contains("小明"));

        PaySteps.pressKey(transfer, R.id.key_del);
        // Replacing the last digit 1 with 5 gives 0987654325, which has no account.
        Social.type(transfer, "5");

        assertTrue(AppRunner.idleUntil(() -> Social.dialogText().contains("好友 0987654325 尚未使用 Pi 拍錢包"), AppRunner.TIMEOUT_MS));
        // The earlier match must be undone: the button goes back to disabled and the friend's name
        // is no longer shown.
        assertFalse(payButton.isEnabled());
        assertFalse(AppRunner.visibleTexts(transfer).contains("小明"));
    }
}
