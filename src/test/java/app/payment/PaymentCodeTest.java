package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import server.PiServer;
import server.ServerState;
import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.receivers.PiWidgetPaymentCodeProvider;
import tw.com.quavazo.android.pi.rows.BalanceRow;
import tw.com.quavazo.android.pi.rows.ProfileRow;

/**
 * The dashboard's "mine" tab against the stand-in server: payment settings, opened with the
 * payment code the server checks, where the code is changed (old code checked by the server, new
 * code entered twice), fingerprint payment is turned on and off on the stand-in fingerprint
 * reader and the default payment order is changed; a forgotten code reset by SMS; the telecom
 * bill payment instrument unbound; the phone barcode (e-invoice carrier) saved and cleared; and
 * my payment code, opened from the home-screen widget and renewed when it runs out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobSchedulerStandIn.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PaymentCodeTest {
    private PiServer server;
    /**
     * The signed-in user as the server holds it; fields such as paymentCode change only when the
     * app's requests succeed, which is what the tests assert on.
     */
    private ServerState.User user;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
        user = AppRunner.signIn(server, "0912345678", "abc12345", 1500);
        // The server's record of the payment code, against which the code dialog and the old-code
        // check compare; every test types "1234" to pass them.
        user.paymentCode = "1234";
        // A new process: no payment order fetched yet.
        PaymentOrderHelper.setDefaultPayments(new ArrayList<>());
        // PaymentOrderHelper keeps both lists in static state that outlives a test; emptying them
        // here lets openPaymentSettings wait until the dashboard has filled the defaults from this
        // test's server.
        PaymentOrderHelper.setPaymentTypes(new ArrayList<>());
    }

    @After
    public void tearDown() {
        // Destroys every activity PaySteps started, so no screen carries into the next test, which
        // builds a new server and new screens.
        PaySteps.closeAll();
        server.stop();
    }

    /** The mine tab's payment settings, opened with the payment code. */
    private static Activity openPaymentSettings() throws Exception {
        // PaySteps.dashboard grants the phone and camera permissions before launching, so the
        // launcher goes straight on to the dashboard.
        Activity dashboard = PaySteps.dashboard();
        dashboard.findViewById(R.id.nav_mine).performClick();
        // Waits for the default payment order as well as the tab's layout, so the order the
        // settings screen shows is already the server's.
        AppRunner.idleUntil(() -> dashboard.findViewById(R.id.payment_code_barcode_layout) != null
                && !PaymentOrderHelper.getDefaultPayments().isEmpty(), AppRunner.TIMEOUT_MS);
        dashboard.findViewById(R.id.payment_code_barcode_layout).performClick();
        // Runs the click's pending work so the payment-code dialog is showing before its field is
        // looked up.
        AppRunner.idleUntil(() -> true, 0);
        PaySteps.focus(PaySteps.dialog(), R.id.payment_password_code_numeric);
        // No confirm key follows: the fourth digit alone leads the dashboard to start the settings
        // screen, which PaySteps.next picks up.
        PaySteps.typeDigits(PaySteps.dialog(), "1234");
        Activity settings = PaySteps.next(dashboard);
        assertTrue(settings instanceof PaymentSettingsActivity);
        return settings;
    }

    @Test
    public void thePaymentCodeIsChangedAfterTheServerChecksTheOldOne() throws Exception {
        Activity settings = openPaymentSettings();
        settings.findViewById(R.id.layout_change_payment_password).performClick();
        Activity old = PaySteps.next(settings);
        View oldScreen = old.getWindow().getDecorView();
        PaySteps.focus(oldScreen, R.id.payment_code_input);
        PaySteps.typeDigits(oldScreen, "1111");
        PaySteps.pressBar(oldScreen, R.id.add_button);
        assertTrue(AppRunner.idleUntil(() -> PaySteps.dialogTexts().contains(old.getString(R.string.payment_code_error)), AppRunner.TIMEOUT_MS));
        PaySteps.clickText(PaySteps.dialog(), "確定");
        // One delete per wrong digit clears "1111"; without these the right digits would be
        // appended to the wrong ones.
        for (int i = 0; i < 4; i++) {
            PaySteps.pressKey(oldScreen, R.id.key_del);
        }
        PaySteps.typeDigits(oldScreen, "1234");
        PaySteps.pressBar(oldScreen, R.id.add_button);
        // The server accepted the old code, so the screen for the new one is started.
        Activity fresh = PaySteps.next(old);
        View freshScreen = fresh.getWindow().getDecorView();
        PaySteps.focus(freshScreen, R.id.payment_code_pin);
        PaySteps.typeDigits(freshScreen, "5678");
        PaySteps.pressBar(freshScreen, R.id.button_confirm);
        Activity again = PaySteps.next(fresh);
        View againScreen = again.getWindow().getDecorView();
        PaySteps.focus(againScreen, R.id.édit_text);
        PaySteps.typeDigits(againScreen, "5678");
        PaySteps.pressBar(againScreen, R.id.action_button);

        assertTrue(AppRunner.idleUntil(() -> PaySteps.dialogTexts().contains("密碼變更已成功\n未來請改用新的支付密碼"), AppRunner.TIMEOUT_MS));
        // The server's record changed, which proves the change reached the server and not only the
        // success dialog.
        assertEquals("5678", user.paymentCode);
    }

    /** The phone's fingerprint reader stands in as Robolectric's, with a finger enrolled or not. */
    private static void fingerprintReader(int enrolled) {
        // Shadow.extract gives Robolectric's shadow of the application's FingerprintManager, so
        // the settings screen sees the reader configured here.
        ShadowFingerprintManager reader = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        reader.setIsHardwareDetected(true);
        // setDefaultFingerprints takes a count of enrolled fingers: 0 gives a reader with no
        // finger, which the settings screen answers with a dialog instead of turning the switch
        // on.
        reader.setDefaultFingerprints(enrolled);
        AppRunner.grant(Manifest.permission.USE_FINGERPRINT);
    }

    /** A tap on the fingerprint row, a while after the last tap (quicker taps are ignored). */
    private static void tapFingerprintRow(Activity settings) {
        // A second between taps keeps the turning on and the turning off apart; without it the
        // second tap in one test could come too quickly and be ignored.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        settings.findViewById(R.id.layout_fingerprint).performClick();
        AppRunner.idleUntil(() -> true, 0);
    }

    @Test
    public void fingerprintPaymentIsTurnedOnAndOffWhenAFingerIsEnrolled() throws Exception {
        fingerprintReader(0);
        Activity settings = openPaymentSettings();
        tapFingerprintRow(settings);
        assertTrue(PaySteps.dialogTexts().contains("尚未設定指紋,請前往設定"));
        PaySteps.clickText(PaySteps.dialog(), "取消");
        // Closing all screens lets the settings open anew once a finger is enrolled, with no
        // dialog or switch state left from the first try.
        PaySteps.closeAll();

        fingerprintReader(1);
        settings = openPaymentSettings();
        SwitchCompat fido = settings.findViewById(R.id.switch_fido);
        tapFingerprintRow(settings);
        assertTrue(fido.isChecked());
        assertEquals("指紋辨識已開啟", ShadowToast.getTextOfLatestToast());
        // Besides the switch and the toast, the stored value under PREFS_FIDO is checked, so the
        // change is kept and not only drawn.
        assertEquals("PREFS_FIDO_ENABLE", AppUtil.getInstance().new EncryptedPrefs((byte) 0).getString("PREFS_FIDO", ""));

        tapFingerprintRow(settings);
        assertEquals("指紋辨識已關閉", ShadowToast.getTextOfLatestToast());
        assertEquals("PREFS_FIDO_DISABLE", AppUtil.getInstance().new EncryptedPrefs((byte) 0).getString("PREFS_FIDO", ""));
    }

    /** The user's card as the server keeps it once bound, with its number. */
    private void boundCard() {
        // The card's fields as the server lists them; the reset's card check asks for digits five
        // to twelve of card_no, 12345678 in 4556123456789015.
        JsonObject card = new JsonObject();
        for (String[] field : new String[][]{{"id", "C9"}, {"card_type", "1"}, {"bank_code", "812"},
                {"card_no", "4556123456789015"}, {"status", "1"}, {"is_default", "1"}}) {
            card.addProperty(field[0], field[1]);
        }
        // The server's threads read its state while the app runs, so the test changes it only
        // while holding the same lock.
        synchronized (server.state) {
            user.cards.add(card);
        }
    }

    @Test
    public void aForgottenPaymentCodeIsResetWithTheSmsCodeAndTheCardsNumber() throws Exception {
        // The reset's card step needs a bound card to check the typed digits against.
        boundCard();
        Activity dashboard = PaySteps.dashboard();
        dashboard.findViewById(R.id.nav_mine).performClick();
        AppRunner.idleUntil(() -> dashboard.findViewById(R.id.payment_code_barcode_layout) != null, AppRunner.TIMEOUT_MS);
        dashboard.findViewById(R.id.payment_code_barcode_layout).performClick();
        AppRunner.idleUntil(() -> true, 0);
        // The reset starts from the link inside the payment-code dialog; confirming the send there
        // starts the SMS screen.
        PaySteps.dialog().findViewById(R.id.payment_password_forget).performClick();
        PaySteps.clickText(PaySteps.dialog(), "立即發送");
        Activity sms = PaySteps.next(dashboard);
        View smsScreen = sms.getWindow().getDecorView();
        assertTrue(AppRunner.idleUntil(() -> PaySteps.dialogTexts().contains(sms.getString(R.string.payment_send_captcha_success)), AppRunner.TIMEOUT_MS));
        PaySteps.clickText(PaySteps.dialog(), "確定");
        // The server records each SMS code it sends, so the test types it as a person reading the
        // message would.
        String code = server.state.lastSmsCode(user.phone);
        PaySteps.focus(smsScreen, R.id.captcha);
        // A code that surely differs from the sent one: "11111" when the sent code happens to be
        // "00000", otherwise "00000"; the server must reject it.
        PaySteps.typeDigits(smsScreen, code.equals("00000") ? "11111" : "00000");
        PaySteps.pressBar(smsScreen, R.id.submit_button);
        assertTrue(AppRunner.idleUntil(() -> PaySteps.dialogTexts().contains(sms.getString(R.string.error_message_invalid_captcha)), AppRunner.TIMEOUT_MS));
        PaySteps.clickText(PaySteps.dialog(), "否");
        PaySteps.typeDigits(smsScreen, code);
        PaySteps.pressBar(smsScreen, R.id.submit_button);

        Activity cardCheck = PaySteps.next(sms);
        ((CardInputView) cardCheck.findViewById(R.id.card_number)).cardPart2.requestFocus();
        // The second part of the card number field is focused directly and takes 12345678, the
        // middle digits of the bound card.
        PaySteps.typeDigits(cardCheck.getWindow().getDecorView(), "12345678");
        PaySteps.pressBar(cardCheck.getWindow().getDecorView(), R.id.bottom_button);
        Activity fresh = PaySteps.next(cardCheck);
        PaySteps.focus(fresh.getWindow().getDecorView(), R.id.password);
        PaySteps.typeDigits(fresh.getWindow().getDecorView(), "2468");
        PaySteps.pressBar(fresh.getWindow().getDecorView(), R.id.submit_button);
        // The new code is entered on one screen and repeated on the next; only then is it sent to
        // the server.
        Activity again = PaySteps.next(fresh);
        PaySteps.focus(again.getWindow().getDecorView(), R.id.payment_code);
        PaySteps.typeDigits(again.getWindow().getDecorView(), "2468");
        PaySteps.pressBar(again.getWindow().getDecorView(), R.id.bottom_button);

        assertTrue(AppRunner.idleUntil(() -> PaySteps.dialogTexts().contains("密碼變更已成功\n未來請改用新的支付密碼"), AppRunner.TIMEOUT_MS));
        assertEquals("2468", user.paymentCode);
    }

    /** My payment code, opened from the home-screen widget with the payment code: {dashboard, code}. */
    private Activity[] openMyPaymentCode() throws Exception {
        Activity dashboard = PaySteps.dashboard();
        dashboard.findViewById(R.id.nav_mine).performClick();
        // The sync is done once the balance row holds the signed-in balance of 1500 and the
        // profile reports that a payment code is set.
        assertTrue(AppRunner.idleUntil(() -> BalanceRow.getInstance().getDepositedAmount() == 1500
                && ProfileRow.getInstance().isHavePayPassward(), AppRunner.TIMEOUT_MS));
        // The device gets its client id and the server's token before the code screen, which asks
        // the server for barcode keys, opens.
        PaySteps.registeredDevice();

        Application app = RuntimeEnvironment.getApplication();
        // Calling onReceive delivers the widget's broadcast directly, as the system would on a
        // tap; the screen it starts is recorded on the application, read back on the next line.
        new PiWidgetPaymentCodeProvider().onReceive(app, new Intent("tw.com.quavazo.android.pi.VIEW_ACTION_PAYMENT_CODE"));
        Activity home = PaySteps.start(shadowOf(app).getNextStartedActivity());
        // The home screen opens the payment-code dialog itself; its field is waited for before
        // typing.
        AppRunner.idleUntil(() -> PaySteps.dialog().findViewById(R.id.payment_password_code_numeric) != null, AppRunner.TIMEOUT_MS);
        PaySteps.focus(PaySteps.dialog(), R.id.payment_password_code_numeric);
        PaySteps.typeDigits(PaySteps.dialog(), "1234");
        Activity code = PaySteps.next(home);
        TextView countdown = code.findViewById(R.id.txt_date_and_time);
        // A minutes-and-seconds count under ten minutes starts with 0, as "00:00" in renew does,
        // so this waits until the countdown is running.
        assertTrue(AppRunner.idleUntil(() -> countdown.getText().toString().startsWith("0"), AppRunner.TIMEOUT_MS));
        // Index 0 is the screen that asked for the code, to which
        // afterThreeCodesThePaymentCodeIsAskedForAgain hands the code screen's result.
        return new Activity[]{home, code};
    }

    /** What the code screen says once it has shown its three codes. */
    static final String ASK_CODE = "請輸入支付密碼取得新條碼";

    /**
     * The shown code runs out (the countdown ends) and the person asks for a new one; false when
     * the screen asks for the payment code instead.
     */
    private static boolean renew(Activity code) {
        TextView serial = code.findViewById(R.id.txt_barcode_content);
        TextView countdown = code.findViewById(R.id.txt_date_and_time);
        // The serial before renewing, so a renewed code can be told from the old one.
        String old = serial.getText().toString();
        // Five minutes, a code's lifetime, ends the countdown; the screen then shows either the
        // expired-code dialog or, once its codes are used up, the payment-code question.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
        assertTrue(AppRunner.idleUntil(() -> PaySteps.dialogTexts().contains("條碼效期已過\n請更新條碼並重新掃描")
                || PaySteps.dialogTexts().contains(ASK_CODE), AppRunner.TIMEOUT_MS));
        if (PaySteps.dialogTexts().contains(ASK_CODE)) {
            return false;
        }
        PaySteps.clickText(PaySteps.dialog(), "更新條碼");
        // A renewal counts only when both the serial has changed and the countdown has restarted
        // away from 00:00; the question may come here instead.
        assertTrue(AppRunner.idleUntil(() -> PaySteps.dialogTexts().contains(ASK_CODE)
                || !old.equals(serial.getText().toString()) && !"00:00".equals(countdown.getText().toString()),
                AppRunner.TIMEOUT_MS));
        if (PaySteps.dialogTexts().contains(ASK_CODE)) {
            return false;
        }
        // A renewal is also announced by a toast.
        assertEquals("條碼已更新", ShadowToast.getTextOfLatestToast());
        return true;
    }

    @Test
    public void theWidgetOpensMyPaymentCodeBuiltFromTheServersKeysAndRenewedWhenItRunsOut() throws Exception {
        Activity code = openMyPaymentCode()[1];
        String shown = shownCode(code);
        // The eight characters after a two-character prefix are the key the server issued: for a
        // serial of 18 characters, characters 2 to 9, which payBarcodeOtps must hold.
        assertTrue(shown, server.state.payBarcodeOtps.containsKey(shown.substring(2, 10)));

        // The opened dashboard's balance sync may renew the code first, which counts toward the
        // three codes; then the screen asks for the payment code instead of renewing.
        if (renew(code)) {
            // The renewed code is read again through both images, not only the serial text.
            String renewed = shownCode(code);
            assertFalse(shown.equals(renewed));
            assertTrue(server.state.payBarcodeOtps.containsKey(renewed.substring(2, 10)));
        } else {
            assertTrue(PaySteps.dialogTexts().contains(ASK_CODE));
        }
    }

    /** The code's text once its QR code and barcode, read as a shop's scanner reads them, show it. */
    private static String shownCode(Activity code) {
        TextView serial = code.findViewById(R.id.txt_barcode_content);
        // Both images must decode to the serial shown under them; decoding throws while an image
        // is not yet drawn, which counts as not yet and is retried until the timeout.
        assertTrue(AppRunner.idleUntil(() -> {
            try {
                return serial.getText().toString().equals(PaySteps.decode(code.findViewById(R.id.iv_bar_code)))
                        && serial.getText().toString().equals(PaySteps.decode(code.findViewById(R.id.iv_qr_code)));
            } catch (Exception e) {
                return false;
            }
        }, AppRunner.TIMEOUT_MS));
        return serial.getText().toString();
    }

    /** A code is also renewed when the balance changes: at most two renewals lead to the question. */
    @Test
    public void afterThreeCodesThePaymentCodeIsAskedForAgain() throws Exception {
        Activity[] screens = openMyPaymentCode();
        int renewals = 0;
        while (renew(screens[1])) {
            // ++renewals < 3 allows at most two renewals: with the first code that makes three
            // codes, so a third renewal fails the test.
            assertTrue("a fourth code without the payment code", ++renewals < 3);
        }
        // Confirming the question finishes the code screen; returnResult then destroys it and
        // hands its result to the home screen, which must show the payment-code dialog again.
        PaySteps.clickText(PaySteps.dialog(), "確定");
        PaySteps.returnResult(screens[0], screens[1]);
        assertTrue(AppRunner.idleUntil(() -> PaySteps.dialog().findViewById(R.id.payment_password_code_numeric) != null, AppRunner.TIMEOUT_MS));
    }

    /** No screen opens the email flavour of the reset; it is started as the SMS flavour is. */
    @Test
    public void theEmailedCodeOfAResetIsCheckedBeforeTheCardStep() throws Exception {
        boundCard();
        // The user gets an email with status "1", so the email screen has an address to send the
        // reset code to.
        user.email = "ming@example.com";
        user.emailStatus = "1";
        PaySteps.dashboard();
        // Starting the email screen sends the code at once; the success dialog is waited for
        // before anything is typed.
        Activity mail = PaySteps.start(new Intent(RuntimeEnvironment.getApplication(), PaymentCodeEmailActivity.class));
        View screen = mail.getWindow().getDecorView();
        assertTrue(AppRunner.idleUntil(() -> PaySteps.dialogTexts().contains(mail.getString(R.string.email_send_captcha_success)), AppRunner.TIMEOUT_MS));
        PaySteps.clickText(PaySteps.dialog(), "確定");
        String code = server.state.lastMailCode("ming@example.com");
        PaySteps.focus(screen, R.id.captcha);
        PaySteps.typeDigits(screen, code.equals("00000") ? "11111" : "00000");
        PaySteps.pressBar(screen, R.id.submit_button);
        assertTrue(AppRunner.idleUntil(() -> PaySteps.dialogTexts().contains("驗證錯誤，請再次輸入或重發驗證"), AppRunner.TIMEOUT_MS));
        PaySteps.clickText(PaySteps.dialog(), "確定");
        // Five deletes clear the five digits of the wrong code before the right one is typed.
        for (int i = 0; i < 5; i++) {
            PaySteps.pressKey(screen, R.id.key_del);
        }
        PaySteps.typeDigits(screen, code);
        PaySteps.pressBar(screen, R.id.submit_button);
        // A correct emailed code leads on to the card check, as the SMS flavour does.
        assertTrue(PaySteps.next(mail) instanceof CreditCardVerifyActivity);
    }

    @Test
    public void theServersDefaultPaymentOrderIsShownAndAnotherTypePutFirst() throws Exception {
        // The server's order puts balance first, so the settings screen shows its label before
        // anything is changed.
        server.state.paymentOrders.put(user.id, Arrays.asList("balance", "credit_card", "other"));
        Activity settings = openPaymentSettings();
        TextView order = settings.findViewById(R.id.text_payment_order);
        assertEquals("餘額", order.getText().toString());

        settings.findViewById(R.id.layout_payment_order).performClick();
        Activity list = PaySteps.next(settings);
        // Picking the second entry and saving moves credit_card to the front; the others keep
        // their order, giving credit_card, balance, other.
        PaySteps.clickText(list.getWindow().getDecorView(), "2. 信用卡");
        list.findViewById(R.id.payment_order_save).performClick();
        // The list screen was started for a result; returnResult closes it and delivers its
        // result, which is what updates the order's label.
        PaySteps.returnResult(settings, list);

        assertEquals("信用卡", order.getText().toString());
        assertEquals(Arrays.asList("credit_card", "balance", "other"), PaymentOrderHelper.getPaymentTypes());
    }

    @Test
    public void aBoundTelecomBillPaymentIsListedAndUnbound() throws Exception {
        // A bound telecom bill instrument (status "1"); unbinding sets status on this same
        // JsonObject, which the last assertion reads.
        JsonObject telecom = new JsonObject();
        for (String[] field : new String[][]{{"id", "I1"}, {"provider", "FET"}, {"provider_name", "遠傳電信帳單付款"},
                {"phone", "0912345678"}, {"status", "1"}}) {
            telecom.addProperty(field[0], field[1]);
        }
        synchronized (server.state) {
            // The server keeps each user's instruments as a list it can change, so the seeded one
            // is wrapped in a new ArrayList.
            server.state.paymentInstruments.put(user.id, new ArrayList<>(Arrays.asList(telecom)));
        }
        Activity dashboard = PaySteps.dashboard();
        dashboard.findViewById(R.id.nav_mine).performClick();
        AppRunner.idleUntil(() -> dashboard.findViewById(R.id.payment_code_history_layout) != null, AppRunner.TIMEOUT_MS);
        dashboard.findViewById(R.id.payment_code_history_layout).performClick();
        Activity list = PaySteps.next(dashboard);
        View screen = list.getWindow().getDecorView();
        // The instrument's name appears once the list has been fetched from the server.
        assertTrue(AppRunner.idleUntil(() -> PaySteps.findText(screen, "遠傳電信帳單付款") != null, AppRunner.TIMEOUT_MS));

        PaySteps.clickText(screen, "解除綁定");
        // The first tap only asks; the second, inside the dialog, unbinds.
        assertTrue(PaySteps.dialogTexts().contains("是否要解除綁定電信帳單付款？"));
        PaySteps.clickText(PaySteps.dialog(), "解除綁定");
        // After unbinding, the same row offers to bind the instrument again.
        assertTrue(AppRunner.idleUntil(() -> PaySteps.findText(screen, "綁定遠傳電信帳單付款") != null, AppRunner.TIMEOUT_MS));
        assertEquals("0", telecom.get("status").getAsString());
    }

    @Test
    public void aPhoneBarcodeIsSavedAndClearedFromTheMineTab() throws Exception {
        Activity dashboard = PaySteps.dashboard();
        dashboard.findViewById(R.id.nav_mine).performClick();
        AppRunner.idleUntil(() -> dashboard.findViewById(R.id.point_barcode) != null, AppRunner.TIMEOUT_MS);
        dashboard.findViewById(R.id.point_barcode).performClick();
        Activity carrier = PaySteps.next(dashboard);
        View screen = carrier.getWindow().getDecorView();
        FormInputView input = carrier.findViewById(R.id.input_barcode);
        BottomButtonBar save = carrier.findViewById(R.id.save_button);

        input.editText.setText("/ab12");
        // "/ab12" is too short for a carrier, so the save bar stays disabled; "/ab12cd3" enables
        // it.
        assertFalse(save.isEnabled());
        input.editText.setText("/ab12cd3");
        PaySteps.pressBar(screen, R.id.save_button);
        assertTrue(AppRunner.idleUntil(() -> PaySteps.dialogTexts().contains("於指定合作商店消費\n之電子發票即可存入此載具中"), AppRunner.TIMEOUT_MS));
        // The server receives the carrier in upper case, "/AB12CD3", though it was typed in lower
        // case.
        assertEquals("/AB12CD3", server.state.phoneBarcodes.get(user.id));
        PaySteps.clickText(PaySteps.dialog(), "確定");

        // Saving an empty field removes the carrier, after which the server holds an empty string
        // for the user.
        input.editText.setText("");
        PaySteps.pressBar(screen, R.id.save_button);
        assertTrue(AppRunner.idleUntil(() -> PaySteps.dialogTexts().contains("手機條碼移除完成"), AppRunner.TIMEOUT_MS));
        assertEquals("", server.state.phoneBarcodes.get(user.id));
    }
}
