package server;

import static server.Call.failure;
import static server.Call.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Part of the stand-in for the app's server: credit cards (binding through a card issuer's 3-D
 * Secure page, the list, nickname, default, delete), bank accounts (add, list, default, delete)
 * and withdrawals of the wallet balance to a bank account (withdraw and its list). Cards and bank
 * accounts are the user's rows in ServerState, in the app's own field names; every change stamps
 * the row's updated_at, later than any earlier change, so the app's incremental syncs see it.
 */
final class CardCalls {

    /** Where the issuer's 3-D Secure page stands, and the address it sends the browser back to. */
    static final String SECURE_PAGE = "/creditcard/3d-secure";
    static final String SECURE_RETURN = "/creditcard/3d-secure/return";
    /** The fee a withdrawal pays, but to bank code 822, and the caps the app shows (first and later). */
    static final long WITHDRAW_FEE = 7;
    static final long FIRST_WITHDRAW_LIMIT = 2000;
    static final long WITHDRAW_LIMIT = 30000;

    private static final Random RANDOM = new Random();

    private CardCalls() {
    }

    static void register(PiServer server) {
        server.on("/api/creditcard/list", CardCalls::cards);
        server.on("/api/creditcard/get-web-view-url", CardCalls::requestSecurePage);
        server.on(SECURE_PAGE, CardCalls::confirmSecurePage);
        server.on("/api/creditcard/set-nickname", CardCalls::setNickname);
        server.on("/api/creditcard/default", call -> setDefault(call, call.user().cards, "credit_card_id"));
        server.on("/api/creditcard/delete", CardCalls::deleteCard);
        server.on("/api/bankaccount/list", call -> SyncCalls.page(call, call.user().bankAccounts, "updated_at", "accounts"));
        server.on("/api/bankaccount/add", CardCalls::addBankAccount);
        server.on("/api/bankaccount/default", call -> setDefault(call, call.user().bankAccounts, "bank_account_id"));
        server.on("/api/bankaccount/delete", CardCalls::deleteBankAccount);
        server.on("/api/wallet/withdraw", CardCalls::withdraw);
        server.on("/api/wallet/get-withdraw-list", call -> SyncCalls.page(call, call.user().withdrawals, "updated_at", "records"));
    }

    /**
     * The whole list: the app replaces its stored cards with what it gets. A new install asks
     * before any account is signed in (its start waits for this sync): it holds no cards.
     */
    static JsonObject cards(Call call) {
        ServerState.User user = call.userOrNull();
        JsonArray list = new JsonArray();
        if (user != null) {
            for (JsonObject row : user.cards) {
                list.add(row.deepCopy());
            }
        }
        return Call.success("cards", list);
    }

    /**
     * First step of binding a card: the number, expiry and CVV are checked, and the issuer's
     * 3-D Secure page is named with the parameters the app posts to it. The issuer "sends" its
     * one-time code to the account's phone (state.smsOutbox).
     */
    static JsonObject requestSecurePage(Call call) throws ApiError {
        ServerState.User user = call.user();
        String number = call.field("card_no");
        String year = call.field("valid_year");
        String month = call.field("valid_month");
        if (!luhn(number) || !month.matches("0[1-9]|1[0-2]") || !year.matches("\\d{2}")
                || !call.field("cvv").matches("\\d{3}")) {
            return failure("E_CARD_DATA", "卡片資料有誤，請重新確認");
        }
        if (String.format("20%s%s", year, month).compareTo(new SimpleDateFormat("yyyyMM").format(new Date())) < 0) {
            return failure("E_CARD_EXPIRED", "此卡片已過期");
        }
        for (JsonObject card : user.cards) {
            if (!"2".equals(text(card, "status")) && number.equals(text(card, "card_no"))) {
                return failure("E_CARD_BOUND", "此卡片已綁定");
            }
        }
        ServerState.PendingCard pending = new ServerState.PendingCard();
        pending.id = call.state.newId();
        pending.userId = user.id;
        pending.number = number;
        pending.validYear = year;
        pending.validMonth = month;
        pending.code = String.format("%06d", RANDOM.nextInt(1000000));
        call.state.pendingCards.put(pending.id, pending);
        call.state.smsOutbox.add(new ServerState.Sms(user.phone, pending.code, System.currentTimeMillis()));
        JsonObject info = new JsonObject();
        info.addProperty("url", call.baseUrl + SECURE_PAGE);
        info.addProperty("parameters", "binding_id=" + pending.id);
        JsonObject response = new JsonObject();
        response.addProperty("result", "success");
        response.addProperty("info", info.toString());
        return Call.ok(response);
    }

