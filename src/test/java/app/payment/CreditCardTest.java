/*
 * Runs the card flow end to end against a local PiServer. setUp starts the server, signs a user in
 * and seeds one existing default card ending 5454 into that user's server-side card list. The test
 * reaches the list from the dashboard's mine tab and adds a card through the add screen and the
 * issuer page, handing each result back by hand with CardScreens.giveResult. It then renames the
 * new card, makes it the default and deletes the seeded card. After each step it checks both the
 * visible rows and user.cards. Each screen is started by hand from the intent the previous one
 * asked for.
 */
package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import server.PiServer;
import server.ServerState;
import tw.com.quavazo.android.pi.R;

/**
 * Binding a credit card from the "我的" tab's card list, through the issuer's 3-D Secure page, then
 * renaming it, making it the default and unbinding the other card, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobSchedulerStandIn.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CreditCardTest {
    private PiServer server;
    private ServerState.User user;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
        user = AppRunner.signIn(server, CardScreens.PHONE, "abc12345", 1500);
        // Every field is stored as a string. is_default "1" makes this card the default before the
        // test starts, and its status "1" is later compared with "2" once it is deleted.
        JsonObject earlier = new JsonObject();
        for (String[] field : new String[][]{{"id", "900"}, {"card_type", "2"}, {"last_4_code", "5454"}, {"bank_code", ""},
                {"valid_year", "29"}, {"valid_month", "01"}, {"is_cobranded", "N"}, {"card_face", ""}, {"status", "1"},
                {"nickname", ""}, {"is_default", "1"}, {"created_at", "2025-01-01 10:00:00"}, {"updated_at", "2025-01-01 10:00:00"}}) {
            earlier.addProperty(field[0], field[1]);
        }
        // The card is added before any screen opens, so the list's first load already holds it.
        user.cards.add(earlier);
    }

    @After
    public void tearDown() {
        CardScreens.stop(server);
    }

    @Test
    public void bindACardThroughTheIssuersPageThenRenameItAndMakeItTheDefault() throws Exception {
        Activity dashboard = CardScreens.mineTab(server);
        dashboard.findViewById(R.id.credit_card_amount_layout).performClick();
        CreditCardListActivity list = (CreditCardListActivity) CardScreens.next(dashboard);
        RecyclerView rows = list.findViewById(R.id.recycler_view);

        // The list fills from the server asynchronously, so the test idles until the row text
        // shows 5454. Row 1, after the single card, must then ask for the add screen, as the cast
        // below requires.
        assertTrue(AppRunner.idleUntil(() -> CardScreens.rows(rows).contains("5454"), AppRunner.TIMEOUT_MS));
        CardScreens.tapRow(rows, 1);
        Intent asked = AppRunner.nextStartedActivity(list);
        AddCreditCardActivity add = (AddCreditCardActivity) AppRunner.start(asked);
        // American Express is refused as its first digits are typed.
        CardScreens.type(add.findViewById(R.id.numberKeyboard), "37");
        // The dialog text also serves as the assertion message, so a failure shows what was
        // actually displayed.
        assertTrue(CardScreens.dialogText(), CardScreens.dialogText().contains("暫不接受美國運通卡，請設定VISA、Mastercard或JCB卡"));
        // A single keyboard run carries the number, then 12, 30 and 123; how the screen splits
        // them into fields is decided by the screen.
        CardScreens.type(add.findViewById(R.id.numberKeyboard), "4111111111111111" + "12" + "30" + "123");
        add.findViewById(R.id.submit_button).findViewById(R.id.button).performClick();

        // The add screen asks for the issuer page with connect_url and parameters extras. The
        // helper posts that form with the SMS code the server recorded. The URL it returns is fed
        // to the web view client's onPageStarted.
        Intent securePage = AppRunner.nextStartedActivity(add);
        Activity page = AppRunner.start(securePage);
        String back = CardScreens.submitSecurePage(securePage.getStringExtra("connect_url"),
                securePage.getStringExtra("parameters"), server.state.lastSmsCode(CardScreens.PHONE));
        WebView web = page.findViewById(R.id.web_view);
        shadowOf(web).getWebViewClient().onPageStarted(web, back, null);
        // Results go back innermost first: the issuer page to the add screen, then the add screen
        // to the list.
        CardScreens.giveResult(add, securePage, page);
        CardScreens.giveResult(list, asked, add);

        // The new card is stored at index 1 of user.cards, after the seeded card, while the list
        // shows it in row 0.
        assertTrue(AppRunner.idleUntil(() -> CardScreens.rows(rows).contains("1111"), AppRunner.TIMEOUT_MS));
        assertEquals("1111", user.cards.get(1).get("last_4_code").getAsString());

        // The new card, newest first: renamed, then made the default.
        CardScreens.tapRow(rows, 0);
        Intent askedDetail = AppRunner.nextStartedActivity(list);
        CardDetailActivity detail = (CardDetailActivity) AppRunner.start(askedDetail);
        detail.findViewById(R.id.credit_card_nickname_layout).performClick();
        Intent askedName = AppRunner.nextStartedActivity(detail);
        Activity name = AppRunner.start(askedName);
        ((EditText) name.findViewById(R.id.nicknameField)).setText("生活卡");
        name.findViewById(R.id.submitButton).performClick();
        // The name screen finishes only after the save, so the test waits for isFinishing before
        // handing its result to the detail screen.
        assertTrue(AppRunner.idleUntil(name::isFinishing, AppRunner.TIMEOUT_MS));
        CardScreens.giveResult(detail, askedName, name);
        assertTrue(AppRunner.visibleTexts(detail.findViewById(android.R.id.content)).contains("生活卡"));
        detail.findViewById(R.id.set_defaut).findViewById(R.id.button).performClick();
        // By the time the detail screen is finishing, the server already holds both the nickname
        // and is_default "1" for the new card.
        assertTrue(AppRunner.idleUntil(detail::isFinishing, AppRunner.TIMEOUT_MS));
        assertEquals("生活卡", user.cards.get(1).get("nickname").getAsString());
        assertEquals("1", user.cards.get(1).get("is_default").getAsString());

        // The earlier card unbound.
        CardScreens.giveResult(list, askedDetail, detail);
        CardScreens.tapRow(rows, 1);
        askedDetail = AppRunner.nextStartedActivity(list);
        detail = (CardDetailActivity) AppRunner.start(askedDetail);
        detail.findViewById(R.id.delete_card).findViewById(R.id.button).performClick();
        // Two dialogs are confirmed: first the delete confirmation, then the success notice that
        // is awaited in between.
        CardScreens.confirmDialog();
        assertTrue(AppRunner.idleUntil(() -> CardScreens.dialogText().contains("刪除卡片成功"), AppRunner.TIMEOUT_MS));
        CardScreens.confirmDialog();
        CardScreens.giveResult(list, askedDetail, detail);
        // Deleting sets the seeded card's status to "2" on the server rather than removing it from
        // user.cards, so index 0 still holds it.
        assertEquals("2", user.cards.get(0).get("status").getAsString());
        assertTrue(CardScreens.rows(rows), !CardScreens.rows(rows).contains("5454") && CardScreens.rows(rows).contains("1111"));
    }
}
