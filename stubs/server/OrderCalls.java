package server;

import static server.Call.failure;
import static server.Call.find;
import static server.Call.now;
import static server.Call.object;
import static server.Call.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the app's server: ordering in shops. A shop's menu is kept
 * with the shop in ServerState.shops (categories, goods with their specs and add-on sets, combos); an order sent
 * from the cart is priced again from that menu (spec or combo price plus the chosen add-ons, times
 * the amount) and kept in ServerState.orders awaiting payment ("N"); paying it moves the money as
 * any payment does (PaymentCalls.pay) to the shop and sends it to the shop ("C") with the shop's
 * next order number. Delivery addresses are saved in ServerState.addresses; the partner
 * delivery platform's sign-in answers with the address of its shop list.
 */
final class OrderCalls {

    static final String E_PRICE = "12004";
    static final String E_CLOSED = "12022";
    static final String E_EMPTY = "12023";
    static final String E_ORDER = "12025";

    /** Orders awaiting payment, sent to the shop (paid), and the shop's later states. */
    static final String AWAITING = "N";
    static final String SENT = "C";

    private OrderCalls() {
    }

    static void register(PiServer server) {
        server.on("/api/mpos/store/goods/getCategoryList", OrderCalls::categories);
        server.on("/api/mpos/store/goods/getGoodsList", OrderCalls::goods);
        server.on("/api/mpos/store/goods/getCustomSetList", OrderCalls::customSets);
        server.on("/api/mpos/user/mobile/createPOSOrder", OrderCalls::createOrder);
        server.on("/api/mpos/user/mobile/createPOSTransaction", OrderCalls::payOrder);
        server.on("/api/mpos/user/mobile/getOrderFromHistory", OrderCalls::history);
        server.on("/api/mpos/user/mobile/getOrderInfo", OrderCalls::orderInfo);
        server.on("/api/mpos/user/mobile/setOrder", OrderCalls::saveAddress);
        server.on("/api/mpos/user/mobile/getAddress", OrderCalls::address);
        server.on("/api/enterprise/yowoo/login", OrderCalls::partnerSignIn);
    }

