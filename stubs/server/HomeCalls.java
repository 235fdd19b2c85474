package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Part of the stand-in for the app's server: the home screens' calls. The dashboard's banners
 * (a hidden path whose body is {"": ""}), reading one notification and marking all read, the Pi
 * points records and the invitation SMS to a friend. Answers come from ServerState: its banners,
 * the user's notifications, point records and balance, and who is a member or already invited.
 */
final class HomeCalls {

    private HomeCalls() {
    }

    static void register(PiServer server) {
        server.onHidden(false, HomeCalls::banners, "");
        server.on("/api/notification/read", HomeCalls::read);
        server.on("/api/notification/mark-as-read", HomeCalls::markAllRead);
        server.on("/api/pipoints/get-records", HomeCalls::pointRecords);
        server.on("/api/mgm/send", HomeCalls::invite);
    }

    /** The banners the dashboard turns through, in their "index" order, five seconds each. */
    static JsonObject banners(Call call) throws ApiError {
        call.user();
        JsonArray list = new JsonArray();
        for (JsonObject banner : call.state.banners) {
            list.add(banner.deepCopy());
        }
        JsonObject response = new JsonObject();
        response.addProperty("result", "success");
        response.addProperty("ad_carousel_sec", 5);
        response.add("ad_list", list);
        return Call.ok(response);
    }

    /** Opening a notification reads it: its status becomes "2", which the app stores. */
    static JsonObject read(Call call) throws ApiError {
        String id = call.field("ntfy_id");
        for (JsonObject notification : call.user().notifications) {
            if (notification.get("id").getAsString().equals(id)) {
                notification.addProperty("status", "2");
                JsonObject response = new JsonObject();
                response.addProperty("result", "success");
                response.add("ntfy", notification.deepCopy());
                return Call.ok(response);
            }
        }
        throw ApiError.invalid("E_NO_NOTIFICATION", "查無此通知");
    }

    /**
     * "*" reads every notification of the user; the reply carries the time up to which the app
     * marks its own copies read, and how many were unread. Its data is an object (ApiRequest4 reads
     * it with Gson).
     */
    static JsonObject markAllRead(Call call) throws ApiError {
        if (!"*".equals(call.field("ntfy_id"))) {
            throw ApiError.invalid("E_NTFY_ID", "參數錯誤");
        }
        int count = 0;
        for (JsonObject notification : call.user().notifications) {
            if (!"2".equals(notification.get("status").getAsString())) {
                notification.addProperty("status", "2");
                count++;
            }
        }
        JsonObject info = new JsonObject();
        info.addProperty("result", "success");
        info.addProperty("timestamp", Call.now());
        info.addProperty("count", count);
        return objectReply(info);
    }

    /**
     * The user's point records ("received" with paid_at and expired_at, "spent"), newest first:
     * record_type "both" gives both kinds, "received" or "spent" one kind newer than
     * since_sequence; at most size of each. With them the points balance. The data is an object
     * (PointsActivity reads the reply with Gson).
     */
    static JsonObject pointRecords(Call call) throws ApiError {
        ServerState.User user = call.user();
        String type = call.field("record_type");
        if (!type.equals("both") && !type.equals("received") && !type.equals("spent")) {
            throw ApiError.invalid("E_RECORD_TYPE", "參數錯誤");
        }
        int since = call.opt("since_sequence", "").isEmpty() ? 0 : Integer.parseInt(call.opt("since_sequence", "0"));
        int size = Integer.parseInt(call.opt("size", "20"));
        JsonObject response = new JsonObject();
        response.addProperty("result", "success");
        JsonObject points = new JsonObject();
        points.addProperty("points_stats_id", user.id);
        points.addProperty("total_points", user.points);
        points.addProperty("expire_in_30_days", 0);
        response.add("points", points);
        response.add("points_received", records(call.state.pointRecords(user.id, "received"), type.equals("spent") ? 0 : size, since));
        response.add("points_spent", records(call.state.pointRecords(user.id, "spent"), type.equals("received") ? 0 : size, since));
        return objectReply(response);
    }

    private static JsonArray records(List<JsonObject> rows, int size, int since) {
        JsonArray list = new JsonArray();
        for (int i = rows.size() - 1; i >= 0 && list.size() < size; i--) {
            if (rows.get(i).get("sequence").getAsInt() > since) {
                list.add(rows.get(i).deepCopy());
            }
        }
        return list;
    }

    /**
     * An invitation SMS to a friend's phone: refused with the invite codes the app knows (a member
     * already, invited by this user or by another, oneself); else sent and remembered.
     */
    static JsonObject invite(Call call) throws ApiError {
        ServerState.User user = call.user();
        String phone = call.field("mobile_phone");
        String refused = null;
        if (phone.equals(user.phone)) {
            refused = "95400003";
        } else if (call.state.userByPhone(phone) != null) {
            refused = "95400001";
        } else if (call.state.invitations.containsKey(phone)) {
            refused = call.state.invitations.get(phone).equals(user.id) ? "95400002" : "95400004";
        }
        JsonObject response = new JsonObject();
        if (refused != null) {
            response.addProperty("result", "failure");
            response.addProperty("err_code", refused);
            response.addProperty("err_message", "");
            return Call.ok(response);
        }
        call.state.invitations.put(phone, user.id);
        call.state.smsOutbox.add(new ServerState.Sms(phone, user.phone, System.currentTimeMillis()));
        response.addProperty("result", "success");
        return Call.ok(response);
    }

    /** A success reply whose data is a JSON object rather than its text. */
    private static JsonObject objectReply(JsonObject response) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "success");
        reply.add("response", response);
        return reply;
    }
}
