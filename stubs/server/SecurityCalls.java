package server;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * Part of the stand-in for the app's server: the rest of sign-up (ID number and real name, the
 * registration card, moving an account to a new number) and the account-security calls (forgot
 * password, email and phone changes). A verification is a user action (ServerState.userActions):
 * the server "sends" a five-digit captcha by SMS (ServerState.smsOutbox) or mail
 * (ServerState.mailOutbox), and the action takes effect once its captcha is verified.
 */
final class SecurityCalls {

    private static final Random RANDOM = new Random();

    private SecurityCalls() {
    }

    static void register(PiServer server) {
        server.on("/api/auth/link-idno", SecurityCalls::linkIdno);
        server.on("/api/auth/link-credit-card", SecurityCalls::linkRegistrationCard);
        server.on("/api/auth/link-payment-code", SecurityCalls::linkPaymentCode);
        server.on("/api/auth/change-mobile-number", SecurityCalls::changeMobileNumber);
        server.on("/api/user/forgot-passwd", SecurityCalls::forgotPassword);
        server.on("/api/user/verify-captcha", SecurityCalls::verifyCaptcha);
        server.on("/api/user/resend-captcha", SecurityCalls::resendCaptcha);
        server.on("/api/user/create-passwd", SecurityCalls::createPassword);
        server.on("/api/user/reset-email", SecurityCalls::resetEmail);
        server.on("/api/user/get-email-verification-status", SecurityCalls::emailStatus);
        server.on("/api/user/verify-idno", SecurityCalls::verifyIdno);
        server.on("/api/user/reset-phone", SecurityCalls::resetPhone);
        server.on("/api/user/set-phone", SecurityCalls::setPhone);
    }

    /** Links the ID number and real name to the account being registered; "used" when another account has the number. */
    static JsonObject linkIdno(Call call) throws ApiError {
        ServerState.User user = call.user();
        String idno = call.field("idno").toUpperCase();
        String realName = call.field("real_name");
        if (ownerOfIdno(call.state, idno, user) != null) {
            return Call.result("used");
        }
        user.idno = idno;
        user.realName = realName;
        return Call.result("success");
    }

    /** The placeholder card that sign-up links once the ID number is known. */
    static JsonObject linkRegistrationCard(Call call) throws ApiError {
        ServerState.User user = call.user();
        call.field("card_no");
        return Call.result(user.idno.isEmpty() ? "failure" : "success");
    }

    /**
     * The last step of sign-up: the four-digit payment code, which completes the account
     * (user_status "1"). paymentcode_chk is the code's check digit as the app's
     * AccountCipher.verifyCode computes it: neighbouring hex digits joined as decimal text, mod 16,
     * until one is left.
     */
    static JsonObject linkPaymentCode(Call call) throws ApiError {
        ServerState.User user = call.user();
        String code = call.field("code");
        if (!code.matches("^[0-9]{4}$")) {
            return Call.result("failure");
        }
        user.paymentCode = code;
        user.status = "1";
        JsonObject response = new JsonObject();
        response.addProperty("result", "success");
        response.addProperty("paymentcode_chk", checkDigit(code));
        return Call.ok(response);
    }

    /** A payment code's check digit ("paymentcode_chk"), as AccountCipher.verifyCode computes it. */
    static String checkDigit(String code) {
        String check = code;
        for (int round = 0; check.length() > 1 && round < 10; round++) {
            StringBuilder shorter = new StringBuilder();
            for (int i = 1; i < check.length(); i++) {
                int joined = Integer.parseInt(Integer.parseInt(check.substring(i - 1, i), 16) + "" + Integer.parseInt(check.substring(i, i + 1), 16));
                shorter.append(Integer.toString(joined % 16, 16));
            }
            check = shorter.toString();
        }
        return check;
    }

    /**
     * Moves the account that the ID number and password prove to the number in "account". An
     * account just made for that number that has neither password nor ID number gives way to it.
     */
    static JsonObject changeMobileNumber(Call call) throws ApiError {
        String phone = call.field("account");
        String passwd = call.field("passwd");
        String idno = call.field("idno").toUpperCase();
        if (!phone.matches("^09[0-9]{8}$")) {
            throw ApiError.invalid("E_MOBILE_NUMBER", "手機號碼格式錯誤");
        }
        ServerState.User owner = ownerOfIdno(call.state, idno, null);
        if (owner == null || owner.password.isEmpty() || !owner.password.equals(passwd)) {
            return Call.result("failure");
        }
        ServerState.User holder = call.state.userByPhone(phone);
        if (holder != null && holder != owner) {
            if (!holder.password.isEmpty() || !holder.idno.isEmpty()) {
                return Call.result("failure");
            }
            call.state.users.remove(holder.id);
            for (ServerState.Session session : call.state.sessions.values()) {
                if (holder.id.equals(session.userId)) {
                    session.userId = null;
                }
            }
        }
        owner.phone = phone;
        return Call.result("success");
    }

