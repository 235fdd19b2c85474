package server;

import com.google.gson.JsonObject;

/**
 * Part of the stand-in for the app's server: the city library's card calls. The library's readers
 * are ServerState.libraryReaders; a user links a reader's card with the reader's ID number and
 * library password, and then shows the card after entering the payment code. Refusals carry the
 * codes the app knows (80001 to 80003 for library data, 821 for a wrong payment code).
 */
final class LibraryCalls {

    private LibraryCalls() {
    }

    static void register(PiServer server) {
        server.on("/api/enterprise/library/auth/check", LibraryCalls::check);
        server.on("/api/enterprise/library/auth/update", LibraryCalls::update);
        server.on("/api/enterprise/library/auth/get", LibraryCalls::get);
    }

    /** Whether the user has linked a card of this library: has_auth_data "Y" or "N". */
    static JsonObject check(Call call) throws ApiError {
        JsonObject reader = linked(call, call.user(), call.field("gov_source"));
        JsonObject response = new JsonObject();
        response.addProperty("result", "success");
        response.addProperty("has_auth_data", reader == null ? "N" : "Y");
        return Call.ok(response);
    }

    /** Links the reader whose ID number and library password these are to the user. */
    static JsonObject update(Call call) throws ApiError {
        ServerState.User user = call.user();
        String source = call.field("gov_source");
        JsonObject reader = call.state.libraryReaders.get(source + ":" + call.opt("idno", ""));
        if (reader == null || !call.opt("idno", "").equals(user.idno)) {
            return failure("80001");
        }
        if (!reader.get("password").getAsString().equals(call.opt("password", ""))) {
            return failure("80002");
        }
        reader.addProperty("user_id", user.id);
        return card(reader);
    }

    /** The linked card, once the user's payment code is right. */
    static JsonObject get(Call call) throws ApiError {
        ServerState.User user = call.user();
        if (user.paymentCode.isEmpty() || !user.paymentCode.equals(call.opt("payment_code", ""))) {
            return failure("821");
        }
        JsonObject reader = linked(call, user, call.field("gov_source"));
        return reader == null ? failure("80003") : card(reader);
    }

    private static JsonObject linked(Call call, ServerState.User user, String source) {
        for (java.util.Map.Entry<String, JsonObject> entry : call.state.libraryReaders.entrySet()) {
            JsonObject reader = entry.getValue();
            if (entry.getKey().startsWith(source + ":") && reader.has("user_id")
                    && reader.get("user_id").getAsString().equals(user.id)) {
                return reader;
            }
        }
        return null;
    }

    private static JsonObject card(JsonObject reader) {
        JsonObject response = new JsonObject();
        response.addProperty("result", "success");
        response.addProperty("auth_id", reader.get("card_number").getAsString());
        response.addProperty("user_name", reader.get("name").getAsString());
        return Call.ok(response);
    }

    private static JsonObject failure(String code) {
        return Call.failure(code, "");
    }
}
