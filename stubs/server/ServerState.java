package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the stand-in for the app's server: everything it holds, in memory. Handlers read and
 * change it while PiServer holds its lock; a test reads it under the same lock
 * (synchronized (server.state) {...}) or once the app has its answer.
 */
public final class ServerState {

    /** Devices that registered, by client_id. */
    public final Map<String, Device> devices = new LinkedHashMap<>();
    /** Accounts, by user id. */
    public final Map<String, User> users = new LinkedHashMap<>();
    /** App sessions, by the session token the app sends in the "via" header. */
    public final Map<String, Session> sessions = new LinkedHashMap<>();
    /**
     * The user each app's client info (field "1" of its requests) was last signed in as, for the
     * requests that carry no session headers (AvatarUploadRequest).
     */
    public final Map<String, String> clientUsers = new LinkedHashMap<>();
    /** Every SMS the server "sent", oldest first. */
    public final List<Sms> smsOutbox = new ArrayList<>();
    /** Every mail the server "sent" (verification codes), oldest first. */
    public final List<Mail> mailOutbox = new ArrayList<>();
    /** Verifications in progress (password reset, email and phone changes), by user_action_id. */
    public final Map<String, UserAction> userActions = new LinkedHashMap<>();
    /** Files the server keeps and serves on GET (uploaded avatars), by path. */
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    /** The paths of the files served on GET, in order (a video streamed, an image loaded). */
    public final List<String> served = new ArrayList<>();
    /** Keys an app may seal its requests with: "" (an app whose "C2" key is unset) and the client keys issued. */
    public final Set<String> appKeys = new LinkedHashSet<>();
    /** Bills, stores and orders that are not one user's: each an object in the app's own field names. */
    public final List<JsonObject> bills = new ArrayList<>();
    public final List<JsonObject> stores = new ArrayList<>();
    public final List<JsonObject> orders = new ArrayList<>();
    /**
     * Whom a payment code pays (PaymentCalls): shops by "qrcode_otp" (their 10-digit seller code),
     * partner apps by "partner_id" and "partner_key", taxi fleets by "platform"; each with "id",
     * "name" and what it has "received".
     */
    public final List<JsonObject> payees = new ArrayList<>();
    /** Each user's phone barcode (e-invoice carrier, PaymentCodeCalls), by user id. */
    public final Map<String, String> phoneBarcodes = new LinkedHashMap<>();
    /** One-time keys of payment barcodes, by key ("otp"): the user's id, "token", "expired_at" (ms), "used". */
    public final Map<String, JsonObject> payBarcodeOtps = new LinkedHashMap<>();
    /** Each user's default payment order (types "credit_card", "balance", "other"), by user id. */
    public final Map<String, List<String>> paymentOrders = new LinkedHashMap<>();
    /** Each user's other payment instruments (telecom bill payment), by user id: rows as the app reads them. */
    public final Map<String, List<JsonObject>> paymentInstruments = new LinkedHashMap<>();
    /** Cards waiting for their 3-D Secure code (CardCalls), by binding id. */
    public final Map<String, PendingCard> pendingCards = new LinkedHashMap<>();
    /**
     * Home screens (HomeCalls): the dashboard's banners, each with "index", "img_url", "ad_url",
     * "url_status" ("" makes it clickable) and "open_browser"; Pi point records, each with
     * "user_id", "kind" ("received" or "spent"), "sequence" and the app's record fields, oldest
     * first; invitations sent, the inviter's user id by the friend's phone.
     */
    public final List<JsonObject> banners = new ArrayList<>();
    public final List<JsonObject> pointRecords = new ArrayList<>();
    public final Map<String, String> invitations = new LinkedHashMap<>();
    /**
     * The city libraries' readers (LibraryCalls), by gov_source and ID number ("taipei:A123456789"):
     * each with "password", "card_number", "name", and "user_id" once a user has linked the card.
     */
    public final Map<String, JsonObject> libraryReaders = new LinkedHashMap<>();
    /**
     * Utility and telecom bills (BillCalls), by kind and number ("water:" plus a water number, and
     * so on): made from the number on its first query, each with "money" and "status" ("0"
     * unpaid, "1" paid).
     */
    public final Map<String, List<JsonObject>> utilityBills = new LinkedHashMap<>();
    /**
     * Parking fees (ParkingCalls): the governments that collect them ("gov_source", "gov_name",
     * "id", "name" as the receiver), and the parking bills, one per parking of a plate at a
     * government ("bill_no", "vehicle_no", "vehicle_type", "gov_source", "money", "status").
     */
    public final List<JsonObject> parkingGovs = new ArrayList<>();
    public final List<JsonObject> parkingBills = new ArrayList<>();
    /**
     * Card issuers whose bills are paid by bank debit (CardBillCalls): "code", "name", the bank's
     * transfer "fee" and the "notice" how their bill numbers are written.
     */
    public final List<JsonObject> cardBillIssuers = new ArrayList<>();
    /**
     * The shop catalogue (ShopCalls, OrderCalls), by shop id: where each shop stands, its hours
     * today, who keeps it as a favourite and its menu.
     */
    public final Map<String, Shop> shops = new LinkedHashMap<>();
    /**
     * Talk rooms (TransferCalls), by room id: each with "id", "title", "avatar", "created_at" and
     * "members" (objects with "user_id"); messages of all rooms in the app's field names, oldest first.
     */
    public final Map<String, JsonObject> talkRooms = new LinkedHashMap<>();
    public final List<JsonObject> talkMessages = new ArrayList<>();
    /** Delivery addresses users saved for ordering (OrderCalls), by address id; the orders are "orders" above. */
    public final Map<String, JsonObject> addresses = new LinkedHashMap<>();
    /**
     * The key of the device the stand-in serves (what DeviceUtil.getDeviceId gives on it). The app
     * sends the fields it is made from under hidden names, which arrive empty here, so whoever
     * starts the stand-in tells it; the inner layer of EncryptedJsonRequest replies is sealed with it.
     */
    public String deviceKey;
    /** What the version check announces: the recommended and the forced app version, and the note shown. */
    public String recommendedVersion = "0.0.0";
    public String forcedVersion = "0.0.0";
    public String updateContent = "";

