package server;

import com.google.gson.JsonObject;

import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * Part of the stand-in for the app's server: device registration, the push token, the version
 * check, and the account, sign-in and profile calls. Each answer is computed from the request and
 * ServerState, in the field names the app's listeners read.
 */
final class AccountCalls {

    /** SMS codes a phone may be sent per day, and how long a code holds. */
    static final int SMS_PER_DAY = 5;
    static final long SMS_VALID_MS = TimeUnit.MINUTES.toMillis(10);
    /** Wrong codes a session may enter before it must ask for a new one. */
    static final int CODE_TRIES = 5;

    private static final Random RANDOM = new Random();

    private AccountCalls() {
    }

    static void register(PiServer server) {
        // WelcomeActivity.sendDeviceRegistration: EncryptedJsonRequest to a hidden path.
        server.onHidden(true, AccountCalls::registerDevice);
        // LoginActivity: the sign-in path is a hidden string; the request carries these fields.
        server.onHidden(false, AccountCalls::signIn, "account", "passwd", "c");
        server.on("/api/push/token/refresh", AccountCalls::refreshPushToken);
        server.on("/api/auth/mobile-version/check2/android", AccountCalls::checkVersion);
        server.on("/api/auth/link-mobile-number", AccountCalls::linkMobileNumber);
        server.on("/api/auth/verify-sms", AccountCalls::sendSmsCode);
        server.on("/api/auth/verify", AccountCalls::verifySmsCode);
        server.on("/api/auth/link-passwd", AccountCalls::linkPassword);
        server.on("/api/user/get-token", AccountCalls::issueToken);
        server.on("/api/user/get-basic-info", AccountCalls::basicInfo);
        server.on("/api/user/set-name", call -> setProfile(call, "real_name"));
        server.on("/api/user/set-nickname", call -> setProfile(call, "nickname"));
        server.on("/api/user/set-passwd", AccountCalls::changePassword);
        server.on("/api/user/validate-passwd", AccountCalls::validatePassword);
        server.on("/api/user/set-idno", AccountCalls::setIdno);
        server.on("/api/user/set-avatar", AccountCalls::setAvatar);
    }

    static JsonObject registerDevice(Call call) {
        ServerState.Device device = new ServerState.Device();
        device.clientId = call.state.newId();
        device.clientSecurity = randomText(16);
        device.clientSecretKey = randomText(16);
        device.clientToken = randomText(32);
        call.state.devices.put(device.clientId, device);
        call.state.appKeys.add(device.clientSecretKey);
        JsonObject response = new JsonObject();
        response.addProperty("client_id", device.clientId);
        response.addProperty("client_security", device.clientSecurity);
        response.addProperty("client_secret_key", device.clientSecretKey);
        response.addProperty("client_token", device.clientToken);
        return Call.ok(response);
    }

    static JsonObject refreshPushToken(Call call) throws ApiError {
        call.session().pushToken = call.field("refresh_push_token");
        return Call.result("success");
    }

    /** The version check is a plain JSON call (JsonObjectRequest); it gives the server's clock and update config. */
    static JsonObject checkVersion(Call call) {
        JsonObject config = new JsonObject();
        config.addProperty("recommand_update_ver", call.state.recommendedVersion);
        config.addProperty("recommand_update_content", call.state.updateContent);
        config.addProperty("recommand_update_alert", "1");
        config.addProperty("forced_update_ver", call.state.forcedVersion);
        config.addProperty("forced_update_content", call.state.updateContent);
        JsonObject response = new JsonObject();
        response.addProperty("result", "success");
        response.addProperty("timestamp", System.currentTimeMillis() / 1000);
        response.add("config", config);
        return Call.ok(response);
    }

    /** First step of binding a phone: a new number goes on to the SMS check, a known one to sign-in. */
    static JsonObject linkMobileNumber(Call call) throws ApiError {
        String phone = call.field("mobile_number");
        if (!phone.matches("^09[0-9]{8}$")) {
            throw ApiError.invalid("E_MOBILE_NUMBER", "手機號碼格式錯誤");
        }
        ServerState.User user = call.state.userByPhone(phone);
        if (user != null) {
            return Call.result(user.deactivated ? "user_deactivated" : "used");
        }
        call.session().pendingPhone = phone;
        return Call.result("success");
    }

    /** "Sends" a five-digit code to the phone being bound; the code stands in state.smsOutbox. */
    static JsonObject sendSmsCode(Call call) throws ApiError {
        String phone = call.field("mobile_number");
        long now = System.currentTimeMillis();
        int sentToday = 0;
        for (ServerState.Sms sms : call.state.smsOutbox) {
            if (sms.phone.equals(phone) && now - sms.sentAt < TimeUnit.DAYS.toMillis(1)) {
                sentToday++;
            }
        }
        if (sentToday >= SMS_PER_DAY) {
            return Call.result("over_daily_limit");
        }
        String code = String.format("%05d", RANDOM.nextInt(100000));
        call.state.smsOutbox.add(new ServerState.Sms(phone, code, now));
        ServerState.Session session = call.session();
        session.pendingPhone = phone;
        session.failedCodes = 0;
        return Call.result("sent");
    }

