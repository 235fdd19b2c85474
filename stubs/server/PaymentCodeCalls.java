package server;

import com.google.gson.JsonObject;

/**
 * Part of the stand-in for the app's server: the four-digit payment code and the phone barcode
 * (issue [12]). The code is kept as ServerState.User.paymentCode (the profile's
 * "is_payment_code_set" follows it), the barcode in ServerState.phoneBarcodes.
 */
final class PaymentCodeCalls {

    private PaymentCodeCalls() {
    }

    static void register(PiServer server) {
        server.on("/api/user/validate-payment-code", PaymentCodeCalls::validate);
        server.on("/api/user/set-payment-code", PaymentCodeCalls::set);
        server.on("/api/user/update-phone-barcode", PaymentCodeCalls::updatePhoneBarcode);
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

    /**
     * Saves "phone_barcode" ("/" and 7 characters) as the user's carrier; "" removes it. Any other
     * form is refused with the e-invoice platform's code for an unknown barcode.
     */
    static JsonObject updatePhoneBarcode(Call call) throws ApiError {
        ServerState.User user = call.user();
        String barcode = call.opt("phone_barcode", "");
        if (!barcode.isEmpty() && !barcode.matches("/[0-9A-Z+-.]{7}")) {
            JsonObject response = new JsonObject();
            response.addProperty("result", "failure");
            response.addProperty("code", "13020");
            return Call.ok(response);
        }
        call.state.phoneBarcodes.put(user.id, barcode);
        return Call.result("success");
    }
}
