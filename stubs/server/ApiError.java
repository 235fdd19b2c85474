package server;

import com.google.gson.JsonObject;

/**
 * Part of the stand-in for the app's server: a refused call. The reply carries status "error"
 * and err_type, err_code, err_message, which the app's requests turn into their error paths
 * (InvalidClientException: log out; ErrorException: ErrorNotifier; any other type:
 * InvalidRequestException).
 */
public final class ApiError extends Exception {
    public final String type;
    public final String code;

    public ApiError(String type, String code, String message) {
        super(message);
        this.type = type;
        this.code = code;
    }

    public static ApiError invalid(String code, String message) {
        return new ApiError("InvalidRequestException", code, message);
    }

    JsonObject reply() {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "error");
        reply.addProperty("err_type", type);
        reply.addProperty("err_code", code);
        reply.addProperty("err_message", getMessage());
        return reply;
    }
}
