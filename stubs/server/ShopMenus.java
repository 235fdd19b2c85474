package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the app's server: what the shops that take orders offer (OrderCalls,
 * issue [18]), by store id, and the delivery addresses users saved, by address id. Orders
 * themselves are ServerState.orders.
 */
public final class ShopMenus {

    /** One shop's menu, each object in the app's own field names. */
    public static final class Shop {
        /** The shop as the order screens read it (StoreRow: "store_id", "store_name", "is_open"…). */
        public final JsonObject store;
        /** Its categories ("category_id", "name", "index_key", "is_hidden"…). */
        public final List<JsonObject> categories = new ArrayList<>();
        /** Goods (is_combo "N", with "spec" and "custom_set") and combos ("Y", with "combo_sub"), each with its "category_id". */
        public final List<JsonObject> products = new ArrayList<>();
        /** The items of each custom set (add-ons), by custom set id. */
        public final Map<String, List<JsonObject>> customSets = new LinkedHashMap<>();

        public Shop(JsonObject store) {
            this.store = store;
        }
    }

    public final Map<String, Shop> shops = new LinkedHashMap<>();
    public final Map<String, JsonObject> addresses = new LinkedHashMap<>();

    /** The shop of this store id, or null. */
    public Shop shop(String storeId) {
        return shops.get(storeId);
    }
}
