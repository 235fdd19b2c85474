package app.payment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.robolectric.shadows.ShadowDialog;

import server.PiServer;
import tw.com.quavazo.android.pi.R;

/**
 * What the card, bank account and withdrawal tests share: the signed-in start to the dashboard's
 * "我的" tab, pressing the app's number keys, tapping list rows, handing a screen's result back,
 * and a person's steps on a page outside the app (the card issuer's 3-D Secure page).
 */
final class CardScreens {
    static final String PHONE = "0912345678";

    private CardScreens() {
    }

    /** A signed-in start from the launcher to the dashboard, once the start's syncs are done, on its "我的" tab. */
    static Activity mineTab(PiServer server) throws Exception {
        AppRunner.grantPhonePermission();
        Activity welcome = AppRunner.launch();
        Activity dashboard = AppRunner.start(AppRunner.nextStartedActivity(welcome));
        dashboard.findViewById(R.id.nav_mine).performClick();
        AppRunner.idleUntil(() -> false, 1500);
        return dashboard;
    }

    /** A bank account bound before, the default, as the server holds it (bank 812, ends in 7890). */
    static JsonObject boundAccount() {
        JsonObject account = new JsonObject();
        for (String[] field : new String[][]{{"id", "700"}, {"status", "1"}, {"bank_code", "812"}, {"account_no", "00001234567890"},
                {"last_4_code", "7890"}, {"is_default", "1"}, {"created_at", "2025-01-01 10:00:00"}, {"updated_at", "2025-01-01 10:00:00"}}) {
            account.addProperty(field[0], field[1]);
        }
        return account;
    }

    /**
     * Ends a test: work enqueued from now on is held, the requests and syncs under way finish
     * into this test's database (not the next test's), then the server stops.
     */
    static void stop(PiServer server) {
        WorkQueue.clear();
        AppRunner.idleUntil(() -> false, 2000);
        server.stop();
    }

    /** The screen that an activity started from a tap, started as the system starts it. */
    static Activity next(Activity from) throws Exception {
        return AppRunner.start(AppRunner.nextStartedActivity(from));
    }

    /** Presses the keys of the app's number keyboard, one character at a time. */
    static void type(View keyboard, String digits) {
        int[] keys = {R.id.key0, R.id.key1, R.id.key2, R.id.key3, R.id.key4, R.id.key5, R.id.key6, R.id.key7, R.id.key8, R.id.key9};
        for (char digit : digits.toCharArray()) {
            View button = keyboard.findViewById(keys[digit - '0']).findViewById(R.id.key_button);
            long now = SystemClock.uptimeMillis();
            button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
            button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        }
    }

    /** Taps the row at a position of a list. */
    static void tapRow(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** The texts of a list's rows, laid out as the screen shows them. */
    static String rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return AppRunner.visibleTexts(list).toString();
    }

    /** Returns a finished screen's result to the screen that started it with this intent. */
    static void giveResult(Activity to, Intent asked, Activity from) {
        shadowOf(to).receiveResult(asked, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** The texts of the dialog shown last. */
    static String dialogText() {
        return AppRunner.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
    }

    /** Confirms the dialog shown last. */
    static void confirmDialog() {
        ((BaseDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
    }

    /**
     * What a person's browser does on the issuer's 3-D Secure page: posts its form (the
     * parameters the app posted, and the code the person got) and returns where the page sends
     * the browser back to.
     */
    static String submitSecurePage(String url, String parameters, String code) throws Exception {
        JsonObject form = new JsonObject();
        for (String pair : parameters.split("&")) {
            form.addProperty(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        form.addProperty("otp", code);
        KeyStore keys = KeyStore.getInstance(KeyStore.getDefaultType());
        keys.load(null, null);
        try (InputStream ca = new FileInputStream("src/main/res/raw/pi.crt")) {
            keys.setCertificateEntry("ca", CertificateFactory.getInstance("X.509").generateCertificate(ca));
        }
        TrustManagerFactory managers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        managers.init(keys);
        SSLContext trust = SSLContext.getInstance("TLS");
        trust.init(null, managers.getTrustManagers(), null);
        HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
        connection.setSSLSocketFactory(trust.getSocketFactory());
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        String reply = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return new JsonParser().parse(reply).getAsJsonObject().get("return_url").getAsString();
    }
}
