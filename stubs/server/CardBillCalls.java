package server;

import static server.Call.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Part of the stand-in for the app's server: credit-card bills paid by bank debit. The card
 * issuers whose bills can be paid (ServerState.cardBillIssuers: code, name, the bank's transfer
 * fee and the notice how their bill numbers are written); a payment debits one of the user's
 * bank accounts (PaymentCalls.pay, as an "other" instrument) to the issuer as payee, and keeps
 * the issuer and bill number among the user's bill records (billing type "1"), which the app
 * offers as recent bills until the user clears them.
 */
final class CardBillCalls {

    /** The reply's err_code when the bill or the debit account is not accepted. */
    static final String E_BILL = "30040";

    private CardBillCalls() {
    }

    static void register(PiServer server) {
        String[][] issuers = {{"812", "台新信用卡", "15", "輸入901+身分證字母代碼2碼+後9碼"},
                {"013", "國泰信用卡", "10", "輸入26660+身分證字母代碼2碼+後9碼或16位卡號"},
                {"822", "中國信託信用卡", "0", "輸入48+身分證字母代碼2碼+後9碼或16位卡號"}};
        for (String[] fields : issuers) {
            JsonObject issuer = new JsonObject();
            issuer.addProperty("code", fields[0]);
            issuer.addProperty("name", fields[1]);
            issuer.addProperty("fee", fields[2]);
            issuer.addProperty("notice", fields[3]);
            server.state.cardBillIssuers.add(issuer);
        }
        server.on("/api/enterprise/kgi/transaction/acquire", CardBillCalls::issuers);
        server.on("/api/enterprise/kgi/transaction/pay", CardBillCalls::pay);
        server.on("/api/user/bill/del", CardBillCalls::deleteRecords);
    }

    static JsonObject issuers(Call call) {
        JsonArray banks = new JsonArray();
        for (JsonObject issuer : call.state.cardBillIssuers) {
            banks.add(issuer.deepCopy());
        }
        return Call.success("banks", banks);
    }

    /**
     * Pays a card bill (issuer "bank", "bill_id" of 10 to 16 characters, "money") from the bank
     * account payment_method.bank names; the issuer and bill number become the user's latest
     * bill record.
     */
    static JsonObject pay(Call call) throws ApiError {
        ServerState.User user = call.user();
        String code = call.field("bank");
        String billId = call.field("bill_id");
        JsonObject issuer = Call.find(call.state.cardBillIssuers, "code", code);
        if (issuer == null || billId.length() < 10 || billId.length() > 16) {
            return failure("查無此信用卡帳單");
        }
        if (!BillCalls.debitFromBankAccount(call, user)) {
            return failure("查無此扣款帳戶");
        }
        JsonObject payee = Call.find(call.state.payees, "card_issuer", code);
        if (payee == null) {
            payee = new JsonObject();
            payee.addProperty("card_issuer", code);
            payee.addProperty("id", "U" + call.state.newId());
            payee.addProperty("name", text(issuer, "name"));
            call.state.payees.add(payee);
        }
        JsonObject answer = PaymentCalls.pay(call, payee, billId);
        if (Call.succeeded(answer)) {
            JsonObject data = new JsonObject();
            data.addProperty("bank", code);
            data.addProperty("notice_no", billId);
            BillCalls.keepRecord(user, "1", data);
        }
        return answer;
    }

    /** Clears the user's bill records of one billing type (1 credit card bills, 2 telecom bills). */
    static JsonObject deleteRecords(Call call) throws ApiError {
        ServerState.User user = call.user();
        String type = call.field("billing_type");
        user.billRecords.removeIf(record -> type.equals(text(record, "billing_type")));
        return Call.result("success");
    }

    private static JsonObject failure(String message) {
        return Call.failure(E_BILL, message);
    }

}
