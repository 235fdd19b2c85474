package server;

import static server.Call.failure;
import static server.Call.now;
import static server.Call.object;
import static server.Call.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Part of the stand-in for the app's server: transfers to friends, friends, chat rooms and
 * donations. A user is looked up by phone number; a transfer moves money from the
 * signed-in user's balance (and points) to the user the "trader" names, records the transaction
 * for both, makes each the other's friend and opens their talk room. Friends are kept per user in
 * User.friends, talk rooms and their messages in ServerState.talkRooms. A request of money only
 * records the transaction for the other to pay; a chat's video or picture is kept as a served file.
 */
public final class TransferCalls {

    static final String E_NO_USER = "20001";

    private TransferCalls() {
    }

    static void register(PiServer server) {
        server.on("/api/user/get-by-account", TransferCalls::userByAccount);
        server.on("/api/transaction/create", TransferCalls::transfer);
        server.on("/api/friend/create", TransferCalls::addFriend);
        server.on("/api/friend/list", TransferCalls::friendList);
        server.on("/api/friend/get", TransferCalls::friend);
        server.on("/api/talk/message/list", TransferCalls::messages);
        server.on("/api/talk/message/create", TransferCalls::sendMessage);
        server.on("/api/talk/message/read", TransferCalls::readMessages);
        server.on("/api/mpos/user/set-media", TransferCalls::setMedia);
    }

    /**
     * Makes the user with this mobile number the signed-in user's friend (and the other way
     * round), with a talk room of the two: "not_user" without such a user, "invalid_mobile_phone"
     * for the user's own number.
     */
    static JsonObject addFriend(Call call) throws ApiError {
        ServerState.User user = call.user();
        ServerState.User other = call.state.userByPhone(call.field("mobile_phone"));
        if (other == null || other.deactivated) {
            return Call.result("not_user");
        }
        if (other == user) {
            return Call.result("invalid_mobile_phone");
        }
        JsonObject response = friendItem(call.state, befriend(call.state, user, other));
        response.addProperty("result", "success");
        return Call.ok(response);
    }

    /** The user's friends made after start_time, oldest first, 50 at most, each with its talk room. */
    static JsonObject friendList(Call call) throws ApiError {
        ServerState.User user = call.user();
        String startTime = call.opt("start_time", "");
        JsonArray friends = new JsonArray();
        for (JsonObject entry : user.friends) {
            if (text(entry, "created_at").compareTo(startTime) >= 0 && friends.size() < 50) {
                friends.add(friendItem(call.state, entry));
            }
        }
        return Call.success("friends", friends);
    }

    /** One friend by user id, with its talk room; a user not yet a friend becomes one. */
    static JsonObject friend(Call call) throws ApiError {
        ServerState.User user = call.user();
        ServerState.User other = call.state.users.get(call.field("user_id"));
        if (other == null || other == user) {
            return failure(E_NO_USER, "查無此會員");
        }
        JsonObject response = friendItem(call.state, befriend(call.state, user, other));
        response.addProperty("result", "success");
        return Call.ok(response);
    }

    /** The messages of one of the user's rooms made at or after start_time, oldest first. */
    static JsonObject messages(Call call) throws ApiError {
        ServerState.User user = call.user();
        JsonObject room = room(call.state, user, call.field("room_id"));
        String startTime = call.opt("start_time", "");
        JsonArray messages = new JsonArray();
        for (JsonObject message : call.state.talkMessages) {
            if (text(message, "room_id").equals(text(room, "id")) && text(message, "created_at").compareTo(startTime) >= 0) {
                messages.add(message.deepCopy());
            }
        }
        return Call.success("messages", messages);
    }