    /**
     * The issuer's page, as its form posts it (JSON: binding_id and the one-time code): a match
     * binds the card and sends the browser back with result=success; a wrong code back with its
     * err_code.
     */
    static JsonObject confirmSecurePage(Call call) throws ApiError {
        ServerState.PendingCard pending = call.state.pendingCards.get(call.field("binding_id"));
        JsonObject reply = new JsonObject();
        if (pending == null || !pending.code.equals(call.field("otp"))) {
            reply.addProperty("return_url", call.baseUrl + SECURE_RETURN + "?err_code=E_OTP");
            return Call.flat(reply);
        }
        call.state.pendingCards.remove(pending.id);
        ServerState.User user = call.state.users.get(pending.userId);
        JsonObject card = new JsonObject();
        card.addProperty("id", call.state.newId());
        card.addProperty("card_type", pending.number.startsWith("4") ? "1" : pending.number.startsWith("5") ? "2"
                : pending.number.startsWith("35") ? "3" : "5");
        card.addProperty("card_no", pending.number);
        card.addProperty("last_4_code", pending.number.substring(pending.number.length() - 4));
        card.addProperty("bank_code", "");
        card.addProperty("valid_year", pending.validYear);
        card.addProperty("valid_month", pending.validMonth);
        card.addProperty("is_cobranded", "N");
        card.addProperty("card_face", "");
        card.addProperty("status", "1");
        card.addProperty("nickname", "");
        card.addProperty("is_default", activeCount(user.cards) == 0 ? "1" : "0");
        String now = stamp(user.cards);
        card.addProperty("created_at", now);
        card.addProperty("updated_at", now);
        user.cards.add(card);
        reply.addProperty("return_url", call.baseUrl + SECURE_RETURN + "?result=success");
        return Call.flat(reply);
    }

    static JsonObject setNickname(Call call) throws ApiError {
        ServerState.User user = call.user();
        JsonObject card = active(user.cards, call.field("credit_card_id"));
        String nickname = call.opt("nickname", "").trim();
        if (nickname.length() > 20) {
            return failure("E_NICKNAME", "信用卡名稱請勿超過20字");
        }
        card.addProperty("nickname", nickname);
        card.addProperty("updated_at", stamp(user.cards));
        JsonObject info = new JsonObject();
        info.addProperty("credit_card_id", text(card, "id"));
        info.addProperty("nickname", nickname);
        JsonObject response = new JsonObject();
        response.addProperty("result", "success");
        response.addProperty("info", info.toString());
        return Call.ok(response);
    }

    /** One row becomes the default ("is_default" "1"), every other row of the list not. */
    static JsonObject setDefault(Call call, List<JsonObject> rows, String idField) throws ApiError {
        JsonObject chosen = active(rows, call.field(idField));
        String now = stamp(rows);
        for (JsonObject row : rows) {
            String value = row == chosen ? "1" : "0";
            if (!value.equals(text(row, "is_default"))) {
                row.addProperty("is_default", value);
                row.addProperty("updated_at", now);
            }
        }
        return Call.result("success");
    }

    /** Unbinds a card (status "2"); when it was the default, the newest remaining card is named the new one. */
    static JsonObject deleteCard(Call call) throws ApiError {
        ServerState.User user = call.user();
        JsonObject card = active(user.cards, call.field("credit_card_id"));
        String newDefault = remove(user.cards, card);
        JsonObject response = new JsonObject();
        response.addProperty("result", "success");
        response.addProperty("default_card_id", newDefault);
        return Call.ok(response);
    }

    static JsonObject addBankAccount(Call call) throws ApiError {
        ServerState.User user = call.user();
        String bankCode = call.field("bank_code");
        String accountNo = call.field("account_no");
        if (!bankCode.matches("\\d{3}") || !accountNo.matches("\\d{14}")) {
            throw ApiError.invalid("E_BANK_ACCOUNT", "輸入資料錯誤");
        }
        for (ServerState.User other : call.state.users.values()) {
            for (JsonObject account : other.bankAccounts) {
                if ("1".equals(text(account, "status")) && bankCode.equals(text(account, "bank_code"))
                        && accountNo.equals(text(account, "account_no"))) {
                    return Call.result("bank_account_alreay_exists");
                }
            }
        }
        boolean first = activeCount(user.bankAccounts) == 0;
        JsonObject account = new JsonObject();
        account.addProperty("id", call.state.newId());
        account.addProperty("status", "1");
        account.addProperty("bank_code", bankCode);
        account.addProperty("account_no", accountNo);
        account.addProperty("last_4_code", accountNo.substring(accountNo.length() - 4));
        account.addProperty("is_default", first || "1".equals(call.opt("is_default", "")) ? "1" : "0");
        String now = stamp(user.bankAccounts);
        account.addProperty("created_at", now);
        account.addProperty("updated_at", now);
        if ("1".equals(text(account, "is_default"))) {
            for (JsonObject other : user.bankAccounts) {
                other.addProperty("is_default", "0");
            }
        }
        user.bankAccounts.add(account);
        JsonObject response = new JsonObject();
        response.addProperty("result", "success");
        response.addProperty("account", account.toString());
        return Call.ok(response);
    }

