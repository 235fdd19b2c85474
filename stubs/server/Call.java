package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Part of the stand-in for the app's server: one decrypted request as a handler sees it, with
 * the server's state and the helpers to answer it.
 */
public final class Call {
    public final String path;
    /** The request's JSON body, decrypted. */
    public final JsonObject body;
    public final ServerState state;
    /** Headers: "via" is the app's session token, "uToken" the SHA-1 of its profile id. */
    public final String via;
    public final String uToken;
    /** Field "1": the app's client info ("C0:C1"), Base64-decoded; null when the request has none. */
    public final String clientInfo;
    /** An uploaded file (multipart field other than "0" and "1"), or null. */
    public final byte[] file;
    /** Where this server is reached, for URLs it hands out ("https://127.0.0.1:port"). */
    public final String baseUrl;

    Call(String path, JsonObject body, ServerState state, String via, String uToken, String clientInfo, byte[] file, String baseUrl) {
        this.path = path;
        this.body = body;
        this.state = state;
        this.via = via == null ? "" : via;
        this.uToken = uToken == null ? "" : uToken;
        this.clientInfo = clientInfo;
        this.file = file;
        this.baseUrl = baseUrl;
    }

    /** A field the call needs: missing or empty, the request is refused. */
    public String field(String name) throws ApiError {
        String value = opt(name, "");
        if (value.isEmpty()) {
            throw ApiError.invalid("E_MISSING_FIELD", "缺少欄位 " + name);
        }
        return value;
    }

    public String opt(String name, String fallback) {
        JsonElement value = body.get(name);
        return value == null || value.isJsonNull() ? fallback : value.getAsString();
    }

    public boolean has(String name) {
        return body.has(name);
    }

    /** The session of this app process, made on first use. */
    public ServerState.Session session() {
        ServerState.Session session = state.sessions.get(via);
        if (session == null) {
            session = new ServerState.Session();
            state.sessions.put(via, session);
        }
        return session;
    }

    /**
     * The signed-in user: the session's, else the one the uToken header names, else (for a
     * request without those headers) the one the app's client info was last signed in as; or null.
     */
    public ServerState.User userOrNull() {
        ServerState.Session session = state.sessions.get(via);
        ServerState.User user = session != null && session.userId != null ? state.users.get(session.userId) : null;
        if (user == null) {
            user = state.userByToken(uToken);
            if (user != null) {
                session().userId = user.id;
            }
        }
        if (user == null && via.isEmpty() && uToken.isEmpty() && clientInfo != null) {
            return state.users.get(state.clientUsers.get(clientInfo));
        }
        if (user != null && clientInfo != null) {
            state.clientUsers.put(clientInfo, user.id);
        }
        return user;
    }

    /** The signed-in user; without one the app is told its client is not valid (it then logs out). */
    public ServerState.User user() throws ApiError {
        ServerState.User user = userOrNull();
        if (user == null) {
            throw new ApiError("InvalidClientException", "E_NOT_SIGNED_IN", "請重新登入");
        }
        return user;
    }

    /** The app's success reply: status "success" and the data as a JSON string under "response". */
    public static JsonObject ok(JsonObject response) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "success");
        reply.addProperty("response", response.toString());
        return reply;
    }

    /** A success reply whose data is {"result": result}. */
    public static JsonObject result(String result) {
        JsonObject response = new JsonObject();
        response.addProperty("result", result);
        return ok(response);
    }

    /** A "success" reply that carries one field (a list, or an object). */
    public static JsonObject success(String name, com.google.gson.JsonElement value) {
        JsonObject response = new JsonObject();
        response.addProperty("result", "success");
        response.add(name, value);
        return ok(response);
    }

    /** Whether a reply of ok()'s form carries result "success". */
    public static boolean succeeded(JsonObject reply) {
        return reply.get("response").getAsString().contains("\"result\":\"success\"");
    }

    /** A "failure" answer with the code and message the app shows (through its error code table). */
    public static JsonObject failure(String code, String message) {
        JsonObject response = new JsonObject();
        response.addProperty("result", "failure");
        response.addProperty("err_code", code);
        response.addProperty("err_message", message);
        return ok(response);
    }

    /** A field of a JSON object as text: "" when missing or null, an object or list as its JSON. */
    public static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    /** The first object whose field key is value, or null. */
    public static JsonObject find(Iterable<JsonObject> objects, String key, String value) {
        for (JsonObject object : objects) {
            if (value.equals(text(object, key))) {
                return object;
            }
        }
        return null;
    }

    /** A field that must hold a JSON object; without one the request is refused. */
    public static JsonObject object(JsonObject parent, String name) throws ApiError {
        JsonElement value = parent.get(name);
        if (value == null || !value.isJsonObject()) {
            throw ApiError.invalid("E_MISSING_FIELD", "缺少欄位 " + name);
        }
        return value.getAsJsonObject();
    }

    /** The server's time as the app reads times. */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A reply that the app reads as a whole (ApiRequest4, plain JSON calls): status "success" and the fields. */
    public static JsonObject flat(JsonObject fields) {
        JsonObject reply = fields.deepCopy();
        reply.addProperty("status", "success");
        return reply;
    }
}