    /**
     * A message from the user into one of the user's rooms, to the room's other member: a
     * transaction's message (type 2) when it names one, else the type sent, else text (type 1).
     */
    static JsonObject sendMessage(Call call) throws ApiError {
        ServerState.User user = call.user();
        JsonObject room = room(call.state, user, call.field("room_id"));
        String listener = "";
        for (JsonElement member : room.getAsJsonArray("members")) {
            String id = text(member.getAsJsonObject(), "user_id");
            if (!id.equals(user.id)) {
                listener = id;
            }
        }
        String transactionId = call.opt("transaction_id", "");
        String now = now();
        JsonObject message = new JsonObject();
        message.addProperty("id", "M" + call.state.newId());
        message.addProperty("type", call.opt("type", transactionId.isEmpty() ? "1" : "2"));
        message.addProperty("room_id", text(room, "id"));
        message.addProperty("user_id", user.id);
        message.addProperty("listener_user_id", listener);
        message.addProperty("transaction_id", transactionId);
        message.addProperty("content", call.opt("content", ""));
        if (call.has("metadata")) {
            message.addProperty("metadata", call.opt("metadata", ""));
        }
        message.addProperty("read_user_ids", "[]");
        message.addProperty("read_count", "0");
        message.addProperty("created_at", now);
        message.addProperty("updated_at", now);
        call.state.talkMessages.add(message);
        JsonObject response = new JsonObject();
        response.addProperty("result", "success");
        response.add("message", message.deepCopy());
        return Call.ok(response);
    }

    /** Marks messages to the user read by the user ("message_ids": objects with "message_id"). */
    static JsonObject readMessages(Call call) throws ApiError {
        ServerState.User user = call.user();
        JsonElement ids = call.body.get("message_ids");
        if (ids == null || !ids.isJsonArray()) {
            throw ApiError.invalid("E_MISSING_FIELD", "缺少欄位 message_ids");
        }
        for (JsonElement id : ids.getAsJsonArray()) {
            String messageId = text(id.getAsJsonObject(), "message_id");
            for (JsonObject message : call.state.talkMessages) {
                if (text(message, "id").equals(messageId) && text(message, "listener_user_id").equals(user.id)
                        && !text(message, "read_user_ids").contains("\"" + user.id + "\"")) {
                    JsonArray readers = new com.google.gson.JsonParser().parse(text(message, "read_user_ids")).getAsJsonArray();
                    readers.add(user.id);
                    message.addProperty("read_user_ids", readers.toString());
                    message.addProperty("read_count", String.valueOf(readers.size()));
                }
            }
        }
        return Call.result("success");
    }

    /**
     * A video or picture for a chat message, uploaded (plain multipart, FileUploadTask) by the user
     * "user_id" names: kept as a served file under its "usage", answered with its address
     * "media_url" in plain JSON.
     */
    static JsonObject setMedia(Call call) throws ApiError {
        if (!call.state.users.containsKey(call.field("user_id"))) {
            throw ApiError.invalid(E_NO_USER, "查無此會員");
        }
        if (call.file == null || call.file.length == 0) {
            throw ApiError.invalid("E_MISSING_FIELD", "缺少檔案 media");
        }
        String path = "/media/" + call.opt("usage", "media") + "/" + call.state.newId();
        call.state.files.put(path, call.file);
        JsonObject response = new JsonObject();
        response.addProperty("media_url", call.baseUrl + path);
        return Call.flat(response);
    }

    /**
     * What the other side's app does: from makes to a friend (when not yet) and sends a text into
     * their room, as /api/talk/message/create stores it. For tests and the README's start; the
     * caller holds the state's lock.
     */
    public static JsonObject say(ServerState state, ServerState.User from, ServerState.User to, String content) {
        JsonObject room = state.talkRooms.get(text(befriend(state, from, to), "talk_room_id"));
        String now = now();
        JsonObject message = new JsonObject();
        message.addProperty("id", "M" + state.newId());
        message.addProperty("type", "1");
        message.addProperty("room_id", text(room, "id"));
        message.addProperty("user_id", from.id);
        message.addProperty("listener_user_id", to.id);
        message.addProperty("transaction_id", "");
        message.addProperty("content", content);
        message.addProperty("read_user_ids", "[]");
        message.addProperty("read_count", "0");
        message.addProperty("created_at", now);
        message.addProperty("updated_at", now);
        state.talkMessages.add(message);
        return message;
    }

