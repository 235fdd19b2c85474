package server;

import static server.Call.failure;
import static server.Call.find;
import static server.Call.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Part of the stand-in for the app's server: utility bills. The bills of a number
 * are made from the number on its first query and kept in ServerState.utilityBills (the amount
 * follows from the number's digits, the periods from today); bindings are the signed-in user's
 * (User.waterMeters). Paying goes through PaymentCalls.pay with the unpaid bills' total, to the
 * utility as payee, and marks those bills paid.
 */
final class BillCalls {

    /** The reply's err_code when a number has nothing left to pay. */
    static final String E_NO_BILL = "30030";
    static final String E_BIND = "30031";

    private BillCalls() {
    }

    static void register(PiServer server) {
        server.on("/api/enterprise/taiwater/bind", BillCalls::bindWater);
        server.on("/api/enterprise/taiwater/unbind", BillCalls::unbindWater);
        server.on("/api/enterprise/taiwater/bindlist", BillCalls::waterBindList);
        server.on("/api/enterprise/taiwater/bill", BillCalls::waterBill);
        server.on("/api/enterprise/taiwater/pay", BillCalls::payWater);
        server.on("/api/enterprise/taipower/electricity/link", BillCalls::linkElectricity);
        server.on("/api/enterprise/taipower/electricity/unlink", BillCalls::unlinkElectricity);
        server.on("/api/enterprise/taipower/electricity/linked", BillCalls::linkedElectricity);
        server.on("/api/enterprise/taipower/electricity/bill", BillCalls::electricityBill);
        server.on("/api/enterprise/taipower/electricity/pay", BillCalls::payElectricity);
        server.on("/api/enterprise/kgi/telecombill/unpaid", BillCalls::telecomBills);
        server.on("/api/enterprise/kgi/telecombill/pay", BillCalls::payTelecom);
        server.on("/api/user/bill/get", BillCalls::billRecords);
        server.on("/api/enterprise/fubon/insurance/pay", BillCalls::payInsurance);
        server.on("/api/enterprise/insurance/transaction/pay", BillCalls::payScannedInsurance);
        server.on("/api/payqrcode/gov/tpe/smartpay/order/query", BillCalls::platformQuery);
        server.on("/api/bill/calcu", BillCalls::calculate);
        server.on("/api/payqrcode/gov/tpe/smartpay/order/pay", BillCalls::payPlatform);
    }

    /** Binds a Taiwan Water meter to the account under the account name given; five at most. */
    static JsonObject bindWater(Call call) throws ApiError {
        ServerState.User user = call.user();
        String number = call.field("utility_no");
        String name = call.opt("utility_name", "");
        if (number.length() != 11 || name.isEmpty()) {
            return failure(E_BIND, "水號或戶名格式有誤");
        }
        JsonObject meter = find(user.waterMeters, "utility_no", number);
        if (meter == null) {
            if (user.waterMeters.size() >= 5) {
                return failure(E_BIND, "最多約定五組水號");
            }
            meter = new JsonObject();
            meter.addProperty("utility_no", number);
            user.waterMeters.add(meter);
        }
        meter.addProperty("utility_name", name);
        return Call.result("success");
    }

    static JsonObject unbindWater(Call call) throws ApiError {
        ServerState.User user = call.user();
        JsonObject meter = find(user.waterMeters, "utility_no", call.field("utility_no"));
        if (meter == null) {
            return failure(E_BIND, "查無此約定水號");
        }
        user.waterMeters.remove(meter);
        return Call.result("success");
    }

    /** The bound meters; "response" goes as an object, which is how WaterBindActivity reads it. */
    static JsonObject waterBindList(Call call) throws ApiError {
        JsonArray data = new JsonArray();
        for (JsonObject meter : call.user().waterMeters) {
            data.add(meter.deepCopy());
        }
        JsonObject response = new JsonObject();
        response.addProperty("result", "success");
        response.add("data", data);
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "success");
        reply.add("response", response);
        return reply;
    }

    /** What a Taiwan Water number owes: the unpaid bills' total and which periods they are. */
    static JsonObject waterBill(Call call) throws ApiError {
        call.user();
        String number = call.field("utility_no");
        List<JsonObject> unpaid = unpaid(bills(call.state, "water", number, 1));
        if (unpaid.isEmpty()) {
            return failure(E_NO_BILL, "目前查無任何需繳費的帳單");
        }
        StringBuilder message = new StringBuilder();
        for (JsonObject bill : unpaid) {
            message.append(message.length() == 0 ? "" : "\n").append(text(bill, "period")).append(" 期水費，繳費期限 ")
                    .append(text(bill, "pay_date"));
        }
        JsonObject data = new JsonObject();
        data.addProperty("message", message.toString());
        data.addProperty("money", String.valueOf(total(unpaid)));
        return Call.success("data", data);
    }

    /** Pays every unpaid bill of the number, with the payment method and code the app sends. */
    static JsonObject payWater(Call call) throws ApiError {
        String number = call.field("utility_no");
        return payBills(call, unpaid(bills(call.state, "water", number, 1)), "taiwater", "台灣自來水公司", "13");
    }

    /**
     * Links an electricity number (11 characters) under the account name given, five at most,
     * and sends the user the bill notice of its unpaid bills (a notification of type "9" whose
     * page names the number), as the utility's notices arrive once a number is linked.
     */
    static JsonObject linkElectricity(Call call) throws ApiError {
        ServerState.User user = call.user();
        String number = call.field("electric_no");
        String name = call.field("electric_name");
        if (number.length() != 11) {
            return failure(E_BIND, "電號格式有誤");
        }
        JsonObject link = find(user.electricNumbers, "electric_no", number);
        if (link == null) {
            if (user.electricNumbers.size() >= 5) {
                return failure(E_BIND, "最多約定五組電號");
            }
            link = new JsonObject();
            link.addProperty("electric_no", number);
            user.electricNumbers.add(link);
        }
        link.addProperty("electric_name", name);
        List<JsonObject> unpaid = unpaid(bills(call.state, "power", number, 2));
        if (!unpaid.isEmpty()) {
            String now = Call.now();
            JsonObject notice = new JsonObject();
            notice.addProperty("id", "N" + call.state.newId());
            notice.addProperty("type", "9");
            notice.addProperty("title", "電費帳單通知");
            notice.addProperty("view", "<html><head></head><body><table><tr><td data-electric_no='" + number + "'>電號 "
                    + number + " 有 " + unpaid.size() + " 期電費待繳，共 " + total(unpaid) + " 元</td></tr></table></body></html>");
            notice.addProperty("status", "1");
            notice.addProperty("created_at", now);
            notice.addProperty("updated_at", now);
            user.notifications.add(notice);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("utility_no", number);
        answer.addProperty("utility_name", name);
        answer.addProperty("next_billing_date", unpaid.isEmpty() ? "" : text(unpaid.get(unpaid.size() - 1), "pay_date"));
        return Call.success("link", answer);
    }

    static JsonObject unlinkElectricity(Call call) throws ApiError {
        ServerState.User user = call.user();
        JsonObject link = find(user.electricNumbers, "electric_no", call.field("electric_no"));
        if (link == null) {
            return failure(E_BIND, "查無此約定電號");
        }
        user.electricNumbers.remove(link);
        return Call.result("success");
    }

    /** The linked numbers; none is answered with 36006, on which the app clears its own list. */
    static JsonObject linkedElectricity(Call call) throws ApiError {
        ServerState.User user = call.user();
        if (user.electricNumbers.isEmpty()) {
            return failure("36006", "尚未約定電號");
        }
        JsonArray linked = new JsonArray();
        for (JsonObject link : user.electricNumbers) {
            linked.add(link.deepCopy());
        }
        return Call.success("linked", linked);
    }

    /**
     * The unpaid electricity bills of a number, oldest first: bill_date as the app reads it (the
     * ROC year and month, "11410"), fee type "1" (power), amount, due date and the kWh used.
     */
    static JsonObject electricityBill(Call call) throws ApiError {
        call.user();
        String number = call.field("electric_no");
        List<JsonObject> unpaid = unpaid(bills(call.state, "power", number, 2));
        if (unpaid.isEmpty()) {
            return failure(E_NO_BILL, "目前查無任何需繳費的帳單");
        }
        JsonArray list = new JsonArray();
        for (JsonObject bill : unpaid) {
            JsonObject row = new JsonObject();
            row.addProperty("bill_date", rocMonth(text(bill, "period")));
            row.addProperty("fee_type", "1");
            row.addProperty("pay_amount", text(bill, "money"));
            row.addProperty("pay_date", text(bill, "pay_date"));
            row.addProperty("utility_count", String.valueOf(bill.get("money").getAsLong() / 3));
            list.add(row);
        }
        JsonObject response = new JsonObject();
        response.addProperty("result", "success");
        response.addProperty("electric_no", number);
        response.add("bill", list);
        return Call.ok(response);
    }

    /** Pays the bills the request lists (by bill_date) of its electric_no. */
    static JsonObject payElectricity(Call call) throws ApiError {
        List<JsonObject> bills = bills(call.state, "power", call.field("electric_no"), 2);
        List<JsonObject> chosen = new ArrayList<>();
        if (call.body.has("bill") && call.body.get("bill").isJsonArray()) {
            for (com.google.gson.JsonElement item : call.body.getAsJsonArray("bill")) {
                for (JsonObject bill : unpaid(bills)) {
                    if (rocMonth(text(bill, "period")).equals(text(item.getAsJsonObject(), "bill_date"))) {
                        chosen.add(bill);
                    }
                }
            }
        }
        return payBills(call, chosen, "taipower", "台灣電力公司", "25");
    }

    /** "2025/10" as the ROC calendar writes it without the slash: "11410". */
    private static String rocMonth(String period) {
        return (Integer.parseInt(period.substring(0, 4)) - 1911) + period.substring(5);
    }

    /**
     * The unpaid bills of a phone number at a carrier, for the account holder's ID (the ID the
     * number was first asked with): BILL_NO, BILL_DATE (ROC year and month), TXN_AMOUNT and
     * PAYMENT_DEADLINE. A number with nothing to pay has an empty list.
     */
    static JsonObject telecomBills(Call call) throws ApiError {
        call.user();
        List<JsonObject> bills = bills(call.state, "telecom:" + call.field("operator"), call.field("telecom_no"), 1);
        String idno = call.field("idno").toUpperCase();
        if (!text(bills.get(0), "idno").isEmpty() && !text(bills.get(0), "idno").equals(idno)) {
            return failure("22002", "身分證/居留證號與門號資料不符");
        }
        JsonArray list = new JsonArray();
        for (JsonObject bill : unpaid(bills)) {
            bill.addProperty("idno", idno);
            JsonObject row = new JsonObject();
            row.addProperty("BILL_NO", text(bill, "id"));
            row.addProperty("BILL_DATE", rocMonth(text(bill, "period")));
            row.addProperty("TXN_AMOUNT", text(bill, "money"));
            row.addProperty("PAYMENT_DEADLINE", text(bill, "pay_date").replace("-", ""));
            list.add(row);
        }
        return Call.success("bill", list);
    }

    /**
     * Pays one telecom bill by debit from one of the user's bank accounts (payment_method "bank",
     * which PaymentCalls.pay records as an "other" instrument), and keeps the number in the user's
     * bill records, which the app offers as history.
     */
    static JsonObject payTelecom(Call call) throws ApiError {
        ServerState.User user = call.user();
        String operator = call.field("operator");
        String number = call.field("telecom_no");
        JsonObject bill = find(unpaid(bills(call.state, "telecom:" + operator, number, 1)), "id", call.field("bill_no"));
        if (bill == null) {
            return failure(E_NO_BILL, "此帳單已繳費或不存在");
        }
        if (!debitFromBankAccount(call, user)) {
            return failure(E_NO_BILL, "查無此扣款帳戶");
        }
        JsonObject answer = payBills(call, java.util.Collections.singletonList(bill), "telecom:" + operator, operator, "19");
        if (Call.succeeded(answer)) {
            JsonObject data = new JsonObject();
            data.addProperty("telecom_no", number);
            data.addProperty("operator", operator);
            keepRecord(user, "2", data);
        }
        return answer;
    }

    /**
     * A bill paid by bank debit: the active bank account of the user's that payment_method.bank
     * names is handed to PaymentCalls.pay as an "other" instrument; false without such an account.
     */
    static boolean debitFromBankAccount(Call call, ServerState.User user) {
        JsonObject methods = call.body.has("payment_method") ? call.body.getAsJsonObject("payment_method") : new JsonObject();
        JsonObject bank = methods.has("bank") ? methods.getAsJsonObject("bank") : new JsonObject();
        JsonObject account = find(user.bankAccounts, "id", text(bank, "id"));
        if (account == null || !"1".equals(text(account, "status"))) {
            return false;
        }
        JsonObject other = new JsonObject();
        other.add("other", bank);
        call.body.add("payment_method", other);
        return true;
    }

    /** The user's latest bill of one billing type (what the bill screens offer next time), kept once. */
    static void keepRecord(ServerState.User user, String type, JsonObject data) {
        user.billRecords.removeIf(record -> type.equals(text(record, "billing_type"))
                && data.toString().equals(text(record, "billing_data")));
        JsonObject record = new JsonObject();
        record.addProperty("billing_type", type);
        record.addProperty("billing_data", data.toString());
        record.addProperty("updated_at", Call.now());
        user.billRecords.add(record);
    }

    /** The user's bill records of one billing type (1 credit card bills, 2 telecom bills). */
    static JsonObject billRecords(Call call) throws ApiError {
        ServerState.User user = call.user();
        String type = call.field("billing_type");
        JsonArray records = new JsonArray();
        for (JsonObject record : user.billRecords) {
            if (type.equals(text(record, "billing_type"))) {
                records.add(record.deepCopy());
            }
        }
        JsonObject response = new JsonObject();
        response.addProperty("result", "success");
        response.addProperty("record", records.toString());
        return Call.ok(response);
    }

    /**
     * Pays an insurance premium that the insurer's page priced: its pay token and amount
     * ("fubon"), by credit card. The insurer's page can't be had here, so the stand-in takes a
     * token it has not seen as the insurer's bill of that amount; a token once paid is refused.
     */
    static JsonObject payInsurance(Call call) throws ApiError {
        call.user();
        JsonObject fubon = call.body.has("fubon") ? call.body.getAsJsonObject("fubon") : new JsonObject();
        String token = text(fubon, "token");
        if (token.isEmpty()) {
            return failure(E_NO_BILL, "查無此保單繳費資料");
        }
        List<JsonObject> bills = call.state.utilityBills.get("insurance:" + token);
        if (bills == null) {
            JsonObject bill = new JsonObject();
            bill.addProperty("id", "B" + call.state.newId());
            bill.addProperty("number", token);
            try {
                bill.addProperty("money", Long.parseLong(text(fubon, "amount").trim()));
            } catch (NumberFormatException e) {
                return failure(E_NO_BILL, "金額錯誤");
            }
            bill.addProperty("status", "0");
            bills = new ArrayList<>();
            bills.add(bill);
            call.state.utilityBills.put("insurance:" + token, bills);
        }
        return payBills(call, unpaid(bills), "fubon", "富邦產險", "12");
    }

    /**
     * Pays an insurance premium from its slip's three barcodes ("barcode", joined by commas), by
     * credit card. The insurer's records can't be had here, so the stand-in takes a slip it has
     * not seen as a premium of the amount its third code carries (after "9999" and two check
     * characters); a slip once paid is refused.
     */
    static JsonObject payScannedInsurance(Call call) throws ApiError {
        call.user();
        String[] codes = call.opt("barcode", "").split(",");
        if (codes.length != 3 || !codes[2].matches("9999..[0-9]{9}")) {
            return failure(E_NO_BILL, "查無此保單繳費資料");
        }
        String key = "insurance:" + String.join(",", codes);
        List<JsonObject> bills = call.state.utilityBills.get(key);
        if (bills == null) {
            JsonObject bill = new JsonObject();
            bill.addProperty("id", "B" + call.state.newId());
            bill.addProperty("number", codes[0]);
            bill.addProperty("money", Long.parseLong(codes[2].substring(6)));
            bill.addProperty("status", "0");
            bills = new ArrayList<>();
            bills.add(bill);
            call.state.utilityBills.put(key, bills);
        }
        return payBills(call, unpaid(bills), "fubon", "富邦產險", "12");
    }

    /** Taipei's payment platform: its receivers by gic_id (1 water, 3 hospital fees). */
    private static final String[][] PLATFORM = {
            {"1", "UE000000000A0001", "臺北自來水事業處"},
            {"3", "UE000000000A003G", "臺北市立聯合醫院"},
    };

    /**
     * The unpaid bills the platform holds for what is asked: a Taipei water number (gic_id 1,
     * parameter1 of 10 characters) or a patient's ID and birthdate (gic_id 3, parameter1 and
     * parameter2). ApiRequest4 reads the whole reply, so "response" goes as an object.
     */
    static JsonObject platformQuery(Call call) throws ApiError {
        call.user();
        String gic = call.opt("gic_id", "");
        String[] receiver = receiver(gic);
        String key = call.opt("parameter1", "").toUpperCase();
        boolean valid = "1".equals(gic) ? key.length() == 10
                : !key.isEmpty() && call.opt("parameter2", "").matches("\\d{4}[-/]?\\d{2}[-/]?\\d{2}");
        JsonObject info = new JsonObject();
        if (receiver == null || !valid) {
            info.addProperty("result", "failure");
            info.addProperty("err_code", -4030);
            info.addProperty("err_message", "查詢資料有誤");
            return platformReply(info);
        }
        if ("3".equals(gic)) {
            key = key + ":" + call.opt("parameter2", "").replaceAll("[-/]", "");
        }
        List<JsonObject> unpaid = unpaid(bills(call.state, "platform" + gic, key, 3));
        if (unpaid.isEmpty()) {
            info.addProperty("result", "failure");
            info.addProperty("err_code", -3030);
            info.addProperty("err_message", "目前查無任何需繳費的帳單");
            return platformReply(info);
        }
        JsonArray list = new JsonArray();
        for (JsonObject bill : unpaid) {
            JsonObject row = new JsonObject();
            row.addProperty("id", text(bill, "id"));
            row.addProperty("custom_id", text(bill, "id").substring(1) + text(bill, "period").replace("/", ""));
            row.addProperty("parameter1", call.opt("parameter1", ""));
            row.addProperty("amt", bill.get("money").getAsLong());
            row.addProperty("expired_at", text(bill, "pay_date") + " 23:59:59");
            list.add(row);
        }
        JsonObject receiverUser = new JsonObject();
        receiverUser.addProperty("id", receiver[1]);
        receiverUser.addProperty("name", receiver[2]);
        info.addProperty("result", "success");
        info.addProperty("err_code", 0);
        info.addProperty("id", key);
        info.add("receiver_user", receiverUser);
        info.add("bills", list);
        return platformReply(info);
    }

    /** The total of the platform bills chosen (bill_list), every one of them still unpaid. */
    static JsonObject calculate(Call call) throws ApiError {
        call.user();
        JsonObject info = new JsonObject();
        List<JsonObject> chosen = platformBills(call, "bill_list", "id");
        if (chosen == null || chosen.isEmpty()) {
            info.addProperty("result", "failure");
            return platformReply(info);
        }
        JsonObject data = new JsonObject();
        data.addProperty("trial_origin", total(chosen));
        data.addProperty("trial_discount", 0);
        data.addProperty("trial_pay", total(chosen));
        data.addProperty("active_title", "");
        data.addProperty("description", "共 " + chosen.size() + " 筆帳單");
        info.addProperty("result", "success");
        info.add("data", data);
        return platformReply(info);
    }

    /** Pays the platform bills the request lists ("bills", by id) to their receiver. */
    static JsonObject payPlatform(Call call) throws ApiError {
        List<JsonObject> chosen = platformBills(call, "bills", "id");
        if (chosen == null) {
            return failure(E_NO_BILL, "此帳單已繳費或不存在");
        }
        String receiverId = call.body.has("trader") ? text(call.body.getAsJsonObject("trader"), "id") : "";
        String[] receiver = PLATFORM[0];
        for (String[] each : PLATFORM) {
            if (each[1].equals(receiverId)) {
                receiver = each;
            }
        }
        return payBills(call, chosen, "platform" + receiver[0], receiver[2], "1".equals(receiver[0]) ? "13" : "15");
    }

    /** The unpaid platform bills a list in the request names by id; null when one is not payable. */
    private static List<JsonObject> platformBills(Call call, String listName, String idName) {
        if (!call.body.has(listName) || !call.body.get(listName).isJsonArray()) {
            return null;
        }
        List<JsonObject> chosen = new ArrayList<>();
        for (com.google.gson.JsonElement item : call.body.getAsJsonArray(listName)) {
            JsonObject bill = null;
            for (java.util.Map.Entry<String, List<JsonObject>> entry : call.state.utilityBills.entrySet()) {
                if (entry.getKey().startsWith("platform")) {
                    JsonObject found = find(entry.getValue(), "id", text(item.getAsJsonObject(), idName));
                    bill = found != null ? found : bill;
                }
            }
            if (bill == null || !"0".equals(text(bill, "status"))) {
                return null;
            }
            chosen.add(bill);
        }
        return chosen;
    }

    private static String[] receiver(String gic) {
        for (String[] each : PLATFORM) {
            if (each[0].equals(gic)) {
                return each;
            }
        }
        return null;
    }

    private static JsonObject platformReply(JsonObject info) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "success");
        reply.add("response", info);
        return reply;
    }

    /**
     * Pays the bills' total to the utility (a payee kept in ServerState.payees under "utility")
     * and marks them paid when the payment went through.
     */
    static JsonObject payBills(Call call, List<JsonObject> bills, String utility, String name, String purpose) throws ApiError {
        if (bills.isEmpty()) {
            return failure(E_NO_BILL, "目前查無任何需繳費的帳單");
        }
        JsonObject payee = find(call.state.payees, "utility", utility);
        if (payee == null) {
            payee = new JsonObject();
            payee.addProperty("utility", utility);
            payee.addProperty("id", "U" + call.state.newId());
            payee.addProperty("name", name);
            call.state.payees.add(payee);
        }
        call.body.addProperty("money", String.valueOf(total(bills)));
        if (!call.has("purpose")) {
            call.body.addProperty("purpose", purpose);
        }
        JsonObject answer = PaymentCalls.pay(call, payee, "");
        if (Call.succeeded(answer)) {
            for (JsonObject bill : bills) {
                bill.addProperty("status", "1");
            }
        }
        return answer;
    }

    /**
     * The bills of a number, made on first use: count periods of two months back from this
     * month, the amount taken from the number's digits, due at the end of the period's next month.
     */
    static List<JsonObject> bills(ServerState state, String kind, String number, int count) {
        String key = kind + ":" + number;
        List<JsonObject> bills = state.utilityBills.get(key);
        if (bills == null) {
            bills = new ArrayList<>();
            int digits = 0;
            for (char c : number.toCharArray()) {
                digits = digits * 31 + c;
            }
            Calendar month = Calendar.getInstance();
            month.set(Calendar.DAY_OF_MONTH, 1);
            for (int i = 0; i < count; i++) {
                JsonObject bill = new JsonObject();
                bill.addProperty("id", "B" + state.newId());
                bill.addProperty("number", number);
                bill.addProperty("period", new SimpleDateFormat("yyyy/MM").format(month.getTime()));
                Calendar due = (Calendar) month.clone();
                due.add(Calendar.MONTH, 1);
                due.set(Calendar.DAY_OF_MONTH, due.getActualMaximum(Calendar.DAY_OF_MONTH));
                bill.addProperty("pay_date", new SimpleDateFormat("yyyy-MM-dd").format(due.getTime()));
                bill.addProperty("money", 100 + Math.floorMod(digits + 7 * i, 900));
                bill.addProperty("status", "0");
                bills.add(0, bill);
                month.add(Calendar.MONTH, -2);
            }
            state.utilityBills.put(key, bills);
        }
        return bills;
    }

    static List<JsonObject> unpaid(List<JsonObject> bills) {
        List<JsonObject> unpaid = new ArrayList<>();
        for (JsonObject bill : bills) {
            if ("0".equals(text(bill, "status"))) {
                unpaid.add(bill);
            }
        }
        return unpaid;
    }

    static long total(List<JsonObject> bills) {
        long total = 0;
        for (JsonObject bill : bills) {
            total += bill.get("money").getAsLong();
        }
        return total;
    }

}
