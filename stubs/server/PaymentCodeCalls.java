package server;

import com.google.gson.JsonObject;

/**
 * Part of the stand-in for the app's server: the four-digit payment code (issue [12]). The code
 * is kept as ServerState.User.paymentCode; the profile's "is_payment_code_set" follows it.
 */
final class PaymentCodeCalls {

    private PaymentCodeCalls() {
    }

    static void register(PiServer server) {
        server.on("/api/user/validate-payment-code", PaymentCodeCalls::validate);
        server.on("/api/user/set-payment-code", PaymentCodeCalls::set);
    }

    /** Whether "payment_code" is the signed-in user's code. */
    static JsonObject validate(Call call) throws ApiError {
        ServerState.User user = call.user();
        if (user.paymentCode.isEmpty() || !user.paymentCode.equals(call.opt("payment_code", ""))) {
            return Call.result("invalid_paymentcode");
        }
        return Call.result("success");
    }

    /**
     * Sets "new_payment_code" (four digits); a user who has a code must send it as
     * "payment_code".
     */
    static JsonObject set(Call call) throws ApiError {
        ServerState.User user = call.user();
        String code = call.field("new_payment_code");
        if (!user.paymentCode.isEmpty() && !user.paymentCode.equals(call.opt("payment_code", ""))) {
            return Call.result("invalid_paymentcode");
        }
        if (!code.matches("[0-9]{4}")) {
            return Call.result("failure");
        }
        user.paymentCode = code;
        return Call.result("success");
    }
}