    /** user's friendship with other, made both ways with their talk room when there is none. */
    static JsonObject befriend(ServerState state, ServerState.User user, ServerState.User other) {
        JsonObject entry = friendEntry(user, other.id);
        if (entry == null) {
            String now = now();
            JsonObject room = new JsonObject();
            room.addProperty("id", "R" + state.newId());
            room.addProperty("title", "");
            room.addProperty("avatar", "");
            room.addProperty("created_at", now);
            JsonArray members = new JsonArray();
            for (ServerState.User member : new ServerState.User[]{user, other}) {
                JsonObject item = new JsonObject();
                item.addProperty("user_id", member.id);
                members.add(item);
            }
            room.add("members", members);
            state.talkRooms.put(text(room, "id"), room);
            for (ServerState.User[] pair : new ServerState.User[][]{{user, other}, {other, user}}) {
                JsonObject friend = new JsonObject();
                friend.addProperty("id", "F" + state.newId());
                friend.addProperty("user_id", pair[1].id);
                friend.addProperty("talk_room_id", text(room, "id"));
                friend.addProperty("created_at", now);
                pair[0].friends.add(friend);
            }
            entry = friendEntry(user, other.id);
        }
        return entry;
    }

    private static JsonObject friendEntry(ServerState.User user, String friendId) {
        for (JsonObject entry : user.friends) {
            if (text(entry, "user_id").equals(friendId)) {
                return entry;
            }
        }
        return null;
    }

    /** A friend as the app stores it ("friend", with the friend's profile now) and its "talk_room". */
    private static JsonObject friendItem(ServerState state, JsonObject entry) {
        ServerState.User other = state.users.get(text(entry, "user_id"));
        JsonObject friend = entry.deepCopy();
        friend.addProperty("real_name", other.realName);
        friend.addProperty("nickname", other.nickname);
        friend.addProperty("avatar", other.avatar);
        friend.addProperty("mobile_phone", other.phone);
        JsonObject item = new JsonObject();
        item.add("friend", friend);
        item.add("talk_room", state.talkRooms.get(text(entry, "talk_room_id")).deepCopy());
        return item;
    }

    private static JsonObject room(ServerState state, ServerState.User user, String roomId) throws ApiError {
        JsonObject room = state.talkRooms.get(roomId);
        if (room != null) {
            for (JsonElement member : room.getAsJsonArray("members")) {
                if (text(member.getAsJsonObject(), "user_id").equals(user.id)) {
                    return room;
                }
            }
        }
        throw ApiError.invalid(E_NO_USER, "查無此聊天室");
    }

    /** The user a phone number names: real name and nickname, or a failure. */
    static JsonObject userByAccount(Call call) throws ApiError {
        call.user();
        ServerState.User user = call.state.userByPhone(call.field("account"));
        if (user == null || user.deactivated) {
            return failure(E_NO_USER, "查無此會員");
        }
        JsonObject response = new JsonObject();
        response.addProperty("result", "success");
        response.addProperty("id", user.id);
        response.addProperty("real_name", user.realName);
        response.addProperty("nickname", user.nickname);
        return Call.ok(response);
    }

    /**
     * Pays the user the "trader" names (by "account", else "id") the request's money from the
     * balance and points its payment_method gives, checked against the payment code and what the
     * payer holds. Both users get the transaction; the answer carries it as "txn", with the payee
     * as "friend" and their talk room as "talk_room". A request of money from the trader
     * (trans_mode "request") only creates the transaction (request()).
     */
    static JsonObject transfer(Call call) throws ApiError {
        ServerState.User payer = call.user();
        JsonObject trader = object(call.body, "trader");
        ServerState.User payee = call.state.userByPhone(text(trader, "account"));
        if (payee == null) {
            payee = call.state.users.get(text(trader, "id"));
        }
        if (payee == null) {
            return failure(E_NO_USER, "查無此會員");
        }
        if (payee == payer) {
            return failure(PaymentCalls.E_METHOD, "交易對象不能為自己");
        }
        long money = PaymentCalls.amount(call.field("money"));
        if (!PaymentCalls.codeMatches(call, payer)) {
            return PaymentCalls.wrongCode();
        }
        if ("request".equals(call.opt("trans_mode", ""))) {
            return request(call, payer, payee, money);
        }
        JsonObject methods = object(call.body, "payment_method");
        long points = PaymentCalls.subtotal(methods, "pipoint");
        long balance = PaymentCalls.subtotal(methods, "balance");
        if (points + balance != money || methods.has("credit_card") || methods.has("other")) {
            return failure(PaymentCalls.E_METHOD, "付款金額與交易金額不符");
        }
        if (points > payer.points || balance > payer.balance) {
            return failure(PaymentCalls.E_FUNDS, "餘額不足，無法完成付款");
        }
        payer.points -= points;
        payer.balance -= balance;
        payee.balance += money;

        JsonObject txn = completed(call, "1", payer, money);
        party(txn, "receiver", payee);
        txn.addProperty("payment_method", points > 0 ? (balance > 0 ? "9" : "8") : "1");
        txn.addProperty("payment_pipoint_subtotal", String.valueOf(points));
        txn.addProperty("payment_balance_subtotal", String.valueOf(balance));
        txn.addProperty("payment_balance_fee", "0");
        payer.transactions.add(txn);
        payee.transactions.add(txn.deepCopy());

        JsonObject response = new JsonObject();
        response.addProperty("result", "success");
        response.add("txn", txn.deepCopy());
        return Call.ok(response);
    }

