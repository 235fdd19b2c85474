package server;

import static server.Call.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Iterator;

/**
 * Part of the stand-in for the app's server: parking fees and vehicles.
 * The governments that collect parking fees are ServerState.parkingGovs; a user's vehicles are
 * ServerState.User.vehicles, each {"vehicle_no", "vehicle_type", "link": [...]} with one link per
 * government that takes automatic payment, in the app's own field names; a bind completes at once
 * ("LS"), an unbind too ("US"). Parking bills are ServerState.parkingBills (one per parking, by
 * vehicle and government, "status" "C" while unpaid); paying them moves the money as any payment
 * does (PaymentCalls.pay) to the government and marks them paid.
 */
final class ParkingCalls {

    static final String E_DUPLICATE = "18009";
    static final String E_LIMIT = "18002";
    static final String E_STILL_BOUND = "18004";
    static final String E_PLATE = "18016";
    static final String E_TYPE = "18017";
    static final String E_BILL_PAID = "18103";
    static final String E_NO_BILL = "18200";

    /** At most this many vehicles per user, as the app's own list allows. */
    static final int MAX_VEHICLES = 20;

    private ParkingCalls() {
    }

    static void register(PiServer server) {
        seedGov(server.state, "new_taipei", "新北市", "新北市停車費");
        seedGov(server.state, "keelung", "基隆市", "基隆市停車費");
        seedGov(server.state, "taichung", "臺中市", "臺中市停車費");
        server.on("/api/enterprise/parkingfeetw/data/get-gov-list", ParkingCalls::govList);
        server.on("/api/enterprise/parkingfeetw/vehicle/list", ParkingCalls::vehicleList);
        server.on("/api/enterprise/parkingfeetw/vehicle/add", ParkingCalls::addVehicle);
        server.on("/api/enterprise/parkingfeetw/vehicle/delete", ParkingCalls::deleteVehicle);
        server.on("/api/enterprise/parkingfeetw/vehicle/link/list", ParkingCalls::linkList);
        server.on("/api/enterprise/parkingfeetw/vehicle/link/bind", call -> setLink(call, true));
        server.on("/api/enterprise/parkingfeetw/vehicle/link/unbind", call -> setLink(call, false));
        server.on("/api/enterprise/parkingfeetw/vehicle/link/bindall", ParkingCalls::bindAll);
        server.on("/api/enterprise/parkingfeetw/transaction/get-list", ParkingCalls::billList);
        server.on("/api/enterprise/parkingfeetw/transaction/pay-list", ParkingCalls::payList);
        server.on("/api/enterprise/parkingfeetw/transaction/get", ParkingCalls::bill);
        server.on("/api/enterprise/parkingfeetw/transaction/pay", ParkingCalls::payBill);
        server.on("/api/payqrcode/gov/tpe/smartpay/roadout/bind", ParkingCalls::bindStreetCar);
        server.on("/api/payqrcode/gov/tpe/smartpay/roadout/unbind", ParkingCalls::unbindStreetCar);
        server.on("/api/payqrcode/gov/tpe/smartpay/roadout/bind_status", ParkingCalls::streetCars);
        // The bill list's amounts: parking bills here, the others (Taipei's platform bills) to
        // the handler registered before, so this must register after it.
        PiServer.Handler others = server.handler("/api/bill/calcu");
        server.on("/api/bill/calcu", call -> others == null || isParking(call) ? calculate(call) : others.handle(call));
    }

    private static void seedGov(ServerState state, String source, String name, String billName) {
        JsonObject gov = new JsonObject();
        gov.addProperty("id", "G" + state.newId());
        gov.addProperty("gov_source", source);
        gov.addProperty("gov_name", name);
        gov.addProperty("name", billName);
        gov.addProperty("gov_bill_name", billName);
        gov.addProperty("gov_exchange_way", "1");
        gov.addProperty("user_id", gov.get("id").getAsString());
        gov.addProperty("vehicle_query_function", "Y");
        state.parkingGovs.add(gov);
    }