    static JsonObject deleteBankAccount(Call call) throws ApiError {
        ServerState.User user = call.user();
        remove(user.bankAccounts, active(user.bankAccounts, call.field("bank_account_id")));
        return Call.result("success");
    }

    /**
     * Takes the amount and the fee off the balance and records the withdrawal as created; it
     * reaches the bank on the next working day.
     */
    static JsonObject withdraw(Call call) throws ApiError {
        ServerState.User user = call.user();
        JsonObject account = active(user.bankAccounts, call.field("bank_account_id"));
        long amount;
        try {
            amount = Long.parseLong(call.field("amount"));
        } catch (NumberFormatException e) {
            throw ApiError.invalid("E_AMOUNT", "金額錯誤");
        }
        long fee = "822".equals(text(account, "bank_code")) ? 0 : WITHDRAW_FEE;
        long limit = user.withdrawals.isEmpty() ? FIRST_WITHDRAW_LIMIT : WITHDRAW_LIMIT;
        if (amount <= 0 || amount > limit) {
            return failure("E_AMOUNT_LIMIT", "超過提領上限");
        }
        if (amount + fee > user.balance) {
            return failure("E_BALANCE", "餘額不足");
        }
        user.balance -= amount + fee;
        JsonObject record = new JsonObject();
        record.addProperty("id", call.state.newId());
        record.addProperty("balance_bank_id", text(account, "id"));
        record.addProperty("money", String.valueOf(amount));
        record.addProperty("fee", String.valueOf(fee));
        record.addProperty("status", "1");
        String now = stamp(user.withdrawals);
        record.addProperty("created_at", now);
        record.addProperty("updated_at", now);
        user.withdrawals.add(record);
        JsonObject response = new JsonObject();
        response.addProperty("result", "success");
        response.add("withdraw", record.deepCopy());
        return Call.ok(response);
    }

    /** Marks a row deleted; a deleted default passes the default on to the newest active row, whose id is returned ("" if none). */
    private static String remove(List<JsonObject> rows, JsonObject row) {
        String now = stamp(rows);
        row.addProperty("status", "2");
        row.addProperty("updated_at", now);
        if (!"1".equals(text(row, "is_default"))) {
            return "";
        }
        row.addProperty("is_default", "0");
        for (int i = rows.size() - 1; i >= 0; i--) {
            if ("1".equals(text(rows.get(i), "status"))) {
                rows.get(i).addProperty("is_default", "1");
                rows.get(i).addProperty("updated_at", now);
                return text(rows.get(i), "id");
            }
        }
        return "";
    }

    private static JsonObject active(List<JsonObject> rows, String id) throws ApiError {
        for (JsonObject row : rows) {
            if (id.equals(text(row, "id")) && !"2".equals(text(row, "status"))) {
                return row;
            }
        }
        throw ApiError.invalid("E_NOT_FOUND", "查無此資料");
    }

    private static int activeCount(List<JsonObject> rows) {
        int count = 0;
        for (JsonObject row : rows) {
            if ("1".equals(text(row, "status"))) {
                count++;
            }
        }
        return count;
    }

    /**
     * The time of a change ("yyyy-MM-dd HH:mm:ss"): now, or one second after the list's latest
     * change, so that a sync that resumes after its last seen second still sees this one.
     */
    static String stamp(List<JsonObject> rows) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long time = System.currentTimeMillis() / 1000 * 1000;
        for (JsonObject row : rows) {
            try {
                time = Math.max(time, format.parse(text(row, "updated_at")).getTime() + 1000);
            } catch (java.text.ParseException e) {
                // A row without a time sets no lower bound.
            }
        }
        return format.format(new Date(time));
    }

    static boolean luhn(String number) {
        if (!number.matches("\\d{15,16}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

}
