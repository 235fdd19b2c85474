package server;

import static server.Call.failure;
import static server.Call.now;
import static server.Call.object;
import static server.Call.text;

import com.google.gson.JsonObject;

/**
 * Part of the stand-in for the app's server: the other side of a request of money.
 * A request (trans_mode 2, made by TransferCalls) waits, status 1, for its payer: accepting pays
 * the requester the money from the payer's balance or card, checked against the payment code
 * (status 4, accepted); the payer may reject it (status 11) and the requester cancel it (status
 * 10), neither moving money. Each answer carries the caller's copy of the transaction as "txn".
 */
public final class RequestCalls {

    static final String E_NO_TXN = "30001";
    static final String E_CLOSED = "30002";

    private RequestCalls() {
    }

    static void register(PiServer server) {
        server.on("/api/transaction/accept", RequestCalls::accept);
        server.on("/api/transaction/reject", RequestCalls::reject);
        server.on("/api/transaction/cancel", RequestCalls::cancel);
    }

    /**
     * The payer pays an open request with its payment_method ("balance" and/or "credit_card"
     * parts adding up to the money): a wrong payment code is answered "invalid_paymentcode",
     * more than the balance or an unknown card is refused with the reason.
     */
    static JsonObject accept(Call call) throws ApiError {
        ServerState.User payer = call.user();
        JsonObject txn = open(call, payer, "payer_user_id");
        if (txn == null) {
            return failure(E_NO_TXN, "查無此筆待付款交易");
        }
        if (!PaymentCalls.codeMatches(call, payer)) {
            return PaymentCalls.wrongCode();
        }
        long money = Long.parseLong(text(txn, "money"));
        JsonObject methods = object(call.body, "payment_method");
        long balance = PaymentCalls.subtotal(methods, "balance");
        long card = PaymentCalls.subtotal(methods, "credit_card");
        if (balance + card != money) {
            return failure(PaymentCalls.E_METHOD, "付款金額與交易金額不符");
        }
        if (balance > payer.balance) {
            return failure(PaymentCalls.E_FUNDS, "餘額不足，無法完成付款");
        }
        String cardId = card > 0 ? text(object(methods, "credit_card"), "id") : "";
        if (card > 0 && payer.cards.stream().noneMatch(row -> cardId.equals(text(row, "id")))) {
            return failure(PaymentCalls.E_METHOD, "查無此信用卡");
        }
        ServerState.User receiver = call.state.users.get(text(txn, "receiver_user_id"));
        payer.balance -= balance;
        receiver.balance += money;
        String now = now();
        JsonObject paid = new JsonObject();
        paid.addProperty("payment_method", card > 0 ? "2" : "1");
        paid.addProperty("payment_pipoint_subtotal", "0");
        paid.addProperty("payment_balance_subtotal", String.valueOf(balance));
        paid.addProperty("payment_balance_fee", "0");
        if (card > 0) {
            paid.addProperty("payer_card_id", cardId);
            paid.addProperty("payment_card_subtotal", String.valueOf(card));
            paid.addProperty("payment_card_fee", "0");
        }
        paid.addProperty("paid_at", now);
        paid.addProperty("accepted_at", now);
        return close(call, txn, "4", paid);
    }

    /** The payer turns an open request down; no money moves. */
    static JsonObject reject(Call call) throws ApiError {
        JsonObject txn = open(call, call.user(), "payer_user_id");
        return txn == null ? failure(E_NO_TXN, "查無此筆待付款交易") : close(call, txn, "11", new JsonObject());
    }

    /** The requester takes an open request back; no money moves. */
    static JsonObject cancel(Call call) throws ApiError {
        JsonObject txn = open(call, call.user(), "receiver_user_id");
        return txn == null ? failure(E_NO_TXN, "查無此筆待付款交易") : close(call, txn, "10", new JsonObject());
    }

    /** The user's copy of the open request "txn_id" names, the user being its side "side", or null. */
    private static JsonObject open(Call call, ServerState.User user, String side) throws ApiError {
        String id = call.field("txn_id");
        for (JsonObject txn : user.transactions) {
            if (id.equals(text(txn, "id")) && "2".equals(text(txn, "trans_mode"))
                    && "1".equals(text(txn, "status")) && user.id.equals(text(txn, side))
                    && text(txn, "expire_at").compareTo(now()) > 0) {
                return txn;
            }
        }
        return null;
    }

    /** Gives every user's copy of txn this status and these fields; answers the caller's copy. */
    private static JsonObject close(Call call, JsonObject txn, String status, JsonObject fields) {
        String id = text(txn, "id");
        for (ServerState.User user : call.state.users.values()) {
            for (JsonObject copy : user.transactions) {
                if (id.equals(text(copy, "id"))) {
                    for (String name : fields.keySet()) {
                        copy.add(name, fields.get(name));
                    }
                    copy.addProperty("status", status);
                    copy.addProperty("updated_at", now());
                }
            }
        }
        JsonObject response = new JsonObject();
        response.addProperty("result", "success");
        response.add("txn", txn.deepCopy());
        return Call.ok(response);
    }
}