    static JsonObject govList(Call call) throws ApiError {
        call.user();
        JsonArray list = new JsonArray();
        for (JsonObject gov : call.state.parkingGovs) {
            list.add(gov.deepCopy());
        }
        JsonObject response = success();
        response.add("gov_list", list);
        return Call.ok(response);
    }

    static JsonObject vehicleList(Call call) throws ApiError {
        JsonArray list = new JsonArray();
        for (JsonObject vehicle : call.user().vehicles) {
            JsonObject row = new JsonObject();
            row.addProperty("vehicle_no", text(vehicle, "vehicle_no"));
            row.addProperty("vehicle_type", text(vehicle, "vehicle_type"));
            list.add(row);
        }
        JsonObject response = success();
        response.add("vehicle_list", list);
        return Call.ok(response);
    }

    /** A new plate of the user's, with one unbound link per government. */
    static JsonObject addVehicle(Call call) throws ApiError {
        ServerState.User user = call.user();
        String no = call.field("vehicle_no").trim().toUpperCase();
        String type = call.field("vehicle_type");
        if (!no.matches("^[A-Z0-9]{2,4}-[A-Z0-9]{2,4}$")) {
            return failure(E_PLATE);
        }
        if (!"C".equals(type) && !"M".equals(type)) {
            return failure(E_TYPE);
        }
        if (vehicle(user, no, type) != null) {
            return failure(E_DUPLICATE);
        }
        if (user.vehicles.size() >= MAX_VEHICLES) {
            return failure(E_LIMIT);
        }
        JsonObject vehicle = new JsonObject();
        vehicle.addProperty("id", "V" + call.state.newId());
        vehicle.addProperty("vehicle_no", no);
        vehicle.addProperty("vehicle_type", type);
        JsonArray links = new JsonArray();
        for (JsonObject gov : call.state.parkingGovs) {
            JsonObject link = new JsonObject();
            link.addProperty("id", "L" + call.state.newId());
            link.addProperty("parent_id", text(vehicle, "id"));
            link.addProperty("user_id", user.id);
            link.addProperty("vehicle_no", no);
            link.addProperty("vehicle_type", type);
            link.addProperty("status", "NA");
            link.addProperty("message", "");
            for (String at : new String[]{"apply_linked_at", "apply_unlinked_at", "linked_at", "unlinked_at"}) {
                link.addProperty(at, "");
            }
            link.addProperty("gov_source", text(gov, "gov_source"));
            link.addProperty("gov_exchange_way", text(gov, "gov_exchange_way"));
            link.addProperty("chinese_name", text(gov, "gov_name"));
            links.add(link);
        }
        vehicle.add("link", links);
        user.vehicles.add(vehicle);
        return withVehicle(vehicle);
    }

    /** Removes a plate; one still bound somewhere must be unbound first. */
    static JsonObject deleteVehicle(Call call) throws ApiError {
        ServerState.User user = call.user();
        JsonObject vehicle = vehicle(user, call.opt("vehicle_no", ""), call.opt("vehicle_type", ""));
        if (vehicle == null) {
            return Call.result("vehicle_no_not_found");
        }
        for (JsonElement link : vehicle.getAsJsonArray("link")) {
            String status = text(link.getAsJsonObject(), "status");
            if (!"NA".equals(status) && !"US".equals(status) && !"LF".equals(status)) {
                return failure(E_STILL_BOUND);
            }
        }
        user.vehicles.remove(vehicle);
        return Call.result("success");
    }

    static JsonObject linkList(Call call) throws ApiError {
        return withVehicle(vehicle(call));
    }

    /** Binds or unbinds one plate at one government; answered with that link. */
    static JsonObject setLink(Call call, boolean bind) throws ApiError {
        JsonObject link = link(vehicle(call), call.field("gov_source"));
        if (link == null) {
            return failure("18007");
        }
        String status = text(link, "status");
        boolean bound = "LS".equals(status) || "UF".equals(status);
        if (bind == bound) {
            return failure(bind ? "18010" : "18008");
        }
        mark(link, bind);
        JsonObject vehicle = new JsonObject();
        vehicle.add("link", link.deepCopy());
        JsonObject response = success();
        response.addProperty("vehicle", vehicle.toString());
        return Call.ok(response);
    }

