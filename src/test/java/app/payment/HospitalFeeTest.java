/*
 * Drives PlatformQueryActivity from a signed-in dashboard in two tests. The first types a
 * malformed ID and expects the wrong-ID dialog, then a valid ID, lists three fees, pays the third
 * from the balance and checks the fee statuses and balance on the server. The second puts an ID on
 * both the server user and the local profile, expects the screen to show it masked, and checks
 * that the server was queried with the full ID. Each query follows the same order: type the ID,
 * choose birthdate and branch, then tap query.
 */
package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.JsonObject;

import server.PiServer;
import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.ProfileRow;

/**
 * Hospital fees: the platform query by ID, birthdate and branch lists the patient's unpaid fees,
 * one is paid from the balance; a malformed ID shows the code's own message, and the profile's ID
 * is offered masked and queried in full. No code opens PlatformQueryActivity (no screen, action,
 * web page, notification or service switch names it; the dashboard's medical entry opens the
 * scanner), so the signed-in app opens it as the system would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobSchedulerStandIn.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class HospitalFeeTest {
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
    public void aHospitalFeeIsQueriedByIdAndBirthdateAndPaid() throws Exception {
        // Starts with a balance of 5000, which the final balance check subtracts from.
        Activity dashboard = BillSteps.dashboard(server, 5000);
        Activity query = AppRunner.start(new Intent(dashboard, PlatformQueryActivity.class));
        // This ID ends in a letter, so the screen refuses it and shows its wrong-ID message;
        // startsWith allows further text after that message.
        BillSteps.type(query, R.id.activity_platform_query_id_input, "A12345678X");
        chooseBirthdateAndBranch(query);
        BillSteps.tap(query, R.id.activity_platform_query_query_button);
        assertTrue(BillSteps.dialogText().startsWith(query.getString(R.string.message_dialog_input_wrong_id)));

        // The birthdate and branch picked earlier stay on the screen, so only the ID is retyped.
        BillSteps.type(query, R.id.activity_platform_query_id_input, "A123456789");
        BillSteps.tap(query, R.id.activity_platform_query_query_button);
        Activity selection = BillSteps.next(query);
        RecyclerView rows = selection.findViewById(R.id.recycler_view);
        // The server holds three fees for this ID and birthdate; the third row, index 2, is the
        // one paid.
        assertTrue(AppRunner.idleUntil(() -> rows.getChildCount() == 3, AppRunner.TIMEOUT_MS));
        rows.getChildAt(2).performClick();
        BillSteps.tap(selection, R.id.submit_button);
        Activity confirm = BillSteps.next(selection);
        BillSteps.tap(confirm, R.id.btn_confirm);
        Activity done = BillSteps.pay(BillSteps.next(confirm), BillSteps.PAYMENT_CODE);

        assertEquals(PaymentSuccessActivity.class, done.getClass());
        // Reads hold the state's lock, so they do not interleave with changes the server makes
        // while serving requests.
        synchronized (server.state) {
            List<JsonObject> fees = server.state.utilityBills.get("platform3:A123456789:19880105");
            // The paid fee turns to status "1" while fee 0 stays "0"; with a fee of 800, say, the
            // balance must be 4200.
            assertEquals("1", fees.get(2).get("status").getAsString());
            assertEquals("0", fees.get(0).get("status").getAsString());
            // The map's first user is taken as the signed-in one.
            assertEquals(5000 - fees.get(2).get("money").getAsLong(), server.state.users.values().iterator().next().balance);
        }
    }

    @Test
    public void theProfilesIdIsShownMaskedAndQueriedInFull() throws Exception {
        Activity dashboard = BillSteps.dashboard(server, 0);
        synchronized (server.state) {
            // The ID goes both on the server user and into the local ProfileRow, since the screen
            // fills its ID field from the profile.
            server.state.users.values().iterator().next().idno = "A123456789";
        }
        ProfileRow.getInstance().setIdno("A123456789");
        Activity query = AppRunner.start(new Intent(dashboard, PlatformQueryActivity.class));
        // Masking keeps the first four and last three characters: "A123456789" shows as
        // "A123***789".
        assertEquals("A123***789", ((TextView) query.findViewById(R.id.activity_platform_query_id_input)).getText().toString());
        chooseBirthdateAndBranch(query);
        BillSteps.tap(query, R.id.activity_platform_query_query_button);

        RecyclerView rows = BillSteps.next(query).findViewById(R.id.recycler_view);
        assertTrue(AppRunner.idleUntil(() -> rows.getChildCount() == 3, AppRunner.TIMEOUT_MS));
        synchronized (server.state) {
            // The server key carries the whole ID, so the masked text shown was not what the query
            // sent.
            assertTrue(server.state.utilityBills.containsKey("platform3:A123456789:19880105"));
        }
    }

    /** Picks 1988/01/05 in the date picker and the first branch in the bottom sheet. */
    private static void chooseBirthdateAndBranch(Activity query) {
        BillSteps.tap(query, R.id.activity_platform_query_birthdate_layout);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at zero, so month 0 is January.
        date.updateDate(1988, 0, 5);
        // The positive button hands the chosen date to the screen's listener; updateDate alone
        // does not.
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        query.findViewById(R.id.activity_platform_query_district_layout).performClick();
        // The branch sheet's list is found by searching its window's views by type.
        AbsListView branches = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Picks the first branch as a tap would, with position 0 and id 0.
        branches.performItemClick(branches.getChildAt(0), 0, 0);
    }

    /**
     * Depth-first search returning the first AbsListView found, the view itself before its
     * children; null when the tree has none.
     */
    private static AbsListView findList(View view) {
        if (view instanceof AbsListView) {
            return (AbsListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AbsListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
