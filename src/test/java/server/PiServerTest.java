/*
 * Exercises the server's protocol on a plain JVM with no Android runtime. setUp starts a PiServer
 * and builds a TLS context that trusts only the certificate in the app's raw resources. postSealed
 * encrypts a JSON body with ServerCipher under a given key and sends it as form fields over HTTPS.
 * post decrypts the reply with the same key. Most replies carry a "response" field that is itself
 * JSON text, which response parses a second time.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.Base64;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The stand-in server's protocol on a plain JVM: requests sealed as the app seals them, over
 * HTTPS trusted through the CA the app ships.
 */
public class PiServerTest {
    private PiServer server;
    private SSLContext trust;

    @Before
    public void setUp() throws Exception {
        server = new PiServer().start();
        KeyStore keys = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with nulls yields an empty key store, so the one certificate added next is the
        // only trusted root.
        keys.load(null, null);
        try (InputStream ca = new FileInputStream("src/main/res/raw/pi.crt")) {
            keys.setCertificateEntry("ca", CertificateFactory.getInstance("X.509").generateCertificate(ca));
        }
        TrustManagerFactory managers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        managers.init(keys);
        trust = SSLContext.getInstance("TLS");
        // No key managers are given, so the client presents no certificate of its own.
        trust.init(null, managers.getTrustManagers(), null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Posts like ApiRequest2: field "0" sealed with key, field "1" the client info; returns the reply opened with key. */
    private JsonObject post(String path, String key, JsonObject body) throws Exception {
        return open(key, postSealed(path, key, body));
    }

    private static JsonObject open(String key, String sealed) {
        String plain = ServerCipher.decrypt(key, sealed);
        // ServerCipher.decrypt yields null when the key cannot open the text, and open then
        // returns null; the refused-key test relies on this.
        return plain == null ? null : new JsonParser().parse(plain).getAsJsonObject();
    }

    private String postSealed(String path, String key, JsonObject body) throws Exception {
        // Field "0" holds the sealed body and field "1" holds ":" in Base64; both are URL-encoded,
        // since Base64 can contain + and /.
        String form = "0=" + URLEncoder.encode(ServerCipher.encrypt(key, body.toString()), "UTF-8")
                + "&1=" + URLEncoder.encode(Base64.getEncoder().encodeToString(":".getBytes()), "UTF-8") + "&";
        // The base address is read from the system property named by PiServer.URL_PROPERTY, not
        // from the server object.
        HttpsURLConnection connection = (HttpsURLConnection) new URL(System.getProperty(PiServer.URL_PROPERTY) + path).openConnection();
        connection.setSSLSocketFactory(trust.getSocketFactory());
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        // Every request carries the same via value, so all calls within a test run as one session
        // on the server.
        connection.setRequestProperty("via", "SESSION0000000001");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // A status other than 200 fails the test before the body is read.
        assertEquals(HttpURLConnection.HTTP_OK, connection.getResponseCode());
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static JsonObject json(String... pairs) {
        JsonObject body = new JsonObject();
        // Arguments are read as name, value pairs; an odd count throws on the last name.
        for (int i = 0; i < pairs.length; i += 2) {
            body.addProperty(pairs[i], pairs[i + 1]);
        }
        return body;
    }

    private static JsonObject response(JsonObject reply) {
        return new JsonParser().parse(reply.get("response").getAsString()).getAsJsonObject();
    }

    @Test
    public void bindsAPhoneThroughTheSmsCodeItSentAndSignsInAtAHiddenPath() throws Exception {
        assertEquals("success", response(post("/api/auth/link-mobile-number", "", json("mobile_number", "0912345678"))).get("result").getAsString());
        assertEquals("sent", response(post("/api/auth/verify-sms", "", json("mobile_number", "0912345678"))).get("result").getAsString());
        // A wrong code is tried first, so the test shows that "matched" depends on the real code.
        assertEquals("not_matched", response(post("/api/auth/verify", "", json("type", "sms", "code", "x"))).get("result").getAsString());
        // The code is read from the server's state, because no text message is delivered.
        String code = server.state.lastSmsCode("0912345678");
        JsonObject matched = response(post("/api/auth/verify", "", json("type", "sms", "code", code)));
        assertEquals("matched", matched.get("result").getAsString());
        post("/api/auth/link-passwd", "", json("passwd", "abc12345"));

        // The root path accepts account and password; a wrong password gets "failure" before the
        // right one succeeds.
        JsonObject wrong = response(post("/", "", json("account", "0912345678", "passwd", "nope", "c", "1")));
        assertEquals("failure", wrong.get("result").getAsString());
        JsonObject signedIn = response(post("/", "", json("account", "0912345678", "passwd", "abc12345", "c", "1")));
        assertEquals("success", signedIn.get("result").getAsString());
        // Signing in returns the same user that the SMS match created.
        assertEquals(matched.get("user_id").getAsString(), signedIn.get("user_id").getAsString());
        assertEquals("1", signedIn.get("user_status").getAsString());
    }

    @Test
    public void aRequestNoKnownKeyOpensIsRefusedUnderTheDayKey() throws Exception {
        // A key unknown to the server cannot open the reply, and the reply is instead sealed under
        // ServerCipher.todayKey.
        String sealed = postSealed("/api/user/get-basic-info", "unknown-key-0123456789", json("now", "1"));
        assertNull(open("unknown-key-0123456789", sealed));
        JsonObject refused = open(ServerCipher.todayKey(), sealed);
        assertEquals("error", refused.get("status").getAsString());
        assertEquals("ErrorException", refused.get("err_type").getAsString());
        // The app's unset key opens, but no one is signed in on this session.
        assertEquals("InvalidClientException", post("/api/user/get-basic-info", "", json("now", "1")).get("err_type").getAsString());
    }
}