    /** Binds a plate at every government where it is not bound yet. */
    static JsonObject bindAll(Call call) throws ApiError {
        JsonObject vehicle = vehicle(call);
        for (JsonElement element : vehicle.getAsJsonArray("link")) {
            String status = text(element.getAsJsonObject(), "status");
            if ("NA".equals(status) || "US".equals(status) || "LF".equals(status)) {
                mark(element.getAsJsonObject(), true);
            }
        }
        return withVehicle(vehicle);
    }

    /** The unpaid bills of a plate at one government, with the government as receiver. */
    static JsonObject billList(Call call) throws ApiError {
        call.user();
        String no = call.field("vehicle_no").trim().toUpperCase();
        String type = call.field("vehicle_type");
        JsonObject gov = gov(call.state, call.field("gov_source"));
        if (gov == null) {
            return failure(E_PLATE);
        }
        JsonArray list = new JsonArray();
        for (JsonObject bill : call.state.parkingBills) {
            if (no.equals(text(bill, "vehicle_no")) && type.equals(text(bill, "vehicle_type"))
                    && text(gov, "gov_source").equals(text(bill, "gov_source")) && "C".equals(text(bill, "status"))) {
                list.add(bill.deepCopy());
            }
        }
        JsonObject response = success();
        response.addProperty("discount_limit", "0");
        response.addProperty("is_multiple_discount", "N");
        response.addProperty("is_pi_discount", "N");
        response.addProperty("pi_discount_count", 0);
        JsonObject receiver = new JsonObject();
        receiver.addProperty("id", text(gov, "id"));
        receiver.addProperty("name", text(gov, "name"));
        response.add("receiver_user", receiver);
        response.add("parking_fee_bill_list", list);
        return Call.ok(response);
    }

    private static boolean isParking(Call call) {
        return "parking_fee".equals(call.opt("bill_type", "")) && !"taipei".equals(call.opt("gov_source", ""));
    }

    /**
     * The amounts of the parking bills chosen on the bill list ("bill_list", by bill_no), each
     * still unpaid: their total, the discount (none is offered here) and the amount due; read
     * whole by the app (status and the amounts under "response").
     */
    static JsonObject calculate(Call call) throws ApiError {
        call.user();
        JsonElement chosen = call.body.get("bill_list");
        JsonObject info = new JsonObject();
        long total = 0;
        int count = 0;
        for (JsonElement element : chosen != null && chosen.isJsonArray() ? chosen.getAsJsonArray() : new JsonArray()) {
            JsonObject bill = parkingBill(call.state, text(element.getAsJsonObject(), "bill_no"));
            if (bill == null || !"C".equals(text(bill, "status"))) {
                count = 0;
                break;
            }
            total += Long.parseLong(text(bill, "money"));
            count++;
        }
        if (count == 0) {
            info.addProperty("result", "failure");
        } else {
            JsonObject data = new JsonObject();
            data.addProperty("trial_origin", total);
            data.addProperty("trial_discount", 0);
            data.addProperty("trial_pay", total);
            data.addProperty("active_title", "");
            data.addProperty("description", "共 " + count + " 筆停車費");
            info.addProperty("result", "success");
            info.add("data", data);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "success");
        reply.add("response", info);
        return reply;
    }