    private int lastId = 1000;

    ServerState() {
        appKeys.add("");
    }

    public String newId() {
        return String.valueOf(++lastId);
    }

    public User userByPhone(String phone) {
        for (User user : users.values()) {
            if (user.phone.equals(phone)) {
                return user;
            }
        }
        return null;
    }

    /** The user whose id hashes to the "uToken" header (the SHA-1 of the profile id). */
    public User userByToken(String uToken) {
        for (User user : users.values()) {
            if (!uToken.isEmpty() && ServerCipher.sha1(user.id).equals(uToken)) {
                return user;
            }
        }
        return null;
    }

    /** A user's point records of one kind ("received" or "spent"), oldest first. */
    public List<JsonObject> pointRecords(String userId, String kind) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : pointRecords) {
            if (row.get("user_id").getAsString().equals(userId) && row.get("kind").getAsString().equals(kind)) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** The code of the last SMS sent to a phone, or null. */
    public String lastSmsCode(String phone) {
        for (int i = smsOutbox.size() - 1; i >= 0; i--) {
            if (smsOutbox.get(i).phone.equals(phone)) {
                return smsOutbox.get(i).code;
            }
        }
        return null;
    }

    /** The code of the last mail sent to an address, or null. */
    public String lastMailCode(String email) {
        for (int i = mailOutbox.size() - 1; i >= 0; i--) {
            if (mailOutbox.get(i).email.equals(email)) {
                return mailOutbox.get(i).code;
            }
        }
        return null;
    }

    /** One installed app, as device registration made it. */
    public static final class Device {
        public String clientId;
        public String clientSecurity;
        public String clientSecretKey;
        public String clientToken;
        public String pushToken = "";
    }

    /** One account with its profile and what it holds. */
    public static final class User {
        public String id;
        public String phone;
        public String password = "";
        public String paymentCode = "";
        /** "1" once the account is fully set up (policy agreed, password set); "0" before. */
        public String status = "0";
        public String secretKey;
        public String realName = "";
        public String nickname = "";
        public String idno = "";
        public String email = "";
        public String emailStatus = "0";
        public String avatar = "";
        public String otherDeviceLogin = "Y";
        public String authCertStatus = "N";
        public boolean deactivated;
        /** Wallet balance and Pi points, in whole NT dollars and points. */
        public long balance;
        public long points;
        public final JsonObject invoiceSetting = new JsonObject();
        /** Each an object in the app's own field names. */
        public final List<JsonObject> cards = new ArrayList<>();
        public final List<JsonObject> bankAccounts = new ArrayList<>();
        public final List<JsonObject> friends = new ArrayList<>();
        public final List<JsonObject> transactions = new ArrayList<>();
        public final List<JsonObject> notifications = new ArrayList<>();
        /** Withdrawals of the balance to a bank account, oldest first. */
        public final List<JsonObject> withdrawals = new ArrayList<>();
        /** Water meters (utility_no, utility_name) and electricity numbers bound to the account (BillCalls). */
        public final List<JsonObject> waterMeters = new ArrayList<>();
        public final List<JsonObject> electricNumbers = new ArrayList<>();
        /** Bills paid by number (billing_type, billing_data, updated_at), which the app offers as history. */
        public final List<JsonObject> billRecords = new ArrayList<>();
        /** Parking fees: plates and their links to the governments (ParkingCalls). */
        public final List<JsonObject> vehicles = new ArrayList<>();
        /** Plates bound for automatic payment at Taipei's public car parks (car_no, car_type; ParkingCalls). */
        public final List<JsonObject> streetCars = new ArrayList<>();
        /** Card fee settlements and the fees they group (HistoryCalls), by "fee_sett_id". */
        public final List<JsonObject> settlements = new ArrayList<>();
        public final List<JsonObject> fees = new ArrayList<>();
    }

    /** What the server knows of one app session ("via" header). */
    public static final class Session {
        public String userId;
        /** The phone number being bound (link-mobile-number), before the SMS check. */
        public String pendingPhone;
        public int failedCodes;
        public String pushToken = "";
    }

    /** One SMS "sent" by the server. */
    public static final class Sms {
        public final String phone;
        public final String code;
        public final long sentAt;

        Sms(String phone, String code, long sentAt) {
            this.phone = phone;
            this.code = code;
            this.sentAt = sentAt;
        }
    }

    /** One mail "sent" by the server: a verification code to an address. */
    public static final class Mail {
        public final String email;
        public final String code;
        public final long sentAt;

        Mail(String email, String code, long sentAt) {
            this.email = email;
            this.code = code;
            this.sentAt = sentAt;
        }
    }

    /**
     * One verification of a user's action: the captcha last sent for it, to a phone or an email
     * address, and how far it has come.
     */
    public static final class UserAction {
        /** "forgot_passwd", "reset_email", "email" or "reset_phone". */
        public String type;
        public String userId;
        /** Where the captcha goes: a phone number, else an email address. */
        public String phone;
        public String email;
        /** The new phone number or email address the action sets once verified. */
        public String newPhone;
        public String newEmail;
        public String captcha;
        public long sentAt;
        public int failedCodes;
        /** Captchas verified so far (a phone change takes two). */
        public int verified;
        /** A payment-code reset ("forgot_payment_code"): the card whose number the user proves. */
        public String cardId;
    }

    /** One shop of the catalogue, as the shop screens show it, and what it offers to order. */
    public static final class Shop {
        public String id;
        public String name;
        public double lat;
        public double lng;
        public String phone = "";
        public String city = "";
        public String area = "";
        public String address = "";
        /** Today's opening hours, "HH:mm" to "HH:mm" ("24:00" for midnight); empty when closed today. */
        public String opens = "";
        public String closes = "";
        /** Takes orders to take away; delivers within deliveryDistance metres. */
        public boolean packed = true;
        public boolean delivery;
        public int deliveryDistance;
        /** The users who keep the shop as a favourite, by user id. */
        public final Set<String> favoredBy = new LinkedHashSet<>();
        /** Its menu's categories ("category_id", "name", "index_key", "is_hidden"…). */
        public final List<JsonObject> categories = new ArrayList<>();
        /** Goods (is_combo "N", with "spec" and "custom_set") and combos ("Y", with "combo_sub"), each with its "category_id". */
        public final List<JsonObject> products = new ArrayList<>();
        /** The items of each custom set (add-ons), by custom set id. */
        public final Map<String, List<JsonObject>> customSets = new LinkedHashMap<>();
    }

    /** A card being bound: what the app sent, and the one-time code the issuer sent for it. */
    public static final class PendingCard {
        public String id;
        public String userId;
        public String number;
        public String validYear;
        public String validMonth;
        public String code;
    }
}
