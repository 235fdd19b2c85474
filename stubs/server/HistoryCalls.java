package server;

import static server.Call.now;
import static server.Call.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Part of the stand-in for the app's server: transaction history. Refunds of a
 * received payment (the money goes back from the receiver's balance to the payer's balance and
 * points), the card fee settlements and their fees (kept per user in ServerState.User.settlements
 * and .fees; a settlement's amounts are the sums of its fees), the transaction categories and
 * the invoice settings (ServerState.User.invoiceSetting).
 */
final class HistoryCalls {

    /** The love codes of the charities that invoices can be donated to (the app offers "621"; "7505" is its other default). */
    static final java.util.Set<String> LOVE_CODES = java.util.Set.of("621", "7505");

    /** Transaction statuses as the app reads them: accepted, completed, refunded. */
    static final String ACCEPTED = "4";
    static final String COMPLETED = "8";
    static final String REFUNDED = "17";

    private HistoryCalls() {
    }

    static void register(PiServer server) {
        server.on("/api/transaction/refund", HistoryCalls::refund);
        server.on("/api/transaction/sett-list", HistoryCalls::settlements);
        server.on("/api/transaction/fee-list", HistoryCalls::fees);
        server.on("/api/transaction/categories", HistoryCalls::categories);
        server.on("/api/user/update-invoice-setting", HistoryCalls::invoiceSetting);
    }

    /**
     * Refunds a payment that the signed-in user received, with the user's payment code: the
     * transaction becomes refunded with the message, the money leaves the receiver's balance and
     * goes back to the payer as it was paid (points as points, the rest to the balance).
     */
    static JsonObject refund(Call call) throws ApiError {
        ServerState.User user = call.user();
        JsonObject txn = null;
        for (JsonObject row : user.transactions) {
            if (call.field("txn_id").equals(text(row, "id"))) {
                txn = row;
            }
        }
        if (txn == null || !user.id.equals(text(txn, "receiver_user_id"))) {
            throw ApiError.invalid("E_TXN", "查無此交易");
        }
        if (!PaymentCalls.codeMatches(call, user)) {
            return Call.result("invalid_paymentcode");
        }
        String status = text(txn, "status");
        if (!ACCEPTED.equals(status) && !COMPLETED.equals(status)) {
            throw ApiError.invalid("E_REFUND", "此交易無法退款");
        }
        long money = Long.parseLong(text(txn, "money"));
        if (user.balance < money) {
            throw ApiError.invalid("E_REFUND", "餘額不足，無法退款");
        }
        long points = txn.has("payment_pipoint_subtotal") ? Long.parseLong(text(txn, "payment_pipoint_subtotal")) : 0;
        user.balance -= money;
        ServerState.User payer = call.state.users.get(text(txn, "payer_user_id"));
        if (payer != null) {
            payer.points += points;
            payer.balance += money - points;
        }
        String now = now();
        txn.addProperty("status", REFUNDED);
        txn.addProperty("refund_message", call.opt("refund_message", ""));
        txn.addProperty("refunded_at", now);
        txn.addProperty("updated_at", now);
        JsonObject response = new JsonObject();
        response.addProperty("result", "success");
        response.add("txn", txn.deepCopy());
        return Call.ok(response);
    }

    /** The user's settlements created at or after start_time, oldest first, with their amounts summed from their fees. */
    static JsonObject settlements(Call call) throws ApiError {
        ServerState.User user = call.user();
        JsonArray setts = new JsonArray();
        for (JsonObject sett : since(call, user.settlements, "created_at")) {
            JsonObject row = sett.deepCopy();
            long settled = 0;
            long refunded = 0;
            for (JsonObject fee : user.fees) {
                if (text(sett, "id").equals(text(fee, "fee_sett_id"))) {
                    long money = Long.parseLong(text(fee, "money"));
                    if (REFUNDED.equals(text(fee, "status"))) {
                        refunded += money;
                    } else {
                        settled += money;
                    }
                }
            }
            row.addProperty("settle_amount", String.valueOf(settled));
            row.addProperty("refund_amount", String.valueOf(refunded));
            setts.add(row);
        }
        return Call.success("setts", setts);
    }

    /**
     * The user's fees updated (put into a settlement) at or after start_time, oldest first, a page
     * of 50 after skip rows.
     */
    static JsonObject fees(Call call) throws ApiError {
        ServerState.User user = call.user();
        List<JsonObject> rows = since(call, user.fees, "updated_at");
        int skip = Math.min(rows.size(), Integer.parseInt(call.opt("skip", "0")));
        JsonArray fees = new JsonArray();
        for (JsonObject fee : rows.subList(skip, Math.min(rows.size(), skip + SyncCalls.PAGE))) {
            fees.add(fee.deepCopy());
        }
        return Call.success("fees", fees);
    }

    /** The categories a payment can be filed under, in their order ("sort"), in use ("1"). */
    static JsonObject categories(Call call) throws ApiError {
        call.user();
        JsonArray categories = new JsonArray();
        for (String name : new String[]{"餐飲", "交通", "購物", "娛樂", "其他"}) {
            JsonObject category = new JsonObject();
            category.addProperty("category", name);
            category.addProperty("sort", categories.size());
            category.addProperty("status", "1");
            categories.add(category);
        }
        return Call.success("categories", categories);
    }

    /**
     * Saves the invoice settings after checking what the method needs: the love code of a known
     * charity, a phone barcode "/" and 7 characters, a citizen certificate 2 letters and 14 digits.
     */
    static JsonObject invoiceSetting(Call call) throws ApiError {
        ServerState.User user = call.user();
        String method = call.field("invoice_method");
        if ("D1".equals(method) && !LOVE_CODES.contains(call.opt("invoice_love_code", ""))) {
            return Call.result("invalid_npoban");
        }
        if ("A1".equals(method) && !call.opt("invoice_carrier_id_1", "").matches("/[0-9A-Z+-.]{7}")) {
            return Call.result("invalid_phone_barcode");
        }
        if ("B1".equals(method) && !call.opt("invoice_carrier_id_1", "").matches("[A-Z]{2}[0-9]{14}")) {
            return Call.result("invalid_moica");
        }
        for (String key : call.body.keySet()) {
            user.invoiceSetting.add(key, call.body.get(key).deepCopy());
        }
        return Call.result("success");
    }

    /** The rows whose time field is at or after the request's start_time, oldest first. */
    private static List<JsonObject> since(Call call, List<JsonObject> rows, String field) throws ApiError {
        String start = call.field("start_time");
        List<JsonObject> after = new ArrayList<>();
        for (JsonObject row : rows) {
            if (text(row, field).compareTo(start) >= 0) {
                after.add(row);
            }
        }
        after.sort(Comparator.comparing(row -> text(row, field)));
        return after;
    }

}
