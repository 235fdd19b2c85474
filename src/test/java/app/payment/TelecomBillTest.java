/*
 * Drives a telecom bill end to end against a local PiServer started before each test and stopped
 * after it. The dashboard opens the service, and the query screen rejects a malformed ID and then
 * accepts a well-formed one. The bill list then leads into bank-debit payment and a result screen.
 * The payment is checked both on the screens and in the server's state, which is only read or
 * written while holding its monitor. A second visit then looks for the phone number in the query
 * history.
 */
package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import server.PiServer;
import server.ServerState;
import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.BalanceBankRow;

/**
 * A telecom bill from the dashboard: queried by carrier, phone number and ID (a malformed ID
 * first shows the code's own message), picked and paid by debit from the bank account; the next
 * visit offers the number from the history.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobSchedulerStandIn.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TelecomBillTest {
    /**
     * Typed into the query, and also part of the key under which the server keeps this number's
     * bills.
     */
    private static final String PHONE = "0987654321";
    private PiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aTelecomBillIsQueriedPaidByBankAndOfferedFromTheHistory() throws Exception {
        Activity dashboard = BillSteps.dashboard(server, 0);
        // Bound before the bill is paid so that the debit step finds an account on the server and
        // in the app alike.
        bindBankAccount();

        Activity query = BillSteps.openService(dashboard, "電信費");
        assertTrue(query instanceof KgiTelecomQueryActivity);
        View carrier = BillSteps.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "中華電信");
        // The carrier's label may not itself take clicks, so the loop climbs to the nearest
        // ancestor that has a click listener.
        while (!carrier.hasOnClickListeners()) {
            carrier = (View) carrier.getParent();
        }
        carrier.performClick();
        BillSteps.type(query, R.id.phone_number_input, PHONE);
        // A six-character ID, expected to be refused with the format message below.
        BillSteps.type(query, R.id.identity_input, "A12345");
        query.findViewById(R.id.checkbox).performClick();
        BillSteps.tap(query, R.id.submit_button);
        assertEquals("身分證/居留證號格式不符", ((TextView) query.findViewById(R.id.identity_error)).getText().toString());

        BillSteps.type(query, R.id.identity_input, "A123456789");
        BillSteps.tap(query, R.id.submit_button);
        Activity bills = BillSteps.next(query);
        assertTrue(bills instanceof KgiTelecomBillActivity);
        BillSteps.tap(bills, R.id.submit);

        Activity pay = BillSteps.next(bills);
        assertTrue(pay instanceof BankDebitPayActivity);
        ((FormInputView) pay.findViewById(R.id.pinInput)).editText.setText(BillSteps.PAYMENT_CODE);
        BillSteps.tap(pay, R.id.payButton);
        ((PaymentDetailDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
        Activity done = BillSteps.next(pay);
        assertTrue(done instanceof KgiFeeResultActivity);
        synchronized (server.state) {
            // The bill is looked up by service, carrier and phone number; its status must have
            // become "1", and the only user now has one bill record.
            List<JsonObject> owed = server.state.utilityBills.get("telecom:CHT:" + PHONE);
            assertEquals("1", owed.get(0).get("status").getAsString());
            ServerState.User user = server.state.users.values().iterator().next();
            assertEquals(1, user.billRecords.size());
        }

        Activity again = BillSteps.openService(dashboard, "電信費");
        BillSteps.tap(again, R.id.bill_record);
        Activity history = BillSteps.next(again);
        assertTrue(history instanceof KgiHistorySelectActivity);
        // The history may show the whole number or only its tail; substring(7) of the ten-digit
        // number is its last three digits.
        assertTrue(BillSteps.find(history.getWindow().getDecorView(), PHONE) != null
                || AppRunner.visibleTexts(history.getWindow().getDecorView()).toString().contains(PHONE.substring(7)));
    }

    /** A bank account for debits, as the bank screens leave it bound: on the server and in the app. */
    private void bindBankAccount() throws Exception {
        // One JSON text in the server's account shape feeds both the server state and the local
        // repository, so both sides describe the same account.
        String account = "{\"id\":\"K1\",\"status\":\"1\",\"bank_code\":\"809\",\"last_4_code\":\"5678\",\"is_default\":\"1\","
                + "\"created_at\":\"2026-01-01 00:00:00\",\"updated_at\":\"2026-01-01 00:00:00\"}";
        synchronized (server.state) {
            server.state.users.values().iterator().next().bankAccounts.add(new JsonParser().parse(account).getAsJsonObject());
        }
        BankRowRepository.save(new BalanceBankRow(new JSONObject(account)));
    }
}