    /**
     * Pays the chosen bills ("parking_fee_bill_list": bill_no and money each) to their government: each
     * must still be unpaid and the prices must add up to the money; then the payment is made as
     * any payment is, and the bills are marked paid with the transaction's id.
     */
    static JsonObject payList(Call call) throws ApiError {
        JsonElement selected = call.body.get("parking_fee_bill_list");
        if (selected != null && selected.isJsonPrimitive()) {
            selected = new com.google.gson.JsonParser().parse(selected.getAsString());
        }
        if (selected == null || !selected.isJsonArray() || selected.getAsJsonArray().size() == 0) {
            throw ApiError.invalid("E_MISSING_FIELD", "缺少欄位 parking_fee_bill_list");
        }
        JsonObject gov = null;
        long sum = 0;
        java.util.List<JsonObject> bills = new java.util.ArrayList<>();
        for (JsonElement element : selected.getAsJsonArray()) {
            JsonObject chosen = element.getAsJsonObject();
            JsonObject bill = parkingBill(call.state, text(chosen, "bill_no"));
            if (bill == null || !"C".equals(text(bill, "status"))) {
                return failure(E_BILL_PAID);
            }
            gov = gov(call.state, text(bill, "gov_source"));
            sum += Long.parseLong(text(chosen, "money"));
            bills.add(bill);
        }
        if (sum != Long.parseLong(call.field("money"))) {
            return failure("40002");
        }
        JsonObject answer = PaymentCalls.pay(call, gov, text(bills.get(0), "bill_no"));
        String response = answer.get("response").getAsString();
        if (Call.succeeded(answer)) {
            String txnId = new com.google.gson.JsonParser().parse(response).getAsJsonObject()
                    .getAsJsonObject("txn").get("id").getAsString();
            String now = Call.now();
            for (JsonObject bill : bills) {
                bill.addProperty("status", "P");
                bill.addProperty("transaction_id", txnId);
                bill.addProperty("paid_at", now);
            }
        }
        return answer;
    }

    /**
     * One parking bill by its number at a government (a government's notice names it), with the
     * government as receiver and its amount as the amount due; a paid bill is answered with its
     * status ("P"), one the government does not know with E_NO_BILL.
     */
    static JsonObject bill(Call call) throws ApiError {
        call.user();
        JsonObject gov = gov(call.state, call.field("gov_source"));
        JsonObject bill = parkingBill(call.state, call.field("bill_no"));
        if (gov == null || bill == null || !text(gov, "gov_source").equals(text(bill, "gov_source"))) {
            return Call.failure(E_NO_BILL, "查無此停車費帳單");
        }
        JsonObject response = success();
        response.add("parking_fee_bill", bill.deepCopy());
        JsonObject receiver = new JsonObject();
        receiver.addProperty("id", text(gov, "id"));
        receiver.addProperty("name", text(gov, "name"));
        response.add("receiver_user", receiver);
        long money = Long.parseLong(text(bill, "money"));
        response.addProperty("trial_origin", money);
        response.addProperty("trial_discount", 0);
        response.addProperty("trial_pay", money);
        response.addProperty("active_title", "");
        response.addProperty("description", "");
        return Call.ok(response);
    }

    /** Pays one unpaid parking bill (bill_no at gov_source) to its government, for its whole amount. */
    static JsonObject payBill(Call call) throws ApiError {
        JsonObject bill = parkingBill(call.state, call.field("bill_no"));
        if (bill == null || !text(bill, "gov_source").equals(call.field("gov_source"))) {
            return Call.failure(E_NO_BILL, "查無此停車費帳單");
        }
        if (!"C".equals(text(bill, "status"))) {
            return failure(E_BILL_PAID);
        }
        if (!text(bill, "money").equals(call.field("money"))) {
            return failure("40002");
        }
        JsonObject answer = PaymentCalls.pay(call, gov(call.state, text(bill, "gov_source")), text(bill, "bill_no"));
        String response = answer.get("response").getAsString();
        if (Call.succeeded(answer)) {
            bill.addProperty("status", "P");
            bill.addProperty("transaction_id", new com.google.gson.JsonParser().parse(response).getAsJsonObject()
                    .getAsJsonObject("txn").get("id").getAsString());
            bill.addProperty("paid_at", Call.now());
        }
        return answer;
    }

