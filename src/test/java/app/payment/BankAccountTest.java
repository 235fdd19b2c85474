package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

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
    private PiServer server;
    private ServerState.User user;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
        user = AppRunner.signIn(server, CardScreens.PHONE, "abc12345", 1500);
        user.bankAccounts.add(CardScreens.boundAccount());
    }

    @After
    public void tearDown() {
        CardScreens.stop(server);
    }

    @Test
    public void bindAnAccountMakeItTheDefaultAndDeleteTheEarlierOne() throws Exception {
        Activity dashboard = CardScreens.mineTab(server);
        dashboard.findViewById(R.id.bank_amount_layout).performClick();
        Activity banks = CardScreens.next(dashboard);
        RecyclerView rows = banks.findViewById(R.id.recyclerView);
        assertTrue(CardScreens.rows(rows), CardScreens.rows(rows).contains("7890"));
        CardScreens.tapRow(rows, 1);
        AddBankAccountActivity add = (AddBankAccountActivity) CardScreens.next(banks);

        add.findViewById(R.id.bankaddAccountView).performClick();
        pickBank("013");
        FormInputView number = add.findViewById(R.id.account_label);
        // Sixteen digits are more than an account number holds.
        number.editText.setText("1234567890123456");
        add.findViewById(R.id.totalButtonBar5).findViewById(R.id.button).performClick();
        assertTrue(CardScreens.dialogText(), CardScreens.dialogText().contains("請確認銀行帳號是否正確"));
        number.editText.setText("00012345678901");
        add.findViewById(R.id.totalButtonBar5).findViewById(R.id.button).performClick();
        assertTrue(AppRunner.idleUntil(() -> CardScreens.dialogText().contains("是否設定為預設帳戶"), AppRunner.TIMEOUT_MS));
        CardScreens.confirmDialog();
        assertTrue(AppRunner.idleUntil(add::isFinishing, AppRunner.TIMEOUT_MS));
        assertEquals("013", user.bankAccounts.get(1).get("bank_code").getAsString());
        assertEquals("1", user.bankAccounts.get(1).get("is_default").getAsString());

        dashboard.findViewById(R.id.bank_amount_layout).performClick();
        banks = CardScreens.next(dashboard);
        rows = banks.findViewById(R.id.recyclerView);
        String shown = CardScreens.rows(rows);
        assertTrue(shown, shown.contains("國泰世華銀行(預設)") && shown.contains("8901"));
        CardScreens.tapRow(rows, shown.indexOf("7890") < shown.indexOf("8901") ? 0 : 1);
        Activity account = CardScreens.next(banks);
        account.findViewById(R.id.button_delete_account).findViewById(R.id.button).performClick();
        CardScreens.confirmDialog();
        assertTrue(AppRunner.idleUntil(account::isFinishing, AppRunner.TIMEOUT_MS));
        assertEquals("2", user.bankAccounts.get(0).get("status").getAsString());
    }

    /** Taps the bank whose code a label of the bank sheet starts with. */
    private static void pickBank(String code) {
        ViewGroup sheet = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView();
        View label = find(sheet, code);
        label.performClick();
    }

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
