/*
 * Each test queues one request through AppUtil's request queue against a server started in setUp,
 * whose device key is first set to this device's id. Volley hands responses and errors to the main
 * looper, and Robolectric doesn't run that looper by itself. So await idles it in 20 ms steps
 * until a callback has filled the test's list, failing after 30 seconds. Answers are then checked
 * both as the JSON the callback received and, under server.state's lock, as the state the server
 * kept.
 */
package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Looper;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.PiServer;
import server.ServerState;
import tw.com.quavazo.android.pi.netdata.response.BaseResponse;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's requests, queued through AppUtil.addToRequestQueue, against the running stand-in
 * server over HTTPS (trusted through the raw CA resource).
 */
@RunWith(RobolectricTestRunner.class)
public class RequestLayerTest {
    private PiServer server;

    @Before
    public void startServer() throws Exception {
        server = new PiServer().start();
        server.state.deviceKey = DeviceUtil.getDeviceId();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, where Volley delivers, until the answer is in. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // 30000 ms is the whole budget. Each pass checks the condition, idles the main looper so
        // queued callbacks run, then sleeps 20 ms so the network side can progress.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("no answer from the stand-in", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void apiRequest2IsOpenedAndAnsweredFromTheServersState() throws Exception {
        List<JSONObject> answers = new ArrayList<>();
        JSONObject body = new JSONObject().put("mobile_number", "0912345678");
        AppUtil.getInstance().addToRequestQueue(new ApiRequest2(AppUtil.getApiUrl("/api/auth/link-mobile-number"), body,
                answers::add, error -> fail(error.toString())), false);
        await(() -> !answers.isEmpty());

        // The answer carries the server's body as a string under response, so that string is
        // parsed a second time to read result.
        assertEquals("success", new JSONObject(answers.get(0).getString("response")).getString("result"));
        synchronized (server.state) {
            System.out.println("SESSIONS " + server.state.sessions.keySet() + " token=" + AppUtil.sessionToken);
            // The pending phone is looked up under AppUtil.sessionToken, which ties the server's
            // session to the one the app holds.
            assertEquals("0912345678", server.state.sessions.get(AppUtil.sessionToken).pendingPhone);
        }
    }

    @Test
    public void encryptedJsonRequestRegistersTheDeviceAndOpensBothLayers() throws Exception {
        List<JSONObject> answers = new ArrayList<>();
        // The registration's path is a hidden string: it arrives empty.
        AppUtil.getInstance().addToRequestQueue(new EncryptedJsonRequest(AppUtil.getApiUrl(""), DeviceUtil.buildDeviceInfo(""),
                answers::add, error -> fail(error.toString()), (byte) 0), false);
        await(() -> !answers.isEmpty());

        // The server's device record is looked up by the client_id the app received, and its
        // secret must match the client_secret_key in the same answer.
        JSONObject device = new JSONObject(answers.get(0).getString("response"));
        synchronized (server.state) {
            ServerState.Device registered = server.state.devices.get(device.getString("client_id"));
            assertNotNull(registered);
            assertEquals(registered.clientSecretKey, device.getString("client_secret_key"));
        }
    }

    @Test
    public void aKeyTheServerNeverGaveEndsInTheErrorNotifier() throws Exception {
        // The stored value is committed before the request is queued, so the request finds it
        // already saved.
        AppUtil.EncryptedPrefs prefs = AppUtil.getInstance().new EncryptedPrefs();
        prefs.putString("C2", "a-key-the-server-never-gave");
        prefs.editor.commit();
        List<VolleyError> errors = new ArrayList<>();
        AppUtil.getInstance().addToRequestQueue(new ApiRequest2(AppUtil.getApiUrl("/api/auth/link-mobile-number"),
                new JSONObject().put("mobile_number", "0912345678"), answer -> fail(answer.toString()), errors::add), false);
        await(() -> !errors.isEmpty());

        // The error's message is itself a JSON string, so it is parsed to read err_type.
        assertEquals("ErrorException", new JSONObject(errors.get(0).getMessage()).getString("err_type"));
    }

    @Test
    public void aRefusedCallEndsAsAnInvalidRequestException() throws Exception {
        List<Integer> codes = new ArrayList<>();
        // Five digits is a mobile number the server refuses, so the call ends in the error
        // callback.
        JSONObject body = new JSONObject().put("mobile_number", "12345");
        AppUtil.getInstance().addToRequestQueue(new ApiRequest4<JSONObject, BaseResponse>(body, AppUtil.getApiUrl("/api/auth/link-mobile-number"),
                BaseResponse.class, answer -> fail("answered"), codes::add), false);
        await(() -> !codes.isEmpty());

        // 5: the reply's error was raised as an InvalidRequestException while parsing.
        assertEquals(Integer.valueOf(5), codes.get(0));
    }
}
