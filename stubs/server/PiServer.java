package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the app's own server, which can't be had here: an HTTPS server on a free
 * loopback port (certificate for localhost and 127.0.0.1 in stubs/server/server.p12, signed by
 * the CA that the app trusts as raw resource "pi"/"backend") that speaks the app's protocol and
 * answers from the state it keeps in memory (ServerState).
 *
 * The protocol, as the app's requests write it:
 * - ApiRequest2, ApiRequest4, AvatarUploadRequest: a form (or multipart) POST; field "0" is the
 *   JSON body sealed with the app's key ("C2", or "" while unset), field "1" the Base64 of the
 *   client info; headers "via" (session token) and "uToken" (SHA-1 of the profile id). The reply
 *   is sealed with the same key: {"status": "success", "response": "<JSON text>"} or
 *   {"status": "error", "err_type", "err_code", "err_message"}.
 * - EncryptedJsonRequest: field "0" sealed with the day key and no field "1"; the reply is sealed
 *   with the day key, and its "response" once more with the device's key.
 * - Plain JSON POSTs (Volley's JsonObjectRequest, GuestPaymentTask) get plain JSON.
 * - Plain multipart uploads (FileUploadTask: text fields and a file, no field "0") get plain JSON.
 * A request that no known key opens is answered, sealed with the day key, with an ErrorException.
 *
 * GET serves the files the server keeps (ServerState.files, such as uploaded avatars).
 * Calls are handled one at a time under the state's lock: one Handler per path (on), and for
 * paths that are hidden strings in the app (they arrive empty, or as a path the stand-in does not
 * name) a Handler chosen by what the request carries (onHidden).
 */
public final class PiServer {

    /** The base-URL setting that AppUtil reads: "https://127.0.0.1:port" while a stand-in runs. */
    public static final String URL_PROPERTY = "pi.server";

    /** Answers one call from its request and the state. */
    public interface Handler {
        JsonObject handle(Call call) throws ApiError;
    }

    private static final char[] KEYSTORE_PASSWORD = "standin".toCharArray();

    static {
        // The app's "via" header: Android's HttpURLConnection sends it, the JDK's (which serves
        // the app under Robolectric) drops it unless told otherwise before its first connection.
        System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
    }

    public final ServerState state = new ServerState();
    private final Map<String, Handler> byPath = new HashMap<>();
    private final List<Hidden> hidden = new ArrayList<>();
    private HttpsServer http;
    private ExecutorService executor;

    public PiServer() {
        AccountCalls.register(this);
        SecurityCalls.register(this);
        SyncCalls.register(this);
        PaymentCalls.register(this);
        CardCalls.register(this);
        HomeCalls.register(this);
        ShopCalls.register(this);
        LibraryCalls.register(this);
        BillCalls.register(this);
        ParkingCalls.register(this);
        HistoryCalls.register(this);
        PaymentCodeCalls.register(this);
        TransferCalls.register(this);
        RequestCalls.register(this);
        CardBillCalls.register(this);
        OrderCalls.register(this);
    }

    /** Answers the calls to one path. */
    public void on(String path, Handler handler) {
        byPath.put(path, handler);
    }

    /** The handler that answers a path so far, or null: for a handler that takes over only some calls. */
    public Handler handler(String path) {
        return byPath.get(path);
    }

    /**
     * Answers calls whose path is hidden: the first registered whose request style matches
     * (sealed with the day key alone, as EncryptedJsonRequest does, or with the app's key) and whose
     * body carries every one of the fields.
     */
    public void onHidden(boolean daySealed, Handler handler, String... fields) {
        hidden.add(new Hidden(daySealed, fields, handler));
    }

    /** Starts on a free loopback port and points the app at it (system property pi.server). */
    public PiServer start() throws IOException {
        return start(0);
    }

    public PiServer start(int port) throws IOException {
        http = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        http.createContext("/", this::exchange);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "pi-server");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        http.start();
        System.setProperty(URL_PROPERTY, url());
        return this;
    }

    public String url() {
        return "https://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        if (url().equals(System.getProperty(URL_PROPERTY))) {
            System.clearProperty(URL_PROPERTY);
        }
        http.stop(0);
        executor.shutdownNow();
    }

    /** The README's start: server.PiServer [port] [device key]; runs until stopped. */
    public static void main(String[] args) throws IOException, InterruptedException {
        PiServer server = new PiServer();
        if (args.length > 1) {
            server.state.deviceKey = args[1];
        }
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(URL_PROPERTY + "=" + server.url());
        Thread.currentThread().join();
    }

    private static SSLContext sslContext() throws IOException {
        String path = System.getProperty("pi.server.keystore", "stubs/server/server.p12");
        try (InputStream in = new FileInputStream(path)) {
            KeyStore keys = KeyStore.getInstance("PKCS12", "SUN");
            keys.load(in, KEYSTORE_PASSWORD);
            KeyManagerFactory managers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            managers.init(keys, KEYSTORE_PASSWORD);
            // The first provider's TLS: under Robolectric that is Conscrypt, since the JDK's own
            // TLS can't start once Conscrypt leads the providers.
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(managers.getKeyManagers(), null, null);
            return context;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private void exchange(HttpExchange exchange) throws IOException {
        try {
            byte[] raw = exchange.getRequestBody().readAllBytes();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            String via = exchange.getRequestHeaders().getFirst("via");
            String uToken = exchange.getRequestHeaders().getFirst("uToken");
            String path = exchange.getRequestURI().getPath();
            byte[] out;
            synchronized (state) {
                out = "GET".equals(exchange.getRequestMethod()) ? state.files.get(path)
                        : answer(path, type == null ? "" : type, raw, via, uToken).getBytes(StandardCharsets.UTF_8);
                if ("GET".equals(exchange.getRequestMethod()) && out != null) {
                    state.served.add(path);
                }
            }
            if (out == null) {
                throw new NoSuchCall();
            }
            exchange.getResponseHeaders().set("Content-Type", "GET".equals(exchange.getRequestMethod())
                    ? "application/octet-stream" : "text/plain; charset=UTF-8");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(out);
            }
        } catch (NoSuchCall e) {
            exchange.sendResponseHeaders(404, -1);
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private String answer(String path, String type, byte[] raw, String via, String uToken) throws NoSuchCall {
        if (type.startsWith("application/json")) {
            JsonObject body = asObject(new String(raw, StandardCharsets.UTF_8));
            Call call = new Call(path, body == null ? new JsonObject() : body, state, via, uToken, null, null, url());
            return dispatch(call, false).toString();
        }
        Map<String, String> fields = new HashMap<>();
        byte[] file = type.startsWith("multipart/") ? multipart(raw, type, fields) : form(raw, fields);
        if (type.startsWith("multipart/") && !fields.containsKey("0")) {
            JsonObject plain = new JsonObject();
            fields.forEach(plain::addProperty);
            return dispatch(new Call(path, plain, state, via, uToken, null, file, url()), false).toString();
        }
        boolean daySealed = !fields.containsKey("1");
        JsonObject body = null;
        String key = null;
        for (String candidate : keys(daySealed)) {
            body = asObject(ServerCipher.decrypt(candidate, fields.get("0")));
            if (body != null) {
                key = candidate;
                break;
            }
        }
        if (body == null) {
            JsonObject refused = new ApiError("ErrorException", "E_KEY", "無法解讀請求").reply();
            return ServerCipher.encrypt(ServerCipher.todayKey(), refused.toString());
        }
        String clientInfo = daySealed ? null
                : new String(Base64.getMimeDecoder().decode(fields.get("1")), StandardCharsets.UTF_8);
        JsonObject reply = dispatch(new Call(path, body, state, via, uToken, clientInfo, file, url()), daySealed);
        if (daySealed && reply.has("response")) {
            if (state.deviceKey == null) {
                reply = new ApiError("InvalidClientException", "E_DEVICE", "裝置不明").reply();
            } else {
                reply.addProperty("response", ServerCipher.encrypt(state.deviceKey, reply.get("response").getAsString()));
            }
        }
        return ServerCipher.encrypt(key, reply.toString());
    }

    private JsonObject dispatch(Call call, boolean daySealed) throws NoSuchCall {
        Handler handler = byPath.get(call.path);
        if (handler == null) {
            for (Hidden candidate : hidden) {
                if (candidate.matches(call, daySealed)) {
                    handler = candidate.handler;
                    break;
                }
            }
        }
        if (handler == null) {
            throw new NoSuchCall();
        }
        try {
            return handler.handle(call);
        } catch (ApiError e) {
            return e.reply();
        }
    }

    /** The keys a request may be sealed with: the day keys, or the app keys. */
    private Set<String> keys(boolean daySealed) {
        Set<String> keys = new LinkedHashSet<>();
        if (!daySealed) {
            keys.addAll(state.appKeys);
        }
        keys.addAll(ServerCipher.dayKeys());
        return keys;
    }

    private static JsonObject asObject(String text) {
        if (text == null) {
            return null;
        }
        try {
            JsonElement element = new JsonParser().parse(text);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static byte[] form(byte[] raw, Map<String, String> fields) {
        for (String pair : new String(raw, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return null;
    }

    /** Reads the text parts into fields and returns the file part's bytes (null without one). */
    private static byte[] multipart(byte[] raw, String type, Map<String, String> fields) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0];
        String all = new String(raw, StandardCharsets.ISO_8859_1);
        byte[] file = null;
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (split < 0 || name < 0 || name > split) {
                continue;
            }
            String field = part.substring(name + 6, part.indexOf('"', name + 6));
            String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (part.substring(0, split).contains("filename=")) {
                file = bytes;
            } else {
                fields.put(field, new String(bytes, StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    private static final class Hidden {
        final boolean daySealed;
        final String[] fields;
        final Handler handler;

        Hidden(boolean daySealed, String[] fields, Handler handler) {
            this.daySealed = daySealed;
            this.fields = fields;
            this.handler = handler;
        }

        boolean matches(Call call, boolean daySealed) {
            if (daySealed != this.daySealed) {
                return false;
            }
            for (String field : fields) {
                if (!call.has(field)) {
                    return false;
                }
            }
            return true;
        }
    }

    private static final class NoSuchCall extends Exception {
    }
}
