package server;

import static server.Call.failure;
import static server.Call.object;
import static server.Call.text;

import com.google.gson.JsonObject;

/**
 * Part of the stand-in for the app's server: paying a payee with the payment code.
 * Payees are kept in ServerState.payees: shops by their 10-digit seller code ("qrcode_otp"),
 * partner apps by "partner_id" and "partner_key", taxi fleets by "platform". A payment is checked
 * against the signed-in user's payment code, points, balance and cards, moves the money (points
 * and balance leave the user's wallet, a card is charged up to its limit) to the payee, and is
 * recorded as a transaction in the app's own field names, which the answer carries as "txn".
 */
final class PaymentCalls {

    /** Error codes of refused payments that the app shows with the server's message. */
    static final String E_SELLER = "10001";
    static final String E_FUNDS = "40001";
    static final String E_METHOD = "40002";

    private PaymentCalls() {
    }

    static void register(PiServer server) {
        server.on("/api/payqrcode/seller/info", PaymentCalls::sellerInfo);
        server.on("/api/payqrcode/seller/pay", call -> pay(call, seller(call), ""));
        server.on("/api/enterprise/taxi/create", PaymentCalls::createTaxiBill);
        server.on("/api/enterprise/taxi/pay", PaymentCalls::payTaxi);
        server.on("/sdk/v1/payments/member/payment", PaymentCalls::payPartner);
    }

    /** The shop a seller code names, for the code screen and the scanner: its name. */
    static JsonObject sellerInfo(Call call) throws ApiError {
        call.user();
        JsonObject shop = payee(call.state, "qrcode_otp", call.field("qrcode_otp"));
        if (shop == null) {
            return failure(E_SELLER, "查無此商店代碼");
        }
        JsonObject response = new JsonObject();
        response.addProperty("result", "success");
        response.addProperty("receiver_store_name", shop.get("name").getAsString());
        return Call.ok(response);
    }

    private static JsonObject seller(Call call) throws ApiError {
        JsonObject shop = payee(call.state, "qrcode_otp", call.field("qrcode_otp"));
        if (shop == null) {
            throw ApiError.invalid(E_SELLER, "查無此商店代碼");
        }
        return shop;
    }

    /** A GoTaxiKing fare: the bill of the driver's call number in the fleet, with the car's number. */
    static JsonObject createTaxiBill(Call call) throws ApiError {
        call.user();
        JsonObject fleet = payee(call.state, "platform", call.field("platform"));
        long amount = amount(call.field("amount"));
        if (fleet == null || amount <= 0) {
            return failure(E_METHOD, "無法建立車資帳單");
        }
        JsonObject bill = new JsonObject();
        bill.addProperty("bill_id", "T" + call.state.newId());
        bill.addProperty("platform", call.field("platform"));
        bill.addProperty("fleet", call.field("fleet"));
        bill.addProperty("callno", call.field("callno"));
        bill.addProperty("carno", fleet.has("carno") ? fleet.get("carno").getAsString() : call.field("callno"));
        bill.addProperty("money", amount);
        bill.addProperty("status", "0");
        call.state.bills.add(bill);
        JsonObject response = new JsonObject();
        response.addProperty("result", "success");
        response.addProperty("carno", bill.get("carno").getAsString());
        response.addProperty("bill_id", bill.get("bill_id").getAsString());
        return Call.ok(response);
    }

    /** A taxi fare, to the fleet the request's platform names (and the bill, when it has one). */
    static JsonObject payTaxi(Call call) throws ApiError {
        JsonObject fleet = payee(call.state, "platform", call.field("platform"));
        if (fleet == null) {
            throw ApiError.invalid(E_METHOD, "不支援的車隊");
        }
        String billId = call.opt("bill_id", "");
        if (!billId.isEmpty()) {
            JsonObject bill = bill(call.state, billId);
            if (bill == null || !"0".equals(bill.get("status").getAsString())) {
                return failure(E_METHOD, "此車資帳單無法付款");
            }
        }
        JsonObject answer = pay(call, fleet, billId);
        if (!billId.isEmpty() && Call.succeeded(answer)) {
            bill(call.state, billId).addProperty("status", "1");
        }
        return answer;
    }

    /** A partner app's order, to the partner its id and key name. */
    static JsonObject payPartner(Call call) throws ApiError {
        JsonObject trader = object(call.body, "trader");
        JsonObject partner = payee(call.state, "partner_id", text(trader, "id"));
        if (partner == null || !text(partner, "partner_key").equals(text(trader, "partner_key"))) {
            throw ApiError.invalid(E_METHOD, "合作商店資料錯誤");
        }
        return pay(call, partner, call.opt("bill_id", ""));
    }

