package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Part of the stand-in for the app's server: the shop catalogue. Shops are
 * ServerState.shops; the nearby list holds the shops within NEARBY_METRES of the position the app
 * sends, nearest first, a page of "count" at a time; the search holds the shops whose name holds
 * the text; a shop is open while the server's clock is within its hours today; favourites are
 * kept per shop (Shop.favoredBy); a shop's menu is OrderCalls' part. Lists go out as the app
 * reads them: "data" with "total_page" and "store" as JSON text.
 */
public final class ShopCalls {

    /** How far from the app's position a shop counts as nearby. */
    static final int NEARBY_METRES = 5000;

    private ShopCalls() {
    }

    static void register(PiServer server) {
        server.on("/api/mpos/user/mobile/getNearbyStore", ShopCalls::nearby);
        server.on("/api/mpos/user/mobile/searchStore", ShopCalls::search);
        server.on("/api/mpos/user/mobile/getStoreInfoByQrcode", ShopCalls::byQrcode);
        server.on("/api/mpos/user/mobile/getFavoriteStore", ShopCalls::favorites);
        server.on("/api/mpos/user/mobile/addFavoriteStore", call -> setFavorite(call, true));
        server.on("/api/mpos/user/mobile/deleteFavoriteStore", call -> setFavorite(call, false));
    }

    /** The shops within NEARBY_METRES of the position sent, nearest first, one page of them. */
    static JsonObject nearby(Call call) throws ApiError {
        double lat = number(call.opt("latitude", "0"));
        double lng = number(call.opt("longitude", "0"));
        List<ServerState.Shop> found = new ArrayList<>();
        for (ServerState.Shop shop : call.state.shops.values()) {
            if (distance(lat, lng, shop.lat, shop.lng) <= NEARBY_METRES) {
                found.add(shop);
            }
        }
        found.sort(Comparator.comparingDouble(shop -> distance(lat, lng, shop.lat, shop.lng)));
        return page(call, found, false);
    }

    /** The shops whose name holds the text sent, in the catalogue's order, one page of them. */
    static JsonObject search(Call call) throws ApiError {
        String name = call.opt("name", "").trim().toLowerCase(Locale.ROOT);
        List<ServerState.Shop> found = new ArrayList<>();
        for (ServerState.Shop shop : call.state.shops.values()) {
            if (shop.name.toLowerCase(Locale.ROOT).contains(name)) {
                found.add(shop);
            }
        }
        return page(call, found, true);
    }

    /** The shop whose counter QR code carries this id ("store_otp"); "failure" for none. */
    static JsonObject byQrcode(Call call) throws ApiError {
        ServerState.Shop shop = call.state.shops.get(call.field("store_otp"));
        if (shop == null) {
            return Call.result("failure");
        }
        return Call.success("data", item(shop, call.userOrNull(), true));
    }

    /** The signed-in user's favourite shops, one page of them. */
    static JsonObject favorites(Call call) throws ApiError {
        ServerState.User user = call.user();
        List<ServerState.Shop> found = new ArrayList<>();
        for (ServerState.Shop shop : call.state.shops.values()) {
            if (shop.favoredBy.contains(user.id)) {
                found.add(shop);
            }
        }
        return page(call, found, false);
    }

    /** Adds or drops a shop from the user's favourites; "failure" for a shop the catalogue lacks. */
    static JsonObject setFavorite(Call call, boolean favorite) throws ApiError {
        ServerState.User user = call.user();
        ServerState.Shop shop = call.state.shops.get(call.field("store_id"));
        if (shop == null) {
            return Call.result("failure");
        }
        if (favorite) {
            shop.favoredBy.add(user.id);
        } else {
            shop.favoredBy.remove(user.id);
        }
        return Call.result("success");
    }

    /** Page "page" (from 1) of "count" shops, with the number of pages. */
    private static JsonObject page(Call call, List<ServerState.Shop> shops, boolean idAndName) throws ApiError {
        int count = Math.max(1, (int) number(call.opt("count", "50")));
        int page = Math.max(1, (int) number(call.opt("page", "1")));
        ServerState.User user = call.userOrNull();
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * count; i < shops.size() && i < page * count; i++) {
            items.add(item(shops.get(i), user, idAndName));
        }
        JsonObject data = new JsonObject();
        data.addProperty("total_page", String.valueOf((shops.size() + count - 1) / count));
        data.addProperty("store", items.toString());
        return Call.success("data", data);
    }

    /**
     * A shop in the app's field names: "id" and "name" for the search and the QR code, "store_id"
     * and "store_name" for the lists; open ("is_open" "Y") while now is within its hours today.
     */
    public static JsonObject item(ServerState.Shop shop, ServerState.User user, boolean idAndName) {
        JsonObject item = new JsonObject();
        item.addProperty(idAndName ? "id" : "store_id", shop.id);
        item.addProperty(idAndName ? "name" : "store_name", shop.name);
        item.addProperty("lat", String.valueOf(shop.lat));
        item.addProperty("lng", String.valueOf(shop.lng));
        item.addProperty("mobile_phone", shop.phone);
        item.addProperty("city", shop.city);
        item.addProperty("area", shop.area);
        item.addProperty("address", shop.address);
        item.addProperty("is_packed", shop.packed ? "Y" : "N");
        item.addProperty("is_delivery", shop.delivery ? "Y" : "N");
        item.addProperty("delivery_distance", String.valueOf(shop.deliveryDistance));
        JsonArray deliveryTimes = new JsonArray();
        if (shop.delivery && !shop.opens.isEmpty()) {
            JsonObject time = new JsonObject();
            time.addProperty("start_time", shop.opens);
            time.addProperty("end_time", shop.closes);
            deliveryTimes.add(time);
        }
        item.add("delivery_time", deliveryTimes);
        item.addProperty("is_open", isOpen(shop) ? "Y" : "N");
        item.addProperty("is_favorite", user != null && shop.favoredBy.contains(user.id) ? "Y" : "N");
        item.addProperty("opening_time_description", shop.opens.isEmpty() ? "今日公休" : shop.opens + " - " + shop.closes);
        item.addProperty("logo", "");
        item.addProperty("cover", "");
        item.addProperty("show_images", "N");
        return item;
    }

    /** Within its hours today by the server's clock. */
    static boolean isOpen(ServerState.Shop shop) {
        String now = LocalTime.now().toString().substring(0, 5);
        return !shop.opens.isEmpty() && now.compareTo(shop.opens) >= 0 && now.compareTo(shop.closes) < 0;
    }

    /** Metres between two positions on the earth (haversine). */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static double number(String text) throws ApiError {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            throw ApiError.invalid("E_FIELD", "欄位格式錯誤");
        }
    }
}
