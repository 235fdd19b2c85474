package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Part of the stand-in for the app's server: the four-digit payment code and the phone barcode.
 * The code is kept as ServerState.User.paymentCode (the profile's
 * "is_payment_code_set" follows it), the barcode in ServerState.phoneBarcodes.
 * A forgotten code is reset as a user action ("forgot_payment_code", see SecurityCalls): a
 * captcha by SMS or mail, then eight digits of the user's default card, then the new code.
 * Also the keys the app builds its payment barcodes from (ServerState.payBarcodeOtps), and the
 * payment settings: the default payment order (ServerState.paymentOrders) and the other payment
 * instruments (ServerState.paymentInstruments), which the card list carries.
 */
final class PaymentCodeCalls {

    /** Keys in one batch of payment barcodes, and how long each stays valid. */
    static final int BARCODE_KEYS = 10;
    static final long BARCODE_KEY_VALID_MS = 30 * 60 * 1000L;
    /** The order payments try the types in, until the user's is set. */
    static final List<String> DEFAULT_ORDER = Arrays.asList("credit_card", "balance", "other");

    private PaymentCodeCalls() {
    }

    /**
     * Must run after SecurityCalls and CardCalls: it takes over some of their calls (the
     * captcha check, the card list).
     */
    static void register(PiServer server) {
        server.on("/api/user/validate-payment-code", PaymentCodeCalls::validate);
        server.on("/api/user/set-payment-code", PaymentCodeCalls::set);
        server.on("/api/user/update-phone-barcode", PaymentCodeCalls::updatePhoneBarcode);
        server.on("/api/user/forgot-payment-code", PaymentCodeCalls::forgot);
        PiServer.Handler verifyCaptcha = server.handler("/api/user/verify-captcha");
        server.on("/api/user/verify-captcha", call -> verifyCaptcha(call, verifyCaptcha));
        server.on("/api/user/verify-cc-captcha", PaymentCodeCalls::verifyCard);
        server.on("/api/user/create-payment-code", PaymentCodeCalls::create);
        server.on("/api/paybarcode/create", PaymentCodeCalls::issueBarcodeKeys);
        server.on("/api/paybarcode/validate", PaymentCodeCalls::validateBarcode);
        server.on("/api/user/config/get", PaymentCodeCalls::config);
        PiServer.Handler cards = server.handler("/api/creditcard/list");
        server.on("/api/creditcard/list", call -> withInstruments(call, cards));
        server.on("/api/enterprise/fetpayment/binding/reversal", PaymentCodeCalls::unbindTelecom);
    }

    /** The user's settings: the default payment order as "sort" (the order payments try the types in). */
    static JsonObject config(Call call) throws ApiError {
        ServerState.User user = call.user();
        JsonArray sort = new JsonArray();
        for (String type : call.state.paymentOrders.getOrDefault(user.id, DEFAULT_ORDER)) {
            JsonObject entry = new JsonObject();
            entry.addProperty("type", type);
            sort.add(entry);
        }
        return Call.success("sort", sort);
    }

    /**
     * The card list as the handler before answers it, with the user's other instruments as
     * "payment_instruments".
     */
    static JsonObject withInstruments(Call call, PiServer.Handler cards) throws ApiError {
        JsonObject reply = cards.handle(call);
        ServerState.User user = call.userOrNull();
        if (user == null || !reply.has("response")) {
            return reply;
        }
        JsonObject response = new JsonParser().parse(reply.get("response").getAsString()).getAsJsonObject();
        JsonArray instruments = new JsonArray();
        for (JsonObject row : call.state.paymentInstruments.getOrDefault(user.id, new ArrayList<>())) {
            instruments.add(row.deepCopy());
        }
        response.add("payment_instruments", instruments);
        return Call.ok(response);
    }

    /**
     * Ends the user's telecom bill payment binding (status "0"; the request names nothing else,
     * its one field is a hidden string); a user without a bound one gets the reason.
     */
    static JsonObject unbindTelecom(Call call) throws ApiError {
        ServerState.User user = call.user();
        boolean unbound = false;
        for (JsonObject row : call.state.paymentInstruments.getOrDefault(user.id, new ArrayList<>())) {
            if ("1".equals(row.get("status").getAsString())) {
                row.addProperty("status", "0");
                unbound = true;
            }
        }
        if (!unbound) {
            JsonObject response = new JsonObject();
            response.addProperty("result", "failure");
            response.addProperty("err_message", "尚未綁定電信帳單付款");
            return Call.ok(response);
        }
        return Call.result("success");
    }

    /**
     * A new batch of one-time keys from which the app builds its payment barcodes offline (one key
     * per shown code), each with its token and expiry (server time, GMT+8). Keys of earlier
     * batches stay good until they expire: two refreshes at once may leave the app either batch.
     */
    static JsonObject issueBarcodeKeys(Call call) throws ApiError {
        ServerState.User user = call.user();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        long expiry = System.currentTimeMillis() + BARCODE_KEY_VALID_MS;
        JsonArray batch = new JsonArray();
        for (int i = 0; i < BARCODE_KEYS; i++) {
            String otp = AccountCalls.randomText(8).toUpperCase();
            JsonObject key = new JsonObject();
            key.addProperty("otp", otp);
            key.addProperty("token", AccountCalls.randomText(6).toUpperCase());
            key.addProperty("expired_at", format.format(new Date(expiry)));
            batch.add(key);
            JsonObject kept = key.deepCopy();
            kept.addProperty("user_id", user.id);
            kept.addProperty("expired_at", expiry);
            kept.addProperty("used", false);
            call.state.payBarcodeOtps.put(otp, kept);
        }
        return Call.success("paybarcode", batch);
    }