    /** Starts a password reset: a captcha to the account's phone ("mobile_phone") or email address. */
    static JsonObject forgotPassword(Call call) throws ApiError {
        ServerState.UserAction action = new ServerState.UserAction();
        action.type = "forgot_passwd";
        ServerState.User user;
        if ("email".equals(call.field("verification_method"))) {
            action.email = call.field("email");
            user = userByEmail(call.state, action.email);
        } else {
            action.phone = call.field("mobile_phone");
            user = call.state.userByPhone(action.phone);
        }
        if (user == null) {
            throw ApiError.invalid("E_NO_ACCOUNT", "查無此帳號");
        }
        action.userId = user.id;
        return start(call, action);
    }

    /**
     * Checks the captcha of a user action. A match completes the step: a verified email address
     * becomes the account's, and the second captcha of a phone change moves the account to the
     * new number.
     */
    static JsonObject verifyCaptcha(Call call) throws ApiError {
        ServerState.UserAction action = action(call);
        String captcha = call.field("captcha");
        if (action.captcha == null || System.currentTimeMillis() - action.sentAt > AccountCalls.SMS_VALID_MS) {
            return Call.result("captcha_expired");
        }
        if (action.failedCodes >= AccountCalls.CODE_TRIES) {
            return Call.result("captcha_verifed_fail");
        }
        if (!action.captcha.equals(captcha)) {
            action.failedCodes++;
            return Call.result(action.failedCodes >= AccountCalls.CODE_TRIES ? "captcha_verifed_fail" : "invalid_captcha");
        }
        action.captcha = null;
        action.verified++;
        ServerState.User user = call.state.users.get(action.userId);
        if (action.newEmail != null) {
            user.email = action.newEmail;
            user.emailStatus = "1";
        } else if ("reset_phone".equals(action.type) && action.verified == 2) {
            user.phone = action.newPhone;
        }
        return Call.result("success");
    }

    /**
     * Sends the action's captcha again; with "new_email" the address to verify is set first
     * (for an email reset, only once the user's identity is verified).
     */
    static JsonObject resendCaptcha(Call call) throws ApiError {
        ServerState.UserAction action = action(call);
        if (call.has("new_email")) {
            String email = call.field("new_email");
            if (!email.matches("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")) {
                throw ApiError.invalid("E_EMAIL", "電子郵件格式錯誤");
            }
            if (!action.type.endsWith("email") || ("reset_email".equals(action.type) && action.verified == 0)) {
                throw ApiError.invalid("E_NOT_VERIFIED", "請先完成身分驗證");
            }
            action.newEmail = email;
            action.email = email;
            action.phone = null;
        }
        if (action.phone == null && action.email == null) {
            throw ApiError.invalid("E_NO_ADDRESS", "請輸入電子郵件");
        }
        return send(call.state, action) ? Call.result("success") : Call.result("over_daily_limit");
    }

    /** Sets the new password of a verified password reset; the old one stops working. */
    static JsonObject createPassword(Call call) throws ApiError {
        ServerState.UserAction action = action(call);
        ServerState.User user = call.state.users.get(action.userId);
        if (!"forgot_passwd".equals(action.type) || action.verified == 0) {
            throw ApiError.invalid("E_NOT_VERIFIED", "請先完成驗證");
        }
        if (!user.phone.equals(call.field("mobile_phone"))) {
            throw ApiError.invalid("E_MOBILE_NUMBER", "手機號碼不符");
        }
        user.password = call.field("new_passwd");
        call.state.userActions.remove(call.field("user_action_id"));
        return Call.result("success");
    }

    /** Starts an email change once the password is checked: a captcha to the account's phone. */
    static JsonObject resetEmail(Call call) throws ApiError {
        ServerState.User user = call.user();
        if (user.password.isEmpty() || !user.password.equals(call.field("passwd"))) {
            return Call.result("wrong_passwd");
        }
        ServerState.UserAction action = new ServerState.UserAction();
        action.type = "reset_email";
        action.userId = user.id;
        action.phone = user.phone;
        return start(call, action);
    }