    /**
     * Pays payee the request's money with its payment_method: Pi points ("pipoint"), then one of
     * the balance, a credit card or another instrument. A wrong payment code is answered
     * "invalid_paymentcode"; parts that do not add up to the money, or more than the user holds,
     * are refused with the reason.
     */
    static JsonObject pay(Call call, JsonObject payee, String billId) throws ApiError {
        ServerState.User user = call.user();
        long money = amount(call.field("money"));
        if (money <= 0) {
            throw ApiError.invalid(E_METHOD, "金額錯誤");
        }
        if (!codeMatches(call, user)) {
            return wrongCode();
        }
        JsonObject methods = object(call.body, "payment_method");
        long points = subtotal(methods, "pipoint");
        long balance = subtotal(methods, "balance");
        long card = subtotal(methods, "credit_card");
        long other = subtotal(methods, "other");
        if (points + balance + card + other != money) {
            return failure(E_METHOD, "付款金額與交易金額不符");
        }
        if (points > user.points) {
            return failure(E_FUNDS, "P幣不足，無法完成付款");
        }
        if (balance > user.balance) {
            return failure(E_FUNDS, "餘額不足，無法完成付款");
        }
        JsonObject cardRow = null;
        if (methods.has("credit_card")) {
            cardRow = card(user, text(object(methods, "credit_card"), "id"));
            if (cardRow == null) {
                return failure(E_METHOD, "查無此信用卡");
            }
            if (cardRow.has("limit") && card > cardRow.get("limit").getAsLong()) {
                return failure(E_FUNDS, "信用卡額度不足，交易失敗");
            }
        }
        user.points -= points;
        user.balance -= balance;
        if (cardRow != null && cardRow.has("limit")) {
            cardRow.addProperty("limit", cardRow.get("limit").getAsLong() - card);
        }
        payee.addProperty("received", (payee.has("received") ? payee.get("received").getAsLong() : 0) + money);

        JsonObject txn = TransferCalls.completed(call, "2", user, money);
        txn.addProperty("receiver_user_id", text(payee, "id"));
        txn.addProperty("receiver_account", text(payee, "id"));
        txn.addProperty("receiver_real_name", text(payee, "name"));
        txn.addProperty("receiver_nickname", text(payee, "name"));
        if (!billId.isEmpty()) {
            txn.addProperty("bill_id", billId);
        }
        txn.addProperty("payment_method", methodCode(points, balance, card, other));
        txn.addProperty("payment_pipoint_subtotal", String.valueOf(points));
        if (methods.has("balance")) {
            txn.addProperty("payment_balance_subtotal", String.valueOf(balance));
            txn.addProperty("payment_balance_fee", "0");
        }
        if (cardRow != null) {
            txn.addProperty("payer_card_id", text(cardRow, "id"));
            txn.addProperty("payment_card_subtotal", String.valueOf(card));
            txn.addProperty("payment_card_fee", "0");
        }
        if (methods.has("other")) {
            txn.addProperty("payer_other_id", text(object(methods, "other"), "id"));
            txn.addProperty("payment_other_subtotal", String.valueOf(other));
        }
        user.transactions.add(txn);

        JsonObject response = new JsonObject();
        response.addProperty("result", "success");
        response.add("txn", txn.deepCopy());
        return Call.ok(response);
    }

    /** Whether the request's "payment_code" is the user's; a user who set none has no right one. */
    static boolean codeMatches(Call call, ServerState.User user) {
        return !user.paymentCode.isEmpty() && user.paymentCode.equals(call.opt("payment_code", ""));
    }

    /** The answer to a payment made with a wrong payment code. */
    static JsonObject wrongCode() {
        JsonObject response = new JsonObject();
        response.addProperty("result", "invalid_paymentcode");
        response.addProperty("err_code", "821");
        return Call.ok(response);
    }

    /**
     * The payment method as the transaction screens read it: 1 balance, 2 card, 16 other, each
     * with points 9, 10, 24; 8 points alone.
     */
    private static String methodCode(long points, long balance, long card, long other) {
        if (card > 0) {
            return points > 0 ? "10" : "2";
        }
        if (other > 0) {
            return points > 0 ? "24" : "16";
        }
        if (balance > 0) {
            return points > 0 ? "9" : "1";
        }
        return "8";
    }

    private static JsonObject payee(ServerState state, String key, String value) {
        for (JsonObject payee : state.payees) {
            if (payee.has(key) && payee.get(key).getAsString().equals(value)) {
                return payee;
            }
        }
        return null;
    }

    private static JsonObject bill(ServerState state, String billId) {
        for (JsonObject bill : state.bills) {
            if (billId.equals(text(bill, "bill_id"))) {
                return bill;
            }
        }
        return null;
    }

    private static JsonObject card(ServerState.User user, String id) {
        for (JsonObject card : user.cards) {
            if (id.equals(text(card, "id"))) {
                return card;
            }
        }
        return null;
    }

    /** The "subtotal" of one part of a payment_method, 0 without that part. */
    static long subtotal(JsonObject methods, String name) throws ApiError {
        return methods.has(name) ? amount(text(object(methods, name), "subtotal")) : 0;
    }

    /** An amount of money: a whole number, not below 0. */
    static long amount(String text) throws ApiError {
        try {
            long value = Long.parseLong(text.trim());
            if (value >= 0) {
                return value;
            }
        } catch (NumberFormatException e) {
            // answered below
        }
        throw ApiError.invalid(E_METHOD, "金額錯誤");
    }

}