    /** Checks the SMS code; a match binds the phone to its account, made here for a new number. */
    static JsonObject verifySmsCode(Call call) throws ApiError {
        String code = call.field("code");
        ServerState.Session session = call.session();
        if (session.pendingPhone == null) {
            throw ApiError.invalid("E_NO_PHONE", "請先輸入手機號碼");
        }
        ServerState.Sms last = null;
        for (ServerState.Sms sms : call.state.smsOutbox) {
            if (sms.phone.equals(session.pendingPhone)) {
                last = sms;
            }
        }
        if (last == null || System.currentTimeMillis() - last.sentAt > SMS_VALID_MS) {
            return Call.result("over_verify_time_limit");
        }
        if (session.failedCodes >= CODE_TRIES) {
            return Call.result("over_verify_limit");
        }
        if (!last.code.equals(code)) {
            session.failedCodes++;
            return Call.result("not_matched");
        }
        ServerState.User user = call.state.userByPhone(session.pendingPhone);
        if (user == null) {
            user = new ServerState.User();
            user.id = call.state.newId();
            user.phone = session.pendingPhone;
            user.secretKey = randomText(16);
            call.state.users.put(user.id, user);
        }
        session.userId = user.id;
        session.pendingPhone = null;
        JsonObject response = new JsonObject();
        response.addProperty("result", "matched");
        response.addProperty("user_id", user.id);
        response.addProperty("device_secret_key", user.secretKey);
        return Call.ok(response);
    }

    /** Sign-in with phone and password; user_status "1" is a fully set-up account. */
    static JsonObject signIn(Call call) throws ApiError {
        ServerState.User user = call.state.userByPhone(call.field("account"));
        JsonObject response = new JsonObject();
        if (user == null || user.password.isEmpty() || !user.password.equals(call.field("passwd"))) {
            response.addProperty("result", "failure");
            response.addProperty("err_code", "E_LOGIN_FAILED");
            response.addProperty("err_message", "帳號或密碼錯誤");
            return Call.ok(response);
        }
        if (user.deactivated) {
            response.addProperty("result", "user_deactivated");
            return Call.ok(response);
        }
        call.session().userId = user.id;
        response.addProperty("result", "success");
        response.addProperty("user_status", user.status);
        response.addProperty("user_id", user.id);
        response.addProperty("user_secret_key", user.secretKey);
        return Call.ok(response);
    }

    /** Sets the password of the account just bound, which completes it. */
    static JsonObject linkPassword(Call call) throws ApiError {
        ServerState.User user = call.user();
        user.password = call.field("passwd");
        user.status = "1";
        return Call.result("success");
    }

    static JsonObject issueToken(Call call) throws ApiError {
        call.user();
        JsonObject response = new JsonObject();
        response.addProperty("result", "success");
        // Ten base-36 characters: PaybarcodeGenerator reads the token as a base-36 number.
        response.addProperty("token", randomText(10));
        return Call.ok(response);
    }

    /** The profile as ProfileUpdateRunnable reads it. */
    static JsonObject basicInfo(Call call) throws ApiError {
        ServerState.User user = call.user();
        JsonObject profile = new JsonObject();
        profile.addProperty("id", user.id);
        profile.addProperty("real_name", user.realName);
        profile.addProperty("nickname", user.nickname);
        profile.addProperty("idno", user.idno);
        profile.addProperty("mobile_phone", user.phone);
        profile.addProperty("email", user.email);
        profile.addProperty("is_passwd_set", String.valueOf(!user.password.isEmpty()));
        profile.addProperty("is_payment_code_set", String.valueOf(!user.paymentCode.isEmpty()));
        profile.addProperty("auth_cert_status", user.authCertStatus);
        profile.addProperty("other_device_login", user.otherDeviceLogin);
        profile.addProperty("avatar", user.avatar);
        JsonObject response = new JsonObject();
        response.addProperty("result", "success");
        response.add("profile", profile);
        response.addProperty("email_verification_status", user.emailStatus);
        if (user.invoiceSetting.size() > 0) {
            response.add("invoice_setting", user.invoiceSetting);
        }
        return Call.ok(response);
    }

    static JsonObject setProfile(Call call, String field) throws ApiError {
        ServerState.User user = call.user();
        String value = call.field(field);
        if (field.equals("real_name")) {
            user.realName = value;
        } else {
            user.nickname = value;
        }
        return Call.result("success");
    }

    static JsonObject changePassword(Call call) throws ApiError {
        ServerState.User user = call.user();
        if (!user.password.equals(call.field("passwd"))) {
            return Call.result("wrong_passwd");
        }
        user.password = call.field("new_passwd");
        return Call.result("success");
    }

    static JsonObject validatePassword(Call call) throws ApiError {
        ServerState.User user = call.user();
        if (call.has("idno") && !user.idno.equalsIgnoreCase(call.field("idno"))) {
            return Call.result("wrong_idno");
        }
        return Call.result(user.password.equals(call.field("passwd")) ? "success" : "wrong_passwd");
    }

    static JsonObject setIdno(Call call) throws ApiError {
        ServerState.User user = call.user();
        String idno = call.field("idno").toUpperCase();
        if (!user.password.equals(call.field("passwd"))) {
            return Call.result("wrong_passwd");
        }
        for (ServerState.User other : call.state.users.values()) {
            if (other != user && other.idno.equals(idno)) {
                return Call.result("id_card_number_already_exists");
            }
        }
        user.idno = idno;
        return Call.result("success");
    }

    /** An uploaded picture (AvatarUploadRequest, reset_default "0") becomes the avatar the server serves; "1" resets it. */
    static JsonObject setAvatar(Call call) throws ApiError {
        ServerState.User user = call.user();
        if ("1".equals(call.opt("reset_default", "0"))) {
            user.avatar = "";
        } else if (call.file == null) {
            throw ApiError.invalid("E_NO_AVATAR", "未收到大頭照");
        } else {
            String path = "/avatar/" + user.id + "-" + call.state.newId() + ".jpg";
            call.state.files.put(path, call.file);
            user.avatar = call.baseUrl + path;
        }
        return Call.result("success");
    }

    static String randomText(int length) {
        String chars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < length; i++) {
            out.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return out.toString();
    }
}