    /**
     * A request of money from the trader (trans_mode "request"): a transaction (trans_mode 2)
     * created for the trader to pay within a day, with the requester's message and note; no money
     * moves yet. The answer carries it as "txn", with the trader as "friend" and their "talk_room".
     */
    private static JsonObject request(Call call, ServerState.User receiver, ServerState.User payer, long money) throws ApiError {
        if (money <= 0) {
            throw ApiError.invalid(PaymentCalls.E_METHOD, "金額錯誤");
        }
        String now = now();
        JsonObject txn = new JsonObject();
        txn.addProperty("id", "Q" + call.state.newId());
        txn.addProperty("trans_mode", "2");
        txn.addProperty("type", "1");
        txn.addProperty("purpose", call.opt("purpose", "0"));
        txn.addProperty("status", "1");
        txn.addProperty("source", "");
        party(txn, "payer", payer);
        party(txn, "receiver", receiver);
        txn.addProperty("money", String.valueOf(money));
        txn.addProperty("payment_money", String.valueOf(money));
        txn.addProperty("payment_fee", "0");
        // Not paid yet: no method (the payer's detail screen reads it).
        txn.addProperty("payment_method", "");
        txn.addProperty("message", call.opt("message", ""));
        txn.addProperty("note", call.opt("note", ""));
        txn.addProperty("expire_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 86400000L)));
        txn.addProperty("created_at", now);
        txn.addProperty("updated_at", now);
        receiver.transactions.add(txn);
        payer.transactions.add(txn.deepCopy());

        JsonObject response = friendItem(call.state, befriend(call.state, receiver, payer));
        response.addProperty("result", "success");
        response.add("txn", txn.deepCopy());
        return Call.ok(response);
    }

    /**
     * A transaction (trans_mode 1) of this type in which payer paid the money at once, so it is
     * completed, not waiting for the receiver to accept it: the request's purpose, source, message
     * and note, no fee, every time now. The caller adds the receiver and how it was paid.
     */
    static JsonObject completed(Call call, String type, ServerState.User payer, long money) {
        String now = now();
        JsonObject txn = new JsonObject();
        txn.addProperty("id", "P" + call.state.newId());
        txn.addProperty("trans_mode", "1");
        txn.addProperty("type", type);
        txn.addProperty("purpose", call.opt("purpose", "0"));
        txn.addProperty("status", HistoryCalls.COMPLETED);
        txn.addProperty("source", call.opt("source", ""));
        party(txn, "payer", payer);
        txn.addProperty("money", String.valueOf(money));
        txn.addProperty("payment_money", String.valueOf(money));
        txn.addProperty("payment_fee", "0");
        txn.addProperty("message", call.opt("message", ""));
        txn.addProperty("note", call.opt("note", ""));
        for (String time : new String[]{"paid_at", "expire_at", "created_at", "updated_at"}) {
            txn.addProperty(time, now);
        }
        return txn;
    }

    /** One side of a transaction, "payer" or "receiver": the user's id, phone and names. */
    static void party(JsonObject txn, String side, ServerState.User user) {
        txn.addProperty(side + "_user_id", user.id);
        txn.addProperty(side + "_account", user.phone);
        txn.addProperty(side + "_real_name", user.realName);
        txn.addProperty(side + "_nickname", user.nickname);
    }
}