    /**
     * A shown payment barcode ("PI", the key, the time part, then the check and code part): good
     * once, while its key is unexpired and the signed-in user's.
     */
    static JsonObject validateBarcode(Call call) throws ApiError {
        ServerState.User user = call.user();
        String code = call.field("paybarcode");
        JsonObject key = code.startsWith("PI") && code.length() > 10
                ? call.state.payBarcodeOtps.get(code.substring(2, 10)) : null;
        if (key == null || !user.id.equals(key.get("user_id").getAsString()) || key.get("used").getAsBoolean()
                || key.get("expired_at").getAsLong() < System.currentTimeMillis()) {
            return Call.result("failure");
        }
        key.addProperty("used", true);
        return Call.result("success");
    }

    /**
     * Starts a reset of the signed-in user's payment code: a captcha to the user's phone
     * ("mobile_phone") or verified email address ("email").
     */
    static JsonObject forgot(Call call) throws ApiError {
        ServerState.User user = call.user();
        ServerState.UserAction action = new ServerState.UserAction();
        action.type = "forgot_payment_code";
        action.userId = user.id;
        if ("email".equals(call.field("verification_method"))) {
            if (user.email.isEmpty() || !"1".equals(user.emailStatus)) {
                throw ApiError.invalid("E_NO_EMAIL", "尚未驗證電子郵件");
            }
            action.email = user.email;
        } else {
            action.phone = user.phone;
        }
        return SecurityCalls.start(call, action);
    }

    /**
     * The captcha of a payment-code reset: once it matches, the answer names the user's default
     * card (first and last four digits), whose middle digits the user must then give. Other
     * actions' captchas go to the handler registered before.
     */
    static JsonObject verifyCaptcha(Call call, PiServer.Handler others) throws ApiError {
        ServerState.UserAction action = SecurityCalls.action(call);
        if (!"forgot_payment_code".equals(action.type)) {
            return others.handle(call);
        }
        JsonObject card = defaultCard(call.state.users.get(action.userId));
        if (card == null) {
            throw ApiError.invalid("E_NO_CARD", "尚未綁定信用卡，請聯絡客服");
        }
        JsonObject reply = others.handle(call);
        if (!reply.has("response") || !reply.get("response").getAsString().contains("\"success\"")) {
            return reply;
        }
        String number = card.get("card_no").getAsString();
        action.cardId = card.get("id").getAsString();
        JsonObject shown = new JsonObject();
        shown.addProperty("id", action.cardId);
        shown.addProperty("card_type", card.get("card_type").getAsString());
        shown.addProperty("bank_code", card.get("bank_code").getAsString());
        shown.addProperty("first_4_digits", number.substring(0, 4));
        shown.addProperty("last_4_digits", number.substring(number.length() - 4));
        return Call.success("card", shown);
    }

    /** "cc_number": digits 5 to 12 of the card the reset named. */
    static JsonObject verifyCard(Call call) throws ApiError {
        ServerState.UserAction action = SecurityCalls.action(call);
        if (!"forgot_payment_code".equals(action.type) || action.cardId == null) {
            throw ApiError.invalid("E_NOT_VERIFIED", "請先完成驗證");
        }
        for (JsonObject card : call.state.users.get(action.userId).cards) {
            String number = card.get("card_no").getAsString();
            if (action.cardId.equals(card.get("id").getAsString())
                    && number.substring(4, 12).equals(call.opt("cc_number", ""))) {
                action.verified++;
                return Call.result("success");
            }
        }
        return Call.result("failure");
    }

    /** The new code of a reset whose captcha and card were both verified. */
    static JsonObject create(Call call) throws ApiError {
        ServerState.UserAction action = SecurityCalls.action(call);
        if (!"forgot_payment_code".equals(action.type) || action.verified < 2) {
            throw ApiError.invalid("E_NOT_VERIFIED", "請先完成驗證");
        }
        String code = call.field("new_payment_code");
        if (!code.matches("[0-9]{4}")) {
            return Call.result("failure");
        }
        call.state.users.get(action.userId).paymentCode = code;
        call.state.userActions.remove(call.field("user_action_id"));
        JsonObject response = new JsonObject();
        response.addProperty("result", "success");
        response.addProperty("paymentcode_chk", SecurityCalls.checkDigit(code));
        return Call.ok(response);
    }

    /** The user's default bound card, else the first bound one; null without one. */
    private static JsonObject defaultCard(ServerState.User user) {
        JsonObject first = null;
        for (JsonObject card : user.cards) {
            if (card.has("card_no") && "1".equals(card.get("status").getAsString())) {
                if (card.has("is_default") && "1".equals(card.get("is_default").getAsString())) {
                    return card;
                }
                first = first == null ? card : first;
            }
        }
        return first;
    }

    /** Whether "payment_code" is the signed-in user's code. */
    static JsonObject validate(Call call) throws ApiError {
        if (!PaymentCalls.codeMatches(call, call.user())) {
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