    /**
     * The state of the user's email address as user_action: "Y" verified, "I" a code mailed and
     * not yet entered (that action), "N" otherwise; "N" and "Y" come with a new action to verify an
     * address through.
     */
    static JsonObject emailStatus(Call call) throws ApiError {
        ServerState.User user = call.user();
        ServerState.UserAction pending = null;
        String pendingId = null;
        for (Map.Entry<String, ServerState.UserAction> entry : call.state.userActions.entrySet()) {
            ServerState.UserAction action = entry.getValue();
            if (user.id.equals(action.userId) && action.newEmail != null && action.captcha != null) {
                pending = action;
                pendingId = entry.getKey();
            }
        }
        JsonObject userAction = new JsonObject();
        if (pending != null) {
            userAction.addProperty("status", "I");
            userAction.addProperty("id", pendingId);
            userAction.addProperty("new_email", pending.newEmail);
        } else {
            ServerState.UserAction action = new ServerState.UserAction();
            action.type = "email";
            action.userId = user.id;
            String id = call.state.newId();
            call.state.userActions.put(id, action);
            boolean verified = "1".equals(user.emailStatus) && !user.email.isEmpty();
            userAction.addProperty("status", verified ? "Y" : "N");
            userAction.addProperty("id", id);
            userAction.addProperty("new_email", verified ? "" : user.email);
        }
        JsonObject response = new JsonObject();
        response.addProperty("result", "success");
        response.addProperty("user_action", userAction.toString());
        return Call.ok(response);
    }

    static JsonObject verifyIdno(Call call) throws ApiError {
        ServerState.User user = call.user();
        String idno = call.field("idno");
        return Call.result(!user.idno.isEmpty() && user.idno.equalsIgnoreCase(idno) ? "success" : "wrong_idno");
    }

    /** Starts a phone change once the password is checked: a captcha to the new number. */
    static JsonObject resetPhone(Call call) throws ApiError {
        ServerState.User user = call.user();
        if (user.password.isEmpty() || !user.password.equals(call.field("passwd"))) {
            return Call.result("wrong_passwd");
        }
        String phone = call.field("new_mobile_phone");
        if (!user.phone.equals(call.field("mobile_phone")) || !phone.matches("^09[0-9]{8}$")) {
            return Call.result("failure");
        }
        if (call.state.userByPhone(phone) != null) {
            return Call.result("mobile_phone_already_exists");
        }
        ServerState.UserAction action = new ServerState.UserAction();
        action.type = "reset_phone";
        action.userId = user.id;
        action.phone = phone;
        action.newPhone = phone;
        return start(call, action);
    }

    /** Second step of a verified phone change: a new captcha to the new number, which confirms it. */
    static JsonObject setPhone(Call call) throws ApiError {
        ServerState.UserAction action = action(call);
        if (!"reset_phone".equals(action.type) || action.verified != 1) {
            return Call.result("failure");
        }
        return send(call.state, action) ? Call.result("success") : Call.result("over_daily_limit");
    }

    /** Keeps a new action and sends its first captcha: success with its user_action_id, or the day's limit. */
    static JsonObject start(Call call, ServerState.UserAction action) {
        if (!send(call.state, action)) {
            return Call.result("over_daily_limit");
        }
        String id = call.state.newId();
        call.state.userActions.put(id, action);
        JsonObject response = new JsonObject();
        response.addProperty("result", "success");
        response.addProperty("user_action_id", id);
        return Call.ok(response);
    }

    /** "Sends" a new five-digit captcha to the action's phone or address; false past the day's limit. */
    private static boolean send(ServerState state, ServerState.UserAction action) {
        long now = System.currentTimeMillis();
        int sentToday = 0;
        if (action.phone != null) {
            for (ServerState.Sms sms : state.smsOutbox) {
                if (sms.phone.equals(action.phone) && now - sms.sentAt < TimeUnit.DAYS.toMillis(1)) {
                    sentToday++;
                }
            }
        } else {
            for (ServerState.Mail mail : state.mailOutbox) {
                if (mail.email.equals(action.email) && now - mail.sentAt < TimeUnit.DAYS.toMillis(1)) {
                    sentToday++;
                }
            }
        }
        if (sentToday >= AccountCalls.SMS_PER_DAY) {
            return false;
        }
        action.captcha = String.format("%05d", RANDOM.nextInt(100000));
        action.sentAt = now;
        action.failedCodes = 0;
        if (action.phone != null) {
            state.smsOutbox.add(new ServerState.Sms(action.phone, action.captcha, now));
        } else {
            state.mailOutbox.add(new ServerState.Mail(action.email, action.captcha, now));
        }
        return true;
    }

    static ServerState.UserAction action(Call call) throws ApiError {
        ServerState.UserAction action = call.state.userActions.get(call.field("user_action_id"));
        if (action == null || !call.state.users.containsKey(action.userId)) {
            throw ApiError.invalid("E_USER_ACTION", "驗證已失效，請重新操作");
        }
        return action;
    }

    private static ServerState.User ownerOfIdno(ServerState state, String idno, ServerState.User except) {
        for (ServerState.User user : state.users.values()) {
            if (user != except && user.idno.equalsIgnoreCase(idno)) {
                return user;
            }
        }
        return null;
    }

    private static ServerState.User userByEmail(ServerState state, String email) {
        for (ServerState.User user : state.users.values()) {
            if (!email.isEmpty() && user.email.equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }
}
