/*
 * Prepares a signed-in user with ID number A123456789 and payment code 2468, saves the ID to the
 * profile, and registers a library reader keyed taipei: plus that ID, with password lib1234 and
 * card number 1234567890123. One test links the card through the data statement and the password
 * screen; a successful link writes the user's id into the reader. The other test starts with that
 * link already in place and goes through the payment-code screen instead. Both hand the finished
 * screen's result back to the dashboard, which opens the card screen with its barcode and
 * countdown.
 */
package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.time.Duration;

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
import tw.com.quavazo.android.pi.rows.ProfileRow;

/**
 * The library card from the dashboard's library entry: the first time,
 * the data statement is agreed and the card linked with the ID number and library password; later
 * the payment code, checked by the library call, shows the card. The card screen shows the
 * barcode and closes when its five minutes are up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobSchedulerStandIn.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LibraryTest {
    private PiServer server;
    private ServerState.User user;
    private JsonObject reader;
    private Activity dashboard;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
        user = HomeRunner.signIn(server, 0);
        user.idno = "A123456789";
        user.paymentCode = "2468";
        // The profile is given the same ID number that keys the reader below.
        ProfileRow.getInstance().setIdno(user.idno);
        ProfileRow.getInstance().save();
        reader = new JsonObject();
        reader.addProperty("password", "lib1234");
        reader.addProperty("card_number", "1234567890123");
        reader.addProperty("name", "王小明");
        server.state.libraryReaders.put("taipei:" + user.idno, reader);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aCardIsLinkedWithTheLibraryPasswordAndShownForFiveMinutes() throws Exception {
        LibraryAuthActivity auth = agreeAndOpenAuth();
        // A wrong password gets the library call's message back, and the screen stays open for the
        // retry.
        assertEquals("您輸入的資料有誤，此功能限用本人借閱證，如原註冊身分證/居留證號有誤請前往「帳號設定」變更。", submit(auth, "wrong"));

        submit(auth, "lib1234");
        // The sign-in screen finishing is the sign the link succeeded; the reader is then checked
        // under the state lock for the user's id.
        assertTrue(AppRunner.idleUntil(auth::isFinishing, AppRunner.TIMEOUT_MS));
        synchronized (server.state) {
            assertEquals(user.id, reader.get("user_id").getAsString());
        }
        LibraryCardActivity card = showCard(auth);

        // Masking example: card number 1234567890123 shows its first five and last five digits,
        // with the middle three as asterisks.
        assertEquals("借閱證號：12345***90123", ((TextView) card.findViewById(R.id.tv_number)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two seconds into the five-minute timer the countdown reads about 04:58; the pattern
        // accepts any 04:5x to allow for timing.
        assertTrue(((TextView) card.findViewById(R.id.tv_countdown)).getText().toString().matches("04:5\\d"));
        // Idling the main looper past the full five minutes lets the timer run out, after which
        // the screen is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertTrue(card.isFinishing());
    }

    @Test
    public void aLinkedCardIsShownAfterThePaymentCode() throws Exception {
        // With the reader already linked, the dashboard goes to the payment-code screen rather
        // than the data statement.
        reader.addProperty("user_id", user.id);
        dashboard = HomeRunner.dashboard();
        HomeRunner.openService(dashboard, "圖書館");
        GovAuthActivity gov = (GovAuthActivity) HomeRunner.follow(dashboard);

        // 1111 is not the user's payment code, so the password-error dialog comes back; 2468 below
        // matches the value set in setUp.
        gov.codeInput.editText.setText("1111");
        gov.findViewById(R.id.library_button).findViewById(R.id.button).performClick();
        AppRunner.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog, AppRunner.TIMEOUT_MS);
        assertEquals(gov.getString(R.string.password_error_message),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_message)).getText().toString());

        gov.codeInput.editText.setText("2468");
        gov.findViewById(R.id.library_button).findViewById(R.id.button).performClick();
        assertTrue(AppRunner.idleUntil(gov::isFinishing, AppRunner.TIMEOUT_MS));
        LibraryCardActivity card = showCard(gov);
        assertEquals("借閱證號：12345***90123", ((TextView) card.findViewById(R.id.tv_number)).getText().toString());
    }

    /** A first visit: the library entry, its data statement agreed, then the card's sign-in. */
    private LibraryAuthActivity agreeAndOpenAuth() throws Exception {
        dashboard = HomeRunner.dashboard();
        HomeRunner.openService(dashboard, "圖書館");
        Intent termsIntent = AppRunner.nextStartedActivity(dashboard);
        WebViewActivity terms = (WebViewActivity) AppRunner.start(termsIntent);
        terms.findViewById(R.id.web_agree_button).performClick();
        // Robolectric doesn't return the statement's result on its own, so the agree result is
        // handed back to the dashboard with receiveResult, and the dashboard then starts the
        // sign-in screen.
        shadowOf(dashboard).receiveResult(termsIntent, shadowOf(terms).getResultCode(), shadowOf(terms).getResultIntent());
        return (LibraryAuthActivity) HomeRunner.follow(dashboard);
    }

    /** Types the library password, sends it and returns the message of the dialog that answers, if any. */
    private static String submit(LibraryAuthActivity auth, String password) {
        // Resetting dialogs first keeps an earlier dialog from being read as this submit's answer;
        // null is returned when the screen finishes instead of showing one.
        ShadowDialog.reset();
        auth.passwordInput.editText.setText(password);
        auth.findViewById(R.id.action_button).findViewById(R.id.button).performClick();
        AppRunner.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog || auth.isFinishing(), AppRunner.TIMEOUT_MS);
        return !(ShadowDialog.getLatestDialog() instanceof ConfirmDialog) ? null
                : ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_message)).getText().toString();
    }

    /** The sign-in's result returns to the dashboard, which opens the card; its barcode is drawn. */
    private LibraryCardActivity showCard(Activity signIn) throws Exception {
        Intent started = signIn.getIntent();
        // The result is delivered as the answer to the intent that started the sign-in screen.
        shadowOf(dashboard).receiveResult(started, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        LibraryCardActivity card = (LibraryCardActivity) HomeRunner.follow(dashboard);
        ImageView barcode = card.findViewById(R.id.iv_barcode);
        assertTrue(AppRunner.idleUntil(() -> barcode.getDrawable() != null, AppRunner.TIMEOUT_MS));
        return card;
    }
}