    static JsonObject categories(Call call) throws ApiError {
        call.user();
        ServerState.Shop shop = call.state.shops.get(call.field("store_id"));
        JsonArray list = new JsonArray();
        if (shop != null) {
            for (JsonObject category : shop.categories) {
                list.add(category.deepCopy());
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("categories", list.toString());
        return Call.success("data", data);
    }

    /** One page ("page", "count") of a category's goods and combos. */
    static JsonObject goods(Call call) throws ApiError {
        call.user();
        ServerState.Shop shop = call.state.shops.get(call.field("store_id"));
        if (shop == null) {
            return failure(E_ORDER, "查無此商家");
        }
        String categoryId = call.opt("category_id", "");
        JsonArray inCategory = new JsonArray();
        for (JsonObject product : shop.products) {
            if (categoryId.equals(text(product, "category_id"))) {
                inCategory.add(product);
            }
        }
        int count = Math.max(1, Integer.parseInt(call.opt("count", "50")));
        int page = Math.max(1, Integer.parseInt(call.opt("page", "1")));
        JsonArray onPage = new JsonArray();
        for (int i = (page - 1) * count; i < Math.min(inCategory.size(), page * count); i++) {
            onPage.add(inCategory.get(i).deepCopy());
        }
        JsonObject data = new JsonObject();
        data.addProperty("total_count", String.valueOf(inCategory.size()));
        data.addProperty("total_page", String.valueOf((inCategory.size() + count - 1) / count));
        data.addProperty("show_images", text(ShopCalls.item(shop, null, false), "show_images"));
        data.addProperty("product", onPage.toString());
        return Call.success("data", data);
    }

    /** The items of each asked custom set, by set id. */
    static JsonObject customSets(Call call) throws ApiError {
        call.user();
        ServerState.Shop shop = call.state.shops.get(call.field("store_id"));
        JsonObject data = new JsonObject();
        JsonElement asked = call.body.get("custom_set");
        if (shop != null && asked != null && asked.isJsonArray()) {
            for (JsonElement id : asked.getAsJsonArray()) {
                List<JsonObject> items = shop.customSets.get(id.getAsString());
                if (items != null) {
                    JsonArray list = new JsonArray();
                    items.forEach(item -> list.add(item.deepCopy()));
                    data.addProperty(id.getAsString(), list.toString());
                }
            }
        }
        return Call.success("data", data);
    }

    /**
     * The cart as an order awaiting payment: each product priced from the shop's menu, and the
     * whole refused when a product's or the order's total differs from the menu's prices.
     */
    static JsonObject createOrder(Call call) throws ApiError {
        ServerState.User user = call.user();
        ServerState.Shop shop = call.state.shops.get(call.field("store_id"));
        if (shop == null) {
            return failure(E_ORDER, "查無此商家");
        }
        if (!ShopCalls.isOpen(shop)) {
            return failure(E_CLOSED, "商家休息中，暫停接受訂單");
        }
        JsonObject info = object(call.body, "order_info");
        JsonElement products = info.get("products");
        if (products == null || !products.isJsonArray() || products.getAsJsonArray().size() == 0) {
            return failure(E_EMPTY, "購物車沒有商品");
        }
        long total = 0;
        for (JsonElement product : products.getAsJsonArray()) {
            long charge = charge(shop, product.getAsJsonObject());
            if (charge < 0 || charge != number(text(product.getAsJsonObject(), "total_charge"))) {
                return failure(E_PRICE, "商品價格已變動，請重新點餐");
            }
            total += charge;
        }
        if (total != number(text(info, "total_charge"))) {
            return failure(E_PRICE, "商品價格已變動，請重新點餐");
        }
        JsonObject order = info.deepCopy();
        order.addProperty("id", "O" + call.state.newId());
        order.addProperty("user_id", user.id);
        order.addProperty("store_id", shop.id);
        order.addProperty("store_name", shop.name);
        order.addProperty("status", AWAITING);
        order.addProperty("money", String.valueOf(total));
        order.addProperty("special_price", String.valueOf(total));
        order.addProperty("is_discount", "N");
        order.addProperty("discount_title", "");
        order.addProperty("discount_money", "0");
        order.addProperty("order_from_number", "");
        order.addProperty("delivery_time", "");
        if (!order.has("arrived_time")) {
            order.addProperty("arrived_time", "");
        }
        order.addProperty("txn_id", "");
        order.addProperty("created_at", now());
        call.state.orders.add(order);

        JsonObject data = new JsonObject();
        data.addProperty("order_id", text(order, "id"));
        data.addProperty("money", total);
        data.addProperty("special_price", total);
        data.addProperty("is_discount", "N");
        return Call.success("data", data);
    }

    /**
     * Pays an order of the user's that awaits payment, for its whole amount, to the shop; the
     * paid order is sent to the shop with the shop's next order number.
     */
    static JsonObject payOrder(Call call) throws ApiError {
        ServerState.User user = call.user();
        JsonObject order = order(call.state, "id", call.field("order_id"));
        if (order == null || !user.id.equals(text(order, "user_id")) || !AWAITING.equals(text(order, "status"))) {
            return failure(E_ORDER, "此訂單無法付款");
        }
        JsonObject payInfo = object(call.body, "pay_info").deepCopy();
        if (number(text(payInfo, "money")) != number(text(order, "money"))) {
            return failure(E_PRICE, "付款金額與訂單金額不符");
        }
        payInfo.addProperty("purpose", "11");
        payInfo.addProperty("source", "MPO");
        Call payment = new Call(call.path, payInfo, call.state, call.via, call.uToken, call.clientInfo, null, call.baseUrl);
        JsonObject reply = PaymentCalls.pay(payment, payee(call.state, order), "");
        if (Call.succeeded(reply)) {
            JsonObject txn = user.transactions.get(user.transactions.size() - 1);
            txn.addProperty("order_id", text(order, "id"));
            order.addProperty("txn_id", text(txn, "id"));
            order.addProperty("status", SENT);
            order.addProperty("paid_at", text(txn, "paid_at"));
            order.addProperty("order_from_number", String.valueOf(nextNumber(call.state, order)));
        }
        return reply;
    }

    /** The shops of the user's paid orders, the latest order first. */
    static JsonObject history(Call call) throws ApiError {
        ServerState.User user = call.user();
        Map<String, JsonObject> stores = new LinkedHashMap<>();
        for (int i = call.state.orders.size() - 1; i >= 0; i--) {
            JsonObject order = call.state.orders.get(i);
            ServerState.Shop shop = call.state.shops.get(text(order, "store_id"));
            if (shop != null && user.id.equals(text(order, "user_id")) && !AWAITING.equals(text(order, "status"))
                    && !stores.containsKey(text(order, "store_id"))) {
                JsonObject store = ShopCalls.item(shop, user, false);
                store.addProperty("purchased_at", text(order, "paid_at"));
                stores.put(text(order, "store_id"), store);
            }
        }
        JsonArray list = new JsonArray();
        stores.values().forEach(list::add);
        JsonObject data = new JsonObject();
        data.addProperty("stories", list.toString());
        return Call.success("data", data);
    }

    /** The order that a payment of the user's paid, with its status. */
    static JsonObject orderInfo(Call call) throws ApiError {
        ServerState.User user = call.user();
        JsonObject order = order(call.state, "txn_id", call.field("txn_id"));
        if (order == null || !user.id.equals(text(order, "user_id"))) {
            return failure(E_ORDER, "查無此訂單");
        }
        return Call.success("data", order.deepCopy());
    }

    static JsonObject saveAddress(Call call) throws ApiError {
        ServerState.User user = call.user();
        JsonObject address = new JsonObject();
        address.addProperty("id", "A" + call.state.newId());
        address.addProperty("user_id", user.id);
        for (String name : new String[]{"zip_code", "city", "area", "address", "latitude", "longitude", "memo"}) {
            address.addProperty(name, call.opt(name, ""));
        }
        if (text(address, "city").isEmpty() || text(address, "address").isEmpty()) {
            return failure(E_ORDER, "請填寫外送地址");
        }
        call.state.addresses.put(text(address, "id"), address);
        return Call.success("data", address.deepCopy());
    }

    static JsonObject address(Call call) throws ApiError {
        ServerState.User user = call.user();
        JsonObject address = call.state.addresses.get(call.opt("id", ""));
        JsonArray list = new JsonArray();
        if (address != null && user.id.equals(text(address, "user_id"))) {
            list.add(address.deepCopy());
        }
        return Call.success("data", list);
    }

    /** The partner delivery platform's sign-in: its shop list's address for this member. */
    static JsonObject partnerSignIn(Call call) throws ApiError {
        call.user();
        if (call.field("fullname").isEmpty() || call.field("address").isEmpty() || !call.field("email").contains("@")) {
            return failure(E_ORDER, "資料不完整");
        }
        JsonObject response = new JsonObject();
        response.addProperty("result", "success");
        response.addProperty("store_list", call.baseUrl + "/yowoo/stores?phone=" + call.field("phone"));
        return Call.ok(response);
    }

    /** What one cart product costs by the menu: -1 when it names what the shop doesn't offer. */
    static long charge(ServerState.Shop shop, JsonObject product) {
        long unit;
        if ("Y".equals(text(product, "is_combo"))) {
            JsonObject combo = find(shop.products, "combo_group_id", text(product, "combo_group_id"));
            if (combo == null) {
                return -1;
            }
            unit = number(text(combo, "price"));
            JsonElement subs = product.get("combo_sub");
            if (subs != null && subs.isJsonArray()) {
                for (JsonElement sub : subs.getAsJsonArray()) {
                    JsonElement goods = sub.getAsJsonObject().get("goods");
                    if (goods != null && goods.isJsonArray()) {
                        for (JsonElement one : goods.getAsJsonArray()) {
                            long addOns = addOns(shop, one.getAsJsonObject());
                            if (addOns < 0) {
                                return -1;
                            }
                            unit += addOns;
                        }
                    }
                }
            }
        } else {
            JsonObject goods = find(shop.products, "goods_id", text(product, "goods_id"));
            JsonObject spec = goods == null ? null : find(array(goods, "spec"), "goods_spec_id", text(product, "goods_spec_id"));
            long addOns = addOns(shop, product);
            if (spec == null || addOns < 0) {
                return -1;
            }
            unit = number(text(spec, "goods_spec_price")) + addOns;
        }
        return unit * number(text(product, "amount"));
    }

    /** The prices of the add-ons a goods carries in "custom_set"; -1 for an unknown one. */
    private static long addOns(ServerState.Shop shop, JsonObject goods) {
        long sum = 0;
        JsonElement sets = goods.get("custom_set");
        if (sets == null || !sets.isJsonArray()) {
            return 0;
        }
        for (JsonElement set : sets.getAsJsonArray()) {
            List<JsonObject> offered = shop.customSets.get(text(set.getAsJsonObject(), "custom_set_id"));
            JsonElement items = set.getAsJsonObject().get("items");
            if (items == null || !items.isJsonArray()) {
                continue;
            }
            for (JsonElement item : items.getAsJsonArray()) {
                JsonObject found = offered == null ? null : find(offered, "custom_item_id", text(item.getAsJsonObject(), "custom_item_id"));
                if (found == null) {
                    return -1;
                }
                sum += number(text(found, "price"));
            }
        }
        return sum;
    }

    /** The shop an order is paid to, as PaymentCalls pays payees. */
    private static JsonObject payee(ServerState state, JsonObject order) {
        for (JsonObject payee : state.payees) {
            if (text(order, "store_id").equals(text(payee, "store_id"))) {
                return payee;
            }
        }
        JsonObject payee = new JsonObject();
        payee.addProperty("id", text(order, "store_id"));
        payee.addProperty("store_id", text(order, "store_id"));
        payee.addProperty("name", text(order, "store_name"));
        state.payees.add(payee);
        return payee;
    }

    private static int nextNumber(ServerState state, JsonObject paid) {
        int number = 0;
        for (JsonObject order : state.orders) {
            if (text(order, "store_id").equals(text(paid, "store_id")) && !text(order, "order_from_number").isEmpty()) {
                number = Math.max(number, Integer.parseInt(text(order, "order_from_number")));
            }
        }
        return number + 1;
    }

    private static JsonObject order(ServerState state, String key, String value) {
        return value.isEmpty() ? null : find(state.orders, key, value);
    }

    /** An array field that the menu may hold as an array or as its text (as the app reads "spec"). */
    private static List<JsonObject> array(JsonObject parent, String name) {
        JsonElement value = parent.get(name);
        if (value != null && value.isJsonPrimitive()) {
            value = new com.google.gson.JsonParser().parse(value.getAsString());
        }
        List<JsonObject> list = new java.util.ArrayList<>();
        if (value != null && value.isJsonArray()) {
            value.getAsJsonArray().forEach(element -> list.add(element.getAsJsonObject()));
        }
        return list;
    }

    private static long number(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

}
