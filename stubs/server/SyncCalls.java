package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Part of the stand-in for the app's server: the calls the app's background sync services make
 * (TransactionSyncService, BalanceHelper, NotificationSyncService, PushIntentService). Lists are
 * the signed-in user's, taken from ServerState in the app's own field names, oldest first from
 * the requested start time, a page at a time, as the services page through them.
 */
final class SyncCalls {

    /** Rows per page; the app asks for the next page when a page comes back this full. */
    static final int PAGE = 50;

    private SyncCalls() {
    }

    static void register(PiServer server) {
        server.on("/api/transaction/list", call -> page(call, call.user().transactions, "updated_at", "txns"));
        server.on("/api/notification/get", call -> page(call, call.user().notifications, "created_at", "ntfy"));
        server.on("/api/wallet/get-balance", SyncCalls::balance);
    }

    /**
     * The rows whose time field is at or after start_time ("yyyy-MM-dd HH:mm:ss", which sorts as
     * text), ordered by it, at most one page, under the given name.
     */
    static JsonObject page(Call call, List<JsonObject> rows, String timeField, String name) throws ApiError {
        String start = call.field("start_time");
        if (!start.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")) {
            throw ApiError.invalid("E_START_TIME", "時間格式錯誤");
        }
        List<JsonObject> after = new ArrayList<>();
        for (JsonObject row : rows) {
            if (row.get(timeField).getAsString().compareTo(start) >= 0) {
                after.add(row);
            }
        }
        after.sort(Comparator.comparing(row -> row.get(timeField).getAsString()));
        JsonArray list = new JsonArray();
        for (JsonObject row : after.subList(0, Math.min(PAGE, after.size()))) {
            list.add(row.deepCopy());
        }
        JsonObject response = new JsonObject();
        response.addProperty("result", "success");
        response.add(name, list);
        return Call.ok(response);
    }

    /**
     * The wallet (the balance the user can spend) and the Pi points. Amounts go as text, as the
     * app parses them; no points are known to expire and nothing is waiting to be received.
     */
    static JsonObject balance(Call call) throws ApiError {
        ServerState.User user = call.user();
        JsonObject wallet = new JsonObject();
        wallet.addProperty("id", user.id);
        wallet.addProperty("receivable_amount", "0");
        wallet.addProperty("deposit_amount", String.valueOf(user.balance));
        JsonObject points = new JsonObject();
        points.addProperty("points_stats_id", user.id);
        points.addProperty("total_points", String.valueOf(user.points));
        points.addProperty("expire_in_30_days", "0");
        JsonObject response = new JsonObject();
        response.addProperty("result", "success");
        response.add("wallet", wallet);
        response.add("points", points);
        return Call.ok(response);
    }
}