    /**
     * Binds a car's plate for automatic payment at Taipei's public car parks, which take cars
     * only and charge the user's default credit card: a user without a card, or a plate another
     * account (or this one) has bound, is refused with the reason.
     */
    static JsonObject bindStreetCar(Call call) throws ApiError {
        ServerState.User user = call.user();
        String no = call.field("car_no").trim().toUpperCase();
        String type = call.field("car_type");
        if (!no.matches("^[A-Z0-9]{2,4}-[A-Z0-9]{2,4}$") || !"C".equals(type)) {
            return Call.failure(E_PLATE, "北市公有停車場僅支援汽車完整車號");
        }
        boolean hasCard = false;
        for (JsonObject card : user.cards) {
            hasCard |= "1".equals(text(card, "status"));
        }
        if (!hasCard) {
            return Call.failure("18018", "請先綁定信用卡，才能約定自動扣繳停車費");
        }
        for (ServerState.User other : call.state.users.values()) {
            if (streetCar(other, no) != null) {
                return Call.failure(E_DUPLICATE, "此車號已約定自動扣繳，無法重複約定");
            }
        }
        JsonObject car = new JsonObject();
        car.addProperty("car_no", no);
        car.addProperty("car_type", type);
        user.streetCars.add(car);
        return Call.result("success");
    }

    static JsonObject unbindStreetCar(Call call) throws ApiError {
        ServerState.User user = call.user();
        JsonObject car = streetCar(user, call.field("car_no").trim().toUpperCase());
        if (car == null) {
            return Call.failure("18007", "查無此約定車號");
        }
        user.streetCars.remove(car);
        return Call.result("success");
    }

    /** The plates the user has bound at Taipei's public car parks. */
    static JsonObject streetCars(Call call) throws ApiError {
        JsonArray items = new JsonArray();
        for (JsonObject car : call.user().streetCars) {
            items.add(car.deepCopy());
        }
        return Call.success("item", items);
    }

    private static JsonObject streetCar(ServerState.User user, String no) {
        for (JsonObject car : user.streetCars) {
            if (no.equals(text(car, "car_no"))) {
                return car;
            }
        }
        return null;
    }

    private static void mark(JsonObject link, boolean bind) {
        String now = Call.now();
        link.addProperty("status", bind ? "LS" : "US");
        link.addProperty(bind ? "apply_linked_at" : "apply_unlinked_at", now);
        link.addProperty(bind ? "linked_at" : "unlinked_at", now);
    }

    private static JsonObject withVehicle(JsonObject vehicle) {
        JsonObject response = success();
        response.addProperty("vehicle", vehicle.toString());
        return Call.ok(response);
    }

    private static JsonObject vehicle(Call call) throws ApiError {
        JsonObject vehicle = vehicle(call.user(), call.field("vehicle_no"), call.field("vehicle_type"));
        if (vehicle == null) {
            throw ApiError.invalid(E_PLATE, "查無此車號");
        }
        return vehicle;
    }

    private static JsonObject vehicle(ServerState.User user, String no, String type) {
        for (Iterator<JsonObject> it = user.vehicles.iterator(); it.hasNext(); ) {
            JsonObject vehicle = it.next();
            if (no.trim().equalsIgnoreCase(text(vehicle, "vehicle_no")) && type.equals(text(vehicle, "vehicle_type"))) {
                return vehicle;
            }
        }
        return null;
    }

    private static JsonObject link(JsonObject vehicle, String govSource) {
        for (JsonElement element : vehicle.getAsJsonArray("link")) {
            if (govSource.equals(text(element.getAsJsonObject(), "gov_source"))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject gov(ServerState state, String source) {
        for (JsonObject gov : state.parkingGovs) {
            if (source.equals(text(gov, "gov_source"))) {
                return gov;
            }
        }
        return null;
    }

    private static JsonObject parkingBill(ServerState state, String billNo) {
        for (JsonObject bill : state.parkingBills) {
            if (billNo.equals(text(bill, "bill_no"))) {
                return bill;
            }
        }
        return null;
    }

    private static JsonObject success() {
        JsonObject response = new JsonObject();
        response.addProperty("result", "success");
        return response;
    }

    /** A refusal by code alone: the app has its own text for each of these codes. */
    private static JsonObject failure(String code) {
        return Call.failure(code, "");
    }

}
