/*
 * Holds one payment or receipt between two members as an ORMLite row in the transactions table,
 * plus extra in-memory fields used while a payment is being built. setByJSONObject fills the
 * persisted fields from a server JSON record. It also derives type, the current member's side of
 * the transaction, by comparing the payer and receiver ids with ProfileRow's current id. The
 * trader, status and direction helpers all read that type and the status code, so type must be one
 * of the four TYPE_ values before isPayment, isReceive or getTypeText are called. Card and
 * other-payment details are fetched from CreditCardRepository or PaymentInstrumentStore by id on
 * each call, except the card passed to setCard, which calculateFee reads.
 */
package tw.com.quavazo.android.pi.rows;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.payment.GoTaxiKingData;
import app.payment.TaiwanTaxiData;
import app.payment.CreditCardRepository;
import app.payment.DataHolder;
import app.payment.PaymentInstrumentStore;
import app.payment.AppUtil;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.exceptions.InvalidTypeException;

@DatabaseTable(tableName = "transactions")
public class TransactionRow extends Row implements Serializable {

    /**
     * Side of the transaction from the logged-in member's view, derived in setByJSONObject.
     * PAYMENT_TO and RECEIVE_FROM mean the member is the payer (trans_mode 1 and 2); PAYMENT_FROM
     * and RECEIVE_TO mean the member is the receiver. The trader getters and isPayment rely on
     * exactly this split.
     */
    public static final String TYPE_PAYMENT_TO = "1";
    public static final String TYPE_RECEIVE_TO = "2";
    public static final String TYPE_PAYMENT_FROM = "3";
    public static final String TYPE_RECEIVE_FROM = "4";

    /**
     * Values of the JSON type field, stored in transType; P2P and P2S are the ones the methods of
     * this class test against.
     */
    public static final String TRANS_TYPE_P2P = "1";
    public static final String TRANS_TYPE_P2S = "2";
    public static final String TRANS_TYPE_P2M = "3";
    public static final String TRANS_TYPE_P2E = "4";

    public static final String RECEIVE_MODE_INSTANT = "1";
    public static final String RECEIVE_MODE_CONFIRM = "2";

    /**
     * Status codes as stored in status. The is-status checks compare against these. STATUS_READY,
     * set by the no-argument constructor, matches none of those checks, so both status texts fall
     * back to their default string for it.
     */
    public static final String STATUS_READY = "0";
    public static final String STATUS_CREATED = "1";
    public static final String STATUS_PAIED = "3";
    public static final String STATUS_ACCEPTED = "4";
    public static final String STATUS_REJECTED = "11";
    public static final String STATUS_EXPIRED = "9";
    public static final String STATUS_COMPLETED = "8";
    private static final String STATUS_CANCELED = "10";
    private static final String STATUS_CRED_REQ = "15";
    private static final String STATUS_REFUNDED = "17";
    public static final String STATUS_FAILURE = "A";

    /**
     * Letter codes for order states, kept apart from the numeric transaction statuses above.
     */
    public static final String STATUS_ORDER_ACCEPTED = "A";
    public static final String STATUS_ORDER_COMPLETED = "F";
    public static final String STATUS_ORDER_CREATED = "C";
    public static final String STATUS_ORDER_REFUNDED = "E";
    public static final String STATUS_ORDER_REJECTED = "R";


    /**
     * Purpose codes from the JSON purpose field; getPurposeText maps each of them to a fixed
     * label.
     */
    public static final String PURPOSE_PERSON = "1";
    public static final String PURPOSE_RUTEN = "2";
    public static final String PURPOSE_BBS = "3";
    public static final String PURPOSE_FB = "4";
    public static final String PURPOSE_BID = "5";
    public static final String PURPOSE_GAME = "6";
    public static final String PURPOSE_NET = "7";
    public static final String PURPOSE_STORE = "8";
    public static final String PURPOSE_PARKING = "9";
    public static final String PURPOSE_CHARITY = "10";
    public static final String PURPOSE_ORDER = "11";
    public static final String PURPOSE_INSURANCE = "12";
    public static final String PURPOSE_PLATFORM_WATER = "13";
    public static final String PURPOSE_PLATFORM_PARKING = "14";
    public static final String PURPOSE_PLATFORM_REGISTRATION = "15";
    public static final String PURPOSE_PLATFORM_OTHER = "16";
    public static final String PURPOSE_NTB = "17";      // 新北市公車
    public static final String PURPOSE_KEB = "18";      // 信用卡費
    public static final String PURPOSE_KEB_TELCOM = "19";   // 電信費
    public static final String PURPOSE_GOTAXIKING = "20";   // 計程車資
    public static final String PURPOSE_GAS_RATES = "21";   // 油資費用
    public static final String PURPOSE_TAI_POWER = "25";   // 台電


    /**
     * Payment-method codes as received in payment_method; they are stored verbatim as text.
     */
    public static final String PAYMENT_METHOD_BAL = "1";
    public static final String PAYMENT_METHOD_CARD = "2";
    public static final String PAYMENT_METHOD_BAL_CARD = "3";
    public static final String PAYMENT_METHOD_BANK = "4";
    public static final String PAYMENT_METHOD_BAL_BANK = "5";
    public static final String PAYMENT_METHOD_BANK_CARD = "6";
    public static final String PAYMENT_METHOD_MIXED = "7";
    public static final String PAYMENT_METHOD_PIP = "8";
    public static final String PAYMENT_METHOD_BAL_PIP = "9";
    public static final String PAYMENT_METHOD_CARD_PIP = "10";
    public static final String PAYMENT_METHOD_PAYMENT_OTHER = "16";
    public static final String PAYMENT_METHOD_PAYMENT_OTHER_PIP = "24";
    public static final String PAYMENT_METHOD_PIP_BANK = "12";


    /**
     * Three-letter codes matched against source by the is...Source helpers, and by getStatusText
     * for its done-state wording.
     */
    public static final String SOURCE_PARKING_FEE = "PKF";
    public static final String SOURCE_MPOS = "MPO";
    public static final String SOURCE_TPE = "TPE";
    public static final String SOURCE_NEW_TAIPEI_BUS = "NTB";
    public static final String SOURCE_KEB = "KEB";
    public static final String SOURCE_TAI_POWER = "TPW";
    public static final String SOURCE_TAI_WATER = "TWT";
    public static final String SOURCE_PAYQRCODE_ENTERPRISE_PRODUCT = "QEP";


    /**
     * An explicit serial version keeps Java serialization from computing one from the class shape.
     */
    public static final long serialVersionUID = 201509191714L;

    /**
     * Primary key of the table, taken from the JSON id in setByJSONObject.
     */
    @DatabaseField(columnName = "id", id = true, dataType = DataType.STRING)
    public String id;

    @DatabaseField(columnName = "source", dataType = DataType.STRING)
    public String source = "";

    @DatabaseField(columnName = "type", dataType = DataType.STRING)
    public String type;

    /**
     * Transaction kind as a TRANS_TYPE_ code. It defaults to P2P and is overwritten from the JSON
     * type field, not from the type column.
     */
    @DatabaseField(columnName = "trans_type", dataType = DataType.STRING)
    public String transType = "1";

    /**
     * Indexed in the database, as are receiver_id, status, created_at and updated_at.
     */
    @DatabaseField(columnName = "payer_id", dataType = DataType.STRING, index=true)
    public String payerId = "";

    @DatabaseField(columnName = "payer_account", dataType = DataType.STRING)
    public String payerAccount = "";

    @DatabaseField(columnName = "payer_realname", dataType = DataType.STRING)
    public String payerRealname = "";

    @DatabaseField(columnName = "payer_nickname", dataType = DataType.STRING)
    public String payerNickname = "";

    @DatabaseField(columnName = "payer_bank_id", dataType = DataType.STRING)
    public String payerBankId = "";

    /**
     * Kept as text, unlike the integer subtotals below, so it is stored exactly as received.
     */
    @DatabaseField(columnName = "payer_bank_subtotal", dataType = DataType.STRING)
    public String payerBankSubtotal = "";

    @DatabaseField(columnName = "receiver_id", dataType = DataType.STRING, index=true)
    public String receiverId = "";

    @DatabaseField(columnName = "receiver_account", dataType = DataType.STRING)
    public String receiverAccount = "";

    @DatabaseField(columnName = "receiver_realname", dataType = DataType.STRING)
    public String receiverRealname = "";

    @DatabaseField(columnName = "receiver_nickname", dataType = DataType.STRING)
    public String receiverNickname = "";

    /**
     * Transaction amount in whole units; an empty JSON money string becomes 0.
     */
    @DatabaseField(columnName = "money", dataType = DataType.INTEGER)
    public int money;

    @DatabaseField(columnName = "fee", dataType = DataType.INTEGER)
    public int fee;

    /**
     * Amount charged to the payer; set only when the JSON record has payment_money.
     */
    @DatabaseField(columnName = "payment_money", dataType = DataType.INTEGER)
    public int paymentMoney;

    @DatabaseField(columnName = "status", dataType = DataType.STRING, index = true)
    public String status;

    @DatabaseField(columnName = "payment_method",  dataType = DataType.STRING)
    public String paymentMethod;

    /**
     * Point amounts are kept as text. expectPointAmount becomes an empty string when the JSON
     * value is missing or is the literal text null.
     */
    @DatabaseField(columnName = "point_amount",  dataType = DataType.STRING)
    public String pointAmount;

    @DatabaseField(columnName = "expect_point_amount",  dataType = DataType.STRING)
    public String expectPointAmount;

    /**
     * Split of the payment across balance, card and other instrument. Each part is filled only
     * when its subtotal key is present; otherwise it keeps its previous value, which is 0 on a new
     * object.
     */
    @DatabaseField(columnName = "balance_amount",  dataType = DataType.INTEGER)
    public int balanceAmount;

    @DatabaseField(columnName = "card_amount",  dataType = DataType.INTEGER)
    public int cardAmount;

    @DatabaseField(columnName = "card_fee", dataType = DataType.INTEGER)
    public int cardFee;

    @DatabaseField(columnName = "balance_fee", dataType = DataType.INTEGER)
    public int balanceFee;

    /**
     * Lookup key for getCard, getCardLast4Code and getCardNickName.
     */
    @DatabaseField(columnName = "card_id", dataType = DataType.STRING)
    public String cardId;

    @DatabaseField(columnName = "other_payment_id", dataType = DataType.STRING)
    public String otherPaymentId;

    @DatabaseField(columnName = "other_payment_amount",  dataType = DataType.INTEGER)
    public int otherPaymentAmount;

    /**
     * Written by setCard and setCardLast4Code; getCardLast4Code reads the repository rather than
     * this column.
     */
    @DatabaseField(columnName = "card_last_4_code", dataType = DataType.STRING)
    public String cardLast4Code;

    @DatabaseField(columnName = "bill_id", dataType = DataType.STRING)
    public String billId = "";

    @DatabaseField(columnName = "purpose", dataType = DataType.STRING)
    public String purpose;

    @DatabaseField(columnName = "message", dataType = DataType.STRING)
    public String message = "";

    @DatabaseField(columnName = "note", dataType = DataType.STRING)
    public String note = "";

    @DatabaseField(columnName = "refund_message", dataType = DataType.STRING)
    public String refundMessage = "";

    /**
     * Flags kept as raw strings from the JSON record, with no parsing or validation.
     */
    @DatabaseField(columnName = "is_discount", dataType = DataType.STRING)
    public String isDiscount = "";

    @DatabaseField(columnName = "is_taishi", dataType = DataType.STRING)
    public String isTaishi = "";

    /**
     * The column name discount_money differs from the field name. setByJSONObject reads the JSON
     * key discount_money and treats an empty string as 0.
     */
    @DatabaseField(columnName = "discount_money",  dataType = DataType.INTEGER)
    public int discount;

    @DatabaseField(columnName = "special_price",  dataType = DataType.INTEGER)
    public int specialPrice;

    @DatabaseField(columnName = "discount_title", dataType = DataType.STRING)
    public String discountTitle = "";

    @DatabaseField(columnName = "order_id", dataType = DataType.STRING)
    public String orderId = "";

    /**
     * Coordinates are stored as text. The column and accessors use the spelling longtitude, and
     * code reading the column depends on that exact name.
     */
    @DatabaseField(columnName = "latitude", dataType = DataType.STRING)
    String latitude = "";

    @DatabaseField(columnName = "longtitude", dataType = DataType.STRING)
    String longtitude = "";

    /**
     * All dates are stored as strings in the pattern yyyy-MM-dd HH:mm:ss and start as the object's
     * creation time. A date the JSON record lacks therefore keeps that time instead of being null.
     */
    @DatabaseField(columnName = "paid_at", dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss")
    Date paidAt = new Date();

    @DatabaseField(columnName = "received_at", dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss")
    Date receivedAt = new Date();

    @DatabaseField(columnName = "responsed_at", dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss")
    Date responsedAt = new Date();

    @DatabaseField(columnName = "refunded_at", dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss")
    Date refundedAt = new Date();

    /**
     * Compared with the current time by isExpired, isAlmostExpired and expiredIn; setByJSONObject
     * requires expire_at.
     */
    @DatabaseField(columnName = "expire_at", dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss")
    Date expireAt = new Date();

    @DatabaseField(columnName = "created_at", dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss", index=true)
    Date createdAt = new Date();

    @DatabaseField(columnName = "updated_at", dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss", index=true)
    Date updatedAt = new Date();


    String paymentCode = "";

    String ec1WallProductID = "";
    String qrcodeOtp = "";
    String vehicleNo = "";
    String vehicleType = "";
    String paymentSuccess = "";
    String paymentFailure = "";
    String channelId = "";
    String barcode = "";
    /**
     * Card object given to setCard and read by calculateFee. It stays null on rows built from JSON
     * or loaded from the table.
     */
    private CreditCardRow mCard;
    private Date mRefundAt;

    /**
     * Cart kept as JSON text; getCart parses it again on each call.
     */
    private String cart = "";


    private String ParkingFeeBillNo = "";

    /**
     * Public field that also has accessors; it is not persisted.
     */
    public String totalExpectPointAmount;
    public String getTotalExpectPointAmount(){ return totalExpectPointAmount; }
    public void setTotalExpectPointAmount(String point){
        this.totalExpectPointAmount = point;
    }

    private String govSource = "";
    private String waterNumber = "";


    private String shopId = "";
    private String rbShopId = "";
    private String shopName = "";
    private String rbDefined = "";
    private String receiverQrcodeOtp = "";
    List<QueryPaymentSelectedBill> selectedBills;
    private String intella_response = "";
    private String partner_id = "";
    private String storeName = "";

    private String paymentAccount = "";
    public String getPaymentAccount(){return paymentAccount;}
    public void setPaymentAccount(String account){ this.paymentAccount = account; }

    public String getPartnerId() { return partner_id; }
    public void setPartnerId(String partner_id) { this.partner_id = partner_id; }

    public boolean isDonateStore() {
        return isDonateStore;
    }

    public void setIsDonateStore(boolean isDonateStore) {
        this.isDonateStore = isDonateStore;
    }

    /**
     * These flags are set only through their setters, are not persisted and are not read by other
     * methods here.
     */
    private boolean isDonateStore = false;
    private boolean hasVehicleBind = false;
    private boolean isPlatform = false;
    private boolean isOnlyPiPoint = false;

    /**
     * Starts a new outgoing payment with status READY, type PAYMENT_TO and both timestamps set to
     * now. The JSON constructor does not run this, so there type stays null until setByJSONObject
     * derives it.
     */
    public TransactionRow() {
        this.setStatus(STATUS_READY);
        this.setType(TYPE_PAYMENT_TO);
        this.setCreatedAt(new Date());
        this.setUpdatedAt(new Date());
    }


    /**
     * Builds the row straight from a server record. A missing required key or unparsable date
     * propagates as JSONException or ParseException, and a non-numeric amount as
     * NumberFormatException.
     */
    public TransactionRow(JSONObject data) throws ParseException, JSONException {
        this.setByJSONObject(data);
    }

    /**
     * Copies one server transaction record into this row and works out type from the logged-in
     * member's id. Keys read without a has check are required: id, payer and receiver ids and
     * accounts, type, purpose, status, trans_mode, money, message, source, expire_at, created_at
     * and updated_at. Optional keys leave their field unchanged when absent, so calling this on an
     * existing object keeps earlier values for those fields.
     */
    public void setByJSONObject(JSONObject data) throws ParseException, JSONException{
        // A fresh formatter matching the server pattern and the column format; it parses in the
        // device's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The current member's id decides which side of the transaction this user is on. It must
        // not be null, since equals is called on it below.
        final ProfileRow profileRow = ProfileRow.getInstance();
        final String memberId = profileRow.getId();
        this.setId(data.getString("id"));
        this.setPayerId(data.getString("payer_user_id"));
        this.setPayerAccount(data.getString("payer_account"));
        if(data.has("payer_real_name")) this.setPayerRealname(data.getString("payer_real_name"));
        if(data.has("payer_nickname")) this.setPayerNickname(data.getString("payer_nickname"));
        this.setReceiverId(data.getString("receiver_user_id"));
        this.setReceiverAccount(data.getString("receiver_account"));
        if(data.has("receiver_real_name")) this.setReceiverRealname(data.getString("receiver_real_name"));
        if(data.has("receiver_nickname")) this.setReceiverNickname(data.getString("receiver_nickname"));
        if(data.has("payer_bank_id")) this.setPayerBankId(data.getString("payer_bank_id"));
        if(data.has("payer_bank_subtotal")) this.setPayerBankSubtotal(data.getString("payer_bank_subtotal"));

        if(data.has("bill_id")) this.setBillId(data.getString("bill_id"));

        // The JSON type field is the transaction kind and goes to transType; the type field itself
        // is derived from trans_mode below.
        this.setTransType(data.getString("type"));
        this.setPurpose(data.getString("purpose"));
        this.setStatus(data.getString("status"));


        // Mode 1 is tested before mode 2, and within each mode the payer test comes first. For
        // example, trans_mode 1 with the member as payer gives PAYMENT_TO, and trans_mode 2 with
        // the member as receiver gives RECEIVE_TO. If the member is both payer and receiver in
        // mode 1, PAYMENT_TO wins.
        if("1".equals(data.getString("trans_mode"))&&memberId.equals(this.getPayerId()))
            this.setType(TransactionRow.TYPE_PAYMENT_TO);
        else if("1".equals(data.getString("trans_mode"))&&memberId.equals(this.getReceiverId()))
            this.setType(TransactionRow.TYPE_PAYMENT_FROM);
        else if("2".equals(data.getString("trans_mode"))&&memberId.equals(this.getReceiverId()))
            this.setType(TransactionRow.TYPE_RECEIVE_TO);
        else if("2".equals(data.getString("trans_mode"))&&memberId.equals(this.getPayerId()))
            this.setType(TransactionRow.TYPE_RECEIVE_FROM);
        else {
            // No branch matched, so the record is logged and reported. Parsing continues with type
            // unchanged, which is null when the JSON constructor is used.
            AppUtil.logError(data.toString());
            AppUtil.reportException(new Exception("trans_mode invalid, id:" + memberId + "trans_mode:" + data.getString("trans_mode") + ", payer:" + this.getPayerId() + ", receiver:" + this.getReceiverId()));
        }

        // A second report fires while type is still unset. With a null type, isPayment and
        // isReceive later throw InvalidTypeException, and the trader getters return empty strings.
        if (this.type == null || this.type.isEmpty())
            AppUtil.reportTitledException("invalid trans_mode", new Exception(data.toString()));

        // for TYPE payment and receive
        if(data.has("payment_money")) {
            // Only payment records carry the method, point and subtotal keys below. Once
            // payment_money is present, payment_fee is required as well.
            this.setPaymentMoney(Integer.valueOf(data.getString("payment_money")));

            if (data.has("payment_method"))
                this.setPaymentMethod(data.getString("payment_method"));

            if (data.has("payment_pipoint_subtotal")) {
                this.setPointAmount(data.getString("payment_pipoint_subtotal"));
            }

            // A missing key and the literal text null both end as an empty string, never null, so
            // callers can test isEmpty.
            if (data.has("expected_point")) {
                String set_point = data.getString("expected_point");
                if((null != set_point)&&(!set_point.equals("null")))
                    this.setExpectPointAmount(set_point);
                else
                    this.setExpectPointAmount("");
            }else{
                this.setExpectPointAmount("");
            }

            // Each subtotal key needs its paired keys. Here that is payment_balance_fee; for cards
            // it is payer_card_id and payment_card_fee; for the other instrument it is
            // payer_other_id.
            if (data.has("payment_balance_subtotal")) {
                this.setBalanceAmount(Integer.valueOf(data.getString("payment_balance_subtotal")));
                this.setBalanceFee(Integer.valueOf(data.getString("payment_balance_fee")));
            }

            if (data.has("payment_card_subtotal")) {
                this.setCardId(data.getString("payer_card_id"));
                this.setCardAmount(Integer.valueOf(data.getString("payment_card_subtotal")));
                this.setCardFee(Integer.valueOf(data.getString("payment_card_fee")));
            }

            if (data.has("payment_other_subtotal")) {
                this.setOtherPaymentId(data.getString("payer_other_id"));
                // The other subtotal may be the literal text null. In that case the amount keeps
                // its previous value while the id is still set.
                if(!data.getString("payment_other_subtotal").equals("null"))
                    this.setOtherPaymentAmount(Integer.valueOf(data.getString("payment_other_subtotal")));
            }

            this.setFee(Integer.valueOf(data.getString("payment_fee")));

        }else if (data.has("receive_money")) {

            // Receive records carry only receive_fee. When neither payment_money nor receive_money
            // is present, fee is left unchanged.
            this.setFee(Integer.valueOf(data.getString("receive_fee")));
        }
        // An empty money string becomes 0; any other non-numeric text throws
        // NumberFormatException.
        if(!"".equals(data.getString("money"))) {
            this.setMoney(Integer.valueOf(data.getString("money")));
        }else
            this.setMoney(0);


        // accepted_at feeds responsedAt, which isRefundExpired and getResponsedDateTimeText read.
        // When the key is absent, the object-creation default stays.
        if(data.has("accepted_at")) this.setResponsedAt(format.parse(data.getString("accepted_at")));

        if(data.has("paid_at")) this.setPaidAt(format.parse(data.getString("paid_at")));


        // message is required here, while note and refund_message are optional.
        this.setMessage(data.getString("message"));
        if(data.has("note")) this.setNote(data.getString("note"));

        if(data.has("refund_message")) this.setRefundMessage(data.getString("refund_message"));

        if(data.has("is_discount")) this.setIsDiscount(data.getString("is_discount"));
        if(data.has("is_taishi")) this.setIsTaishi(data.getString("is_taishi"));
        if(data.has("discount_title")) this.setDiscountTitle(data.getString("discount_title"));
        // Emptiness is tested on the text form, but the value is read with getInt. A numeric
        // string such as 120 therefore works, while other non-empty text throws JSONException.
        if(data.has("special_price")) {
            if(!"".equals(data.getString("special_price"))) {
                this.setSpecialPrice(data.getInt("special_price"));
            }else
                this.setSpecialPrice(0);
        }


        if(data.has("discount_money")) {
            if(!"".equals(data.getString("discount_money"))) {
                this.setDiscount(data.getInt("discount_money"));
            }else
                this.setDiscount(0);
        }

        this.setSource(data.getString("source"));


        // These three dates are required. A value not in the yyyy-MM-dd HH:mm:ss pattern throws
        // ParseException and ends the method, leaving the fields set so far in place.
        this.setExpireAt(format.parse(data.getString("expire_at")));
        this.setCreatedAt(format.parse(data.getString("created_at")));
        this.setUpdatedAt(format.parse(data.getString("updated_at")));

        if(data.has("refunded_at")) this.setRefundedAt(format.parse(data.getString("refunded_at")));

    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongtitude() {
        return longtitude;
    }

    public void setLongtitude(String longtitude) {
        this.longtitude = longtitude;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getTitle() {
        // Joins the counterpart's display name with the raw purpose code. For example, a trader
        // shown as Cafe with purpose 8 gives Cafe-8, and an unknown type gives just -8.
        String s = "";
        s += this.getTraderName();

        s += "-" + this.purpose;

        return s;
    }

    /**
     * Returns the other party's id. That is the receiver when the member paid (PAYMENT_TO or
     * RECEIVE_FROM) and the payer when the member received (RECEIVE_TO or PAYMENT_FROM). Any other
     * type, including null, gives an empty string.
     */
    public String getTraderId() {
        if (TYPE_PAYMENT_TO.equals(this.type) || TYPE_RECEIVE_FROM.equals(this.type)) {
            return this.receiverId;
        } else if (TYPE_RECEIVE_TO.equals(this.type) || TYPE_PAYMENT_FROM.equals(this.type)) {
            return this.payerId;
        } else {
            return "";
        }
    }

    /**
     * Same counterpart rule as getTraderId, applied to the account.
     */
    public String getTraderAccount() {
        if (TYPE_PAYMENT_TO.equals(this.type) || TYPE_RECEIVE_FROM.equals(this.type)) {
            return this.receiverAccount;
        } else if (TYPE_RECEIVE_TO.equals(this.type) || TYPE_PAYMENT_FROM.equals(this.type)) {
            return this.payerAccount;
        } else {
            return "";
        }
    }

    /**
     * Same counterpart rule, going through getReceiverName or getPayerName, so the nickname is
     * preferred over the real name.
     */
    public String getTraderName() {
        if (TYPE_PAYMENT_TO.equals(this.type) || TYPE_RECEIVE_FROM.equals(this.type)) {
            return this.getReceiverName();
        } else if (TYPE_RECEIVE_TO.equals(this.type) || TYPE_PAYMENT_FROM.equals(this.type)) {
            return this.getPayerName();
        } else {
            return "";
        }
    }

    /**
     * Same counterpart rule, but it returns the raw real-name field, so a null passed to a
     * real-name setter comes back as null here.
     */
    public String getTraderRealName() {
        if (TYPE_PAYMENT_TO.equals(this.type) || TYPE_RECEIVE_FROM.equals(this.type)) {
            return this.receiverRealname;
        } else if (TYPE_RECEIVE_TO.equals(this.type) || TYPE_PAYMENT_FROM.equals(this.type)) {
            return this.payerRealname;
        } else {
            return "";
        }
    }

    /**
     * Prefers the nickname, then the real name, then an empty string. The tests use the null-safe
     * getters, so null fields count as empty.
     */
    public String getPayerName() {
        if (!this.getPayerNickname().isEmpty()) {
            return this.payerNickname;
        }

        if (!this.getPayerRealname().isEmpty()) {
            return this.payerRealname;
        }

        return "";
    }

    /**
     * Same fallback order, for the receiver.
     */
    public String getReceiverName() {
        if (!this.getReceiverNickname().isEmpty()) {
            return this.receiverNickname;
        }

        if (!this.getReceiverRealname().isEmpty()) {
            return this.receiverRealname;
        }

        return "";
    }

    public String getPayerBankId() {
        return payerBankId;
    }

    public void setPayerBankId(String payerBankId){
        this.payerBankId = payerBankId;
    }

    public String getPayerBankSubtotal(){
        return payerBankSubtotal;
    }

    public void setPayerBankSubtotal(String payerBankSubtotal){
        this.payerBankSubtotal = payerBankSubtotal;
    }

    /**
     * P2P shows the account and the name on two lines. For P2S, a name longer than 11 characters
     * becomes its first ten characters, a line break, then the text from index 11; a 15-character
     * name gives 10 characters, a newline and 4 characters. Every other case returns the name
     * alone.
     */
    public String getTraderAccountName() {
        if (this.getTransType().equals(TRANS_TYPE_P2P))
            return this.getTraderAccount() + "\n" + this.getTraderName();

        if (this.getTransType().equals(TRANS_TYPE_P2S) && this.getTraderName().length() > 11)
            return this.getTraderName().substring(0, 10) + "\n" + this.getTraderName().substring(11);

        return this.getTraderName();
    }

    /**
     * Name, then account, separated by a space; an unknown type gives a single space.
     */
    public String getTraderNameAccount() {
        return this.getTraderName() + " " + this.getTraderAccount();
    }

    /**
     * Uses the display name when it has text, otherwise the account, so a party with neither a
     * nickname nor a real name is shown by account.
     */
    public String getTraderNameOrAccount() {
        String name = this.getTraderName();

        if (name != null && !name.isEmpty())
            return name;

        return this.getTraderAccount();
    }

    /**
     * Null-safe getter: a null field reads as an empty string, which the name fallbacks depend on.
     */
    public String getPayerRealname() {
        if (payerRealname == null)
            return "";
        return payerRealname;
    }

    public void setPayerRealname(String payerRealname) {
        this.payerRealname = payerRealname;
    }

    public String getPayerNickname() {
        if (payerNickname == null)
            return "";
        return payerNickname;
    }

    public void setPayerNickname(String payerNickname) {
        this.payerNickname = payerNickname;
    }

    public String getReceiverRealname() {
        if (receiverRealname == null)
            return "";
        return receiverRealname;
    }

    public void setReceiverRealname(String receiverRealname) {
        this.receiverRealname = receiverRealname;
    }

    public String getReceiverNickname() {
        if (receiverNickname == null)
            return "";
        return receiverNickname;
    }

    public void setReceiverNickname(String receiverNickname) {
        this.receiverNickname = receiverNickname;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Chooses between two fixed labels through isPayment, so a type outside the four TYPE_ codes
     * throws InvalidTypeException here.
     */
    public String getTypeText() {
        if (this.isPayment()) {
            AppUtil.getInstance();
            return "\u4ed8\u6b3e";
        } else {
            AppUtil.getInstance();
            return "\u6536\u6b3e";
        }
    }

    public String getTransType() {
        return transType;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    /**
     * Compares transType with P2P; transType defaults to P2P and must not be null.
     */
    public boolean isP2pTrasnType(){
        return this.transType.equals(TRANS_TYPE_P2P);
    }

    public String getPayerId() {
        return payerId;
    }

    public void setPayerId(String payerId) {
        this.payerId = payerId;
    }

    public String getPayerAccount() {
        return payerAccount;
    }

    public void setPayerAccount(String payerAccount) {
        this.payerAccount = payerAccount;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public String getReceiverAccount() {
        return receiverAccount;
    }

    public void setReceiverAccount(String receiverAccount) {
        this.receiverAccount = receiverAccount;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    /**
     * Formats with thousands grouping from the default locale; in an English locale, 1234567
     * becomes 1,234,567. getMoneyDollar adds a leading $ to the same text.
     */
    public String getMoneyText() {
        return String.format("%,d", this.money);
    }

    public String getMoneyDollar() {
        return "$" + String.format("%,d", this.money);
    }

    public int getFee() {
        return fee;
    }

    public void setFee(int fee) {
        this.fee = fee;
    }

    /**
     * Unlike getMoneyDollar, no grouping is applied, so a fee of 1500 gives $1500; the balance,
     * card and other-payment dollar texts behave the same way.
     */
    public String getFeeDollar() {
        return "$" + this.fee;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPurpose() {
        return purpose;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message){
        this.message = message;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note){
        this.note = note;
    }

    public Date getResponsedAt() {
        return responsedAt;
    }

    public void setResponsedAt(Date responsedAt) {
        this.responsedAt = responsedAt;
    }

    /**
     * Each call builds a new SimpleDateFormat, so no formatter instance is shared between threads.
     * The text uses the device's default time zone.
     */
    public String getPaidDateText() {
        return new SimpleDateFormat("yyyy/MM/dd").format(this.paidAt);
    }

    public String getPaidDateTimeText() {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(this.paidAt);
    }

    public String getCreatedDateText() {
        return new SimpleDateFormat("yyyy/MM/dd").format(this.createdAt);
    }

    public String getCreatedDateTimeText() {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(this.createdAt);
    }

    public String getResponsedDateTimeText() {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(this.responsedAt);
    }

    /**
     * The refund time omits seconds, unlike the other date-time texts.
     */
    public String getRefundDateTimeText() {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm").format(this.refundedAt);
    }


    public String getPaymentCode() {
        return paymentCode;
    }

    public void setPaymentCode(String paymentCode) {
        this.paymentCode = paymentCode;
    }

    public String getPointAmount() {
        return pointAmount;
    }

    public void setPointAmount(String pointAmount) {
        this.pointAmount = pointAmount;
    }

    public String getExpectPointAmount() {
        return expectPointAmount;
    }

    public void setExpectPointAmount(String ExpectPointAmount) {
        this.expectPointAmount = ExpectPointAmount;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public int getBalanceAmount() {
        return balanceAmount;
    }

    public void setBalanceAmount(int amount) {
        this.balanceAmount = amount;
    }

    public String getBalanceAmountDollar() {
        return "$" + this.balanceAmount;
    }

    public int getCardAmount() {
        return cardAmount;
    }

    public void setCardAmount(int amount) {
        this.cardAmount = amount;
    }

    public String getCardAmountDollar() {
        return "$" + this.cardAmount;
    }

    public String getCardId() {
        return cardId;
    }

    public void setOtherPaymentId(String otherPaymentId) {
        this.otherPaymentId = otherPaymentId;
    }

    public int getOtherPaymentAmount() {
        return otherPaymentAmount;
    }

    public void setOtherPaymentAmount(int otherPaymentAmount) {
        this.otherPaymentAmount = otherPaymentAmount;
    }

    public String getOtherPaymentAmountDollar() {
        return "$" + this.otherPaymentAmount;
    }

    public String getOtherPaymentId() {
        return otherPaymentId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    /**
     * Looks the card up by cardId on every call instead of reading the stored cardLast4Code
     * column. It returns an empty string when the repository finds no card.
     */
    public String getCardLast4Code() {
        CreditCardRepository repo = CreditCardRepository.getInstance();
        CreditCardRow row = repo.findById(cardId);

        if (row == null)
            return "";

        return row.getLast4Code();
    }

    /**
     * Same repository lookup as getCardLast4Code, returning the card's nickname or an empty
     * string.
     */
    public String getCardNickName() {
        CreditCardRepository repo = CreditCardRepository.getInstance();
        CreditCardRow row = repo.findById(cardId);

        if (row == null)
            return "";

        return row.getNickName();
    }


    public void setCardLast4Code(String cardLast4Code) {
        this.cardLast4Code = cardLast4Code;
    }

    /**
     * Maps each PURPOSE_ constant to a fixed label through a chain of equality checks. Every
     * constant defined above has a branch. Order does not matter because the codes are distinct,
     * and any other value, including null, returns an empty string.
     */
    public String getPurposeText() {
        if (PURPOSE_PERSON.equals(this.purpose)) {
            AppUtil.getInstance();
            return "\u7db2\u8def\u793e\u7fa4\u4ea4\u6613";
        } else if (PURPOSE_RUTEN.equals(this.purpose)) {
            AppUtil.getInstance();
            return "\u9732\u5929\u62cd\u8ce3\u4ea4\u6613";
        } else if (PURPOSE_BBS.equals(this.purpose)) {
            AppUtil.getInstance();
            return "BBS\u500b\u4eba\u4ea4\u6613";
        } else if (PURPOSE_FB.equals(this.purpose)) {
            AppUtil.getInstance();
            return "FB\u793e\u5718\u4ea4\u6613";
        } else if (PURPOSE_BID.equals(this.purpose)) {
            AppUtil.getInstance();
            return "\u7db2\u8def\u62cd\u8ce3\u4ed8\u6b3e";
        } else if (PURPOSE_GAME.equals(this.purpose)) {
            AppUtil.getInstance();
            return "\u904a\u6232\u7db2\u7ad9\u4ea4\u6613";
        } else if (PURPOSE_NET.equals(this.purpose)) {
            AppUtil.getInstance();
            return "\u4e00\u822c\u7db2\u8def\u4ea4\u6613";
        } else if (PURPOSE_STORE.equals(this.purpose)) {
            AppUtil.getInstance();
            return "\u5546\u5e97\u4ea4\u6613";
        } else if (PURPOSE_PARKING.equals(this.purpose)) {
            AppUtil.getInstance();
            return "\u505c\u8eca\u8cbb";
        } else if (PURPOSE_CHARITY.equals(this.purpose)) {
            AppUtil.getInstance();
            return "\u516c\u76ca\u6350\u6b3e";
        } else if (PURPOSE_ORDER.equals(this.purpose)) {
            AppUtil.getInstance();
            return "\u5546\u5e97\u9ede\u9910";
        } else if (PURPOSE_INSURANCE.equals(this.purpose)) {
            AppUtil.getInstance();
            return "\u4fdd\u96aa\u8cbb\u7528";
        } else if (PURPOSE_PLATFORM_WATER.equals(this.purpose)) {
            AppUtil.getInstance();
            return "\u6c34\u8cbb";
        } else if (PURPOSE_PLATFORM_REGISTRATION.equals(this.purpose)) {
            AppUtil.getInstance();
            return "\u91ab\u7642\u8cbb\u7528";
        } else if (PURPOSE_PLATFORM_OTHER.equals(this.purpose)) {
            AppUtil.getInstance();
            return "\u5176\u4ed6\u8cbb\u7528";
        } else if (PURPOSE_PLATFORM_PARKING.equals(this.purpose)) {
            AppUtil.getInstance();
            return "\u505c\u8eca\u8cbb";
        }else if (PURPOSE_NTB.equals(this.purpose)) {
            AppUtil.getInstance();
            return "\u8cfc\u7968";
        }else if (PURPOSE_KEB.equals(this.purpose)) {
            AppUtil.getInstance();
            return "\u4fe1\u7528\u5361\u8cbb";
        }else if (PURPOSE_KEB_TELCOM.equals(this.purpose)){
            AppUtil.getInstance();
            return "\u96fb\u4fe1\u8cbb";
        }else if (PURPOSE_GOTAXIKING.equals(this.purpose)){
            AppUtil.getInstance();
            return "\u8a08\u7a0b\u8eca\u8cc7";
        }else if (PURPOSE_TAI_POWER.equals(this.purpose)) {
            AppUtil.getInstance();
            return "\u96fb\u8cbb";
        }else if (PURPOSE_GAS_RATES.equals(this.purpose)) {
            AppUtil.getInstance();
            return "\u6cb9\u8cc7\u8cbb\u7528";
        }
        return "";
    }

    /**
     * PAYMENT_TO and RECEIVE_FROM are payments by the member, and the other two types are
     * receipts. Any other type, including null from an unmatched trans_mode, throws
     * InvalidTypeException carrying the id and type.
     */
    public boolean isPayment() {
        if (TYPE_PAYMENT_TO.equals(this.type)) {
            return true;
        } else if (TYPE_PAYMENT_FROM.equals(this.type)) {
            return false;
        } else if (TYPE_RECEIVE_TO.equals(this.type)) {
            return false;
        } else if (TYPE_RECEIVE_FROM.equals(this.type)) {
            return true;
        }
        throw new InvalidTypeException("id:" + this.id + ", type:" + this.type);
    }

    /**
     * Exact inverse of isPayment for the four known types, throwing the same way otherwise.
     */
    public boolean isReceive() {
        if (TYPE_PAYMENT_TO.equals(this.type)) {
            return false;
        } else if (TYPE_PAYMENT_FROM.equals(this.type)) {
            return true;
        } else if (TYPE_RECEIVE_TO.equals(this.type)) {
            return true;
        } else if (TYPE_RECEIVE_FROM.equals(this.type)) {
            return false;
        }
        throw new InvalidTypeException("id:" + this.id + ", type:" + this.type);
    }

    /**
     * @return the createdAt
     */
    public Date getCreatedAt() {
        return createdAt;
    }

    /**
     * @param createdAt the createdAt to set
     */
    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * @return the updatedAt
     */
    public Date getUpdatedAt() {
        return updatedAt;
    }

    /**
     * @param updatedAt the updatedAt to set
     */
    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }


    public String getStatusText() {
        // Picks a string resource from the status, then the type, and resolves it only at the end,
        // so the default applies whenever no branch assigns one, as for STATUS_READY.
        int statusText = R.string.transaction_created;

        // Branch order matters. isCreated and isPaied exclude expired rows, so a created row past
        // expireAt skips this branch and reaches isExpired. Example: status 3, type RECEIVE_TO and
        // expireAt still ahead give transaction_created_receive.
        if (this.isCreated() || this.isPaied()) {
            if (this.isPaymentToType()) {
                statusText = R.string.transaction_created;
            } else if (this.isReceiveToType()) {
                statusText = R.string.transaction_created_receive;
            } else if (this.isPaymentFromType()) {
                statusText = R.string.transaction_received;
            } else if (this.isReceiveFromType()) {
                statusText = R.string.transaction_received;
            }
        } else if (this.isReject()) {
            if (this.isPaymentToType()) {
                statusText = R.string.transaction_rejected_payment;
            } else if (this.isReceiveToType()) {
                statusText = R.string.transaction_rejected_payment;
            } else if (this.isPaymentFromType()) {
                statusText = R.string.transaction_rejected_reject;
            } else if (this.isReceiveFromType()) {
                statusText = R.string.transaction_rejected_reject;
            }

        } else if (this.isDone()) {
            if (this.isPaymentToType()) {
                // For a finished outgoing payment, enterprise-product and KEB sources use the
                // paid_no_check wording instead of transaction_paid.
                if(this.isPayqrcodeEnterpriseProduct() || this.isPayKEB()) {
                    statusText = R.string.transaction_paid_no_check;
                }else
                    statusText = R.string.transaction_paid;
            } else if (this.isReceiveToType()) {
                statusText = R.string.transaction_accepted;
            } else {
                // PAYMENT_FROM, RECEIVE_FROM and any unknown type all show transaction_sent.
                statusText = R.string.transaction_sent;
            }
        } else if (this.isCanceled()) {
            statusText = R.string.transcation_canceled;
        } else if (this.isExpired()) {
            // Expired rows of types PAYMENT_TO and RECEIVE_TO get transaction_expired; the other
            // two types get the by-payment wording.
            if (this.isPaymentToType() || this.isReceiveToType()) {
                statusText = R.string.transaction_expired;
            } else {
                statusText = R.string.transaction_expired_by_payment;
            }
        } else if (this.isRefunded()) {
            statusText = R.string.transaction_refunded;
        }

        return AppUtil.getInstance().getString(statusText);
    }

    /**
     * Shorter variant of getStatusText with the same branch order. Done rows always show
     * transaction_sent regardless of type or source, and the reject, expire and refund cases use
     * the _short resources.
     */
    public String getStatusSmallText() {
        int statusText = R.string.transaction_created;

        if (this.isCreated() || this.isPaied()) {
            if (this.isPaymentToType()) {
                statusText = R.string.transaction_created;
            } else if (this.isReceiveToType()) {
                statusText = R.string.transaction_created_receive;
            } else if (this.isPaymentFromType()) {
                statusText = R.string.transaction_received;
            } else if (this.isReceiveFromType()) {
                statusText = R.string.transaction_received;
            }
        } else if (this.isReject()) {
            if (this.isPaymentToType()) {
                statusText = R.string.transaction_rejected_payment_short;
            } else if (this.isReceiveToType()) {
                statusText = R.string.transaction_rejected_payment_short;
            } else if (this.isPaymentFromType()) {
                statusText = R.string.transaction_rejected_reject_short;
            } else if (this.isReceiveFromType()) {
                statusText = R.string.transaction_rejected_reject_short;
            }
        } else if (this.isDone()) {
            statusText = R.string.transaction_sent;
        } else if (this.isCanceled()) {
            statusText = R.string.transcation_canceled;
        } else if (this.isExpired()) {
            if (this.isPaymentToType() || this.isReceiveToType()) {
                statusText = R.string.transaction_expired_short;
            } else {
                statusText = R.string.transaction_expired_by_payment_short;
            }
        } else if (this.isRefunded()) {
            statusText = R.string.transaction_refunded_short;
        }

        return AppUtil.getInstance().getString(statusText);
    }

    public boolean isCreated() {
        // True only for status 1 whose expireAt has not passed.
        return STATUS_CREATED.equals(this.status) && !this.isExpired();
    }

    /**
     * True when responsedAt lies more than 60 days before now: an acceptance 61 days ago returns
     * true, and one 59 days ago returns false. responsedAt defaults to object creation, so rows
     * without accepted_at count as recent.
     */
    public boolean isRefundExpired() {
        Calendar c60DaysBefore = Calendar.getInstance();
        c60DaysBefore.add(Calendar.DATE, -60);

        Date dateAt60DaysBefore = c60DaysBefore.getTime();
        return dateAt60DaysBefore.getTime() > responsedAt.getTime();
    }

    /**
     * Statuses 1 and 3 expire by the clock, comparing now with expireAt in milliseconds. Status 9
     * is always expired. Every other status, including accepted and completed, is never expired,
     * even after expireAt.
     */
    public boolean isExpired() {
        if ((STATUS_CREATED.equals(this.status))
                || (STATUS_PAIED.equals(this.status))) {
            Date now = new Date();
            return (now.getTime() > this.expireAt.getTime());
        } else if (STATUS_EXPIRED.equals(this.status)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     *
     * @return true if 系統明天時間會大於收款單失效時間，反之則是false
     */
    public boolean isAlmostExpired() {
        // Status is not consulted, so finished rows also return true once expireAt is within the
        // next day or already past.
        Calendar cNextDay = Calendar.getInstance();
        cNextDay.add(Calendar.DATE, 1);

        Date date = cNextDay.getTime();

        return date.getTime() > expireAt.getTime();
    }


    public boolean isCanceled() {
        return STATUS_CANCELED.equals(this.status);
    }

    public boolean isPaied() {
        // Status 3 that has not yet passed expireAt.
        return STATUS_PAIED.equals(this.status) && !this.isExpired();
    }

    public boolean isDone() {
        // Accepted (4) and completed (8) both count as done.
        return STATUS_ACCEPTED.equals(this.status) || STATUS_COMPLETED.equals(this.status);
    }

    public boolean isReject() {
        return STATUS_REJECTED.equals(this.status);
    }

    public boolean isPaymentToType() {
        return TYPE_PAYMENT_TO.equals(this.type);
    }

    public boolean isPaymentFromType() {
        return TYPE_PAYMENT_FROM.equals(this.type);
    }

    public boolean isReceiveFromType() {
        return TYPE_RECEIVE_FROM.equals(this.type);
    }

    public boolean isReceiveToType() {
        return TYPE_RECEIVE_TO.equals(this.type);
    }

    /**
     * Milliseconds until expireAt, never negative. The AppUtil value is multiplied by 1000 and
     * subtracted from the current time. A value of 30 with expireAt 60 seconds ahead therefore
     * returns 90000, and a past expireAt returns 0.
     */
    public long expiredIn() {
        AppUtil.getInstance();
        final Number systemTime = AppUtil.getC10Value();

        Date date = Calendar.getInstance().getTime();
        final long fakeSystemTime = date.getTime() - systemTime.longValue() * 1000;

        return Math.max(0, expireAt.getTime() - fakeSystemTime);
    }

    public void setBalanceFee(int fee) {
        this.balanceFee = fee;
    }

    public void setCardFee(int fee) {
        this.cardFee = fee;
    }

    public void setExpireAt(Date expireAt) {
        this.expireAt = expireAt;
    }

    public void setPaidAt(Date paidAt) {
        this.paidAt = paidAt;
    }

    /**
     * Fetches the card from the repository by cardId each time; it does not return the object kept
     * by setCard.
     */
    public CreditCardRow getCard() {
        CreditCardRepository repo = CreditCardRepository.getInstance();
        return repo.findById(cardId);
    }

    /**
     * Looked up by otherPaymentId each time; setOtherPayment keeps only the id on the row.
     */
    public PaymentInstrumentRow getOtherPayment() {
        PaymentInstrumentStore pip = PaymentInstrumentStore.getInstance();
        return pip.getById(otherPaymentId);
    }

    public void setOtherPayment(PaymentInstrumentRow pip) {
        this.setOtherPaymentId(pip.getId());
    }

    /**
     * Keeps the card object for calculateFee and copies its id and last four digits into the
     * persisted fields. Call this before calculateFee, which otherwise sees no card; a null card
     * throws.
     */
    public void setCard(CreditCardRow card) {
        this.mCard = card;
        this.setCardId(card.getId());
        this.setCardLast4Code(card.getLast4Code());
    }

    /**
     * Sets fee to 2% of cardAmount, rounded, with a minimum of 1, for P2P transactions only. Fee
     * is 0 when transType is not P2P, when cardAmount is 0, or when a card was given to setCard
     * and its isEsun test returns true.
     */
    public void calculateFee() {
        final boolean isPaymentToUser  = getTransType().equals(TRANS_TYPE_P2P);
        final boolean hasEsunCard      = mCard != null && mCard.isEsun();
        final boolean hasNotCardAmount = cardAmount == 0;

        if (!isPaymentToUser || hasEsunCard || hasNotCardAmount) {
            fee = 0;
            return;
        }

        // Example: a cardAmount of 1000 gives 20, and a cardAmount of 10 gives round(0.2) = 0,
        // raised to 1 by the max. A negative cardAmount gets past the early return, but the final
        // test sets fee to 0.
        final long normalFee = Math.round(cardAmount * 0.02);
        final long onlyOneFee = Math.max(1, normalFee);

        fee = cardAmount > 0 ? (int) onlyOneFee : 0;
    }

    /**
     * Both STATUS_CRED_REQ (15) and STATUS_REFUNDED (17) count as refunded.
     */
    public boolean isRefunded() {
        return STATUS_REFUNDED.equals(status)||STATUS_CRED_REQ.equals(status);
    }

    /**
     * Null-safe like the name getters, so callers always get a string.
     */
    public String getRefundMessage() {
        if (refundMessage == null)
            return "";
        return refundMessage;
    }

    public void setRefundMessage(String message){
        this.refundMessage = message;
    }

    public boolean isCompleted() {
        return STATUS_COMPLETED.equals(this.status);
    }

    public Date getRefundedAt() {
        return refundedAt;
    }

    public void setRefundedAt(Date refundedAt){
        this.refundedAt = refundedAt;
    }

    public String getEc1WallProductID() {
        return  ec1WallProductID;
    }
    public void setEc1WallProductID(String str) { this.ec1WallProductID = str; }

    public String getQrcodeOtp() {
        return  qrcodeOtp;
    }
    public void setQrcodeOtp(String str) { this.qrcodeOtp = str; }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String id) {
        this.shopId = id;
    }

    public String getRbShopId() {
        return rbShopId;
    }

    public void setRbShopId(String id) {
        this.rbShopId = id;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String name) {
        this.shopName = name;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String name) {
        this.storeName = name;
    }

    public String getRbDefined() {
        return rbDefined;
    }

    public void setRbDefined(String id) {
        this.rbDefined = id;
    }

    public String getReceiverQrcodeOtp() { return receiverQrcodeOtp; }

    public void setReceiverQrcodeOtp(String token) { this.receiverQrcodeOtp = token;}

    /**
     * Parses the stored text on each call, so the returned object is a separate copy. Changes to
     * it are kept only if passed back to setCart, and stored text that is not valid JSON yields an
     * empty object.
     */
    public JSONObject getCart() {
        try {
            return new JSONObject(cart);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * Stores the object's JSON text at this moment, so later edits to the passed object are not
     * reflected; a null argument throws.
     */
    public void setCart(JSONObject items) {
        this.cart = items.toString();
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * The source helpers call equals on source, so source must not be null; it starts as an empty
     * string and is filled from the JSON source key.
     */
    public boolean isParkingFeeSource() {
        return source.equals(SOURCE_PARKING_FEE);
    }

    /**
     * isTaiPowerSource and isPayTAI_POWER test the same code.
     */
    public boolean isTaiPowerSource() { return source.equals(SOURCE_TAI_POWER);}

    public boolean isTaiWaterSource() { return source.equals(SOURCE_TAI_WATER);}

    public boolean isMPOSSource() {
        return source.equals(SOURCE_MPOS);
    }

    public String getParkingFeeBillNo() {
        return ParkingFeeBillNo;
    }

    public void setParkingFeeBillNo(String no) {
        ParkingFeeBillNo = no;
    }

    public String getGovSource() { return govSource; }

    public void setGovSource(String source) {
        this.govSource = source;
    }

    /**
     * True whenever qrcodeOtp has any text; setByJSONObject never fills it, so only setQrcodeOtp
     * makes this true.
     */
    public boolean isQrcodeTypeASource() {
        return !qrcodeOtp.isEmpty();
    }

    /**
     * Read by getStatusText together with isPayKEB to choose the done-state wording.
     */
    public boolean isPayqrcodeEnterpriseProduct() {
        return source.equals(SOURCE_PAYQRCODE_ENTERPRISE_PRODUCT);
    }

    public boolean isTPE() {
        return  source.equals(SOURCE_TPE);
    }

    public boolean isPayKEB() {return  source.equals(SOURCE_KEB);}

    public boolean isPayTAI_POWER() {return  source.equals(SOURCE_TAI_POWER);}

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String no) {
        orderId = no;
    }

    public String getIsDiscount() {return isDiscount;}

    public void setIsDiscount(String message) { this.isDiscount = message; }

    public String getIsTaishi() { return isTaishi; }

    public void setIsTaishi(String isTaishi) { this.isTaishi = isTaishi; }

    public int getDiscount() {return discount;}

    public void setDiscount(int amount) { this.discount = amount; }

    public int getSpecialPrice() {return specialPrice;}

    public void setSpecialPrice(int amount) { this.specialPrice = amount; }

    public String getDiscountTitle() {return discountTitle;}

    public void setDiscountTitle(String message) { this.discountTitle = message; }

    public int getPaymentMoney() {return paymentMoney;}

    public void setPaymentMoney(int amount) { this.paymentMoney = amount; }

    public String getPaymentMoneyDollar() {
        return "$" + String.format("%,d", this.paymentMoney);
    }

    public String getVehicleNo() {return vehicleNo;}

    public void setVehicleNo(String message) { this.vehicleNo = message; }

    public String getWaterNumber(){return waterNumber;}
    public void setWaterNumber(String waterNumber){this.waterNumber = waterNumber;}

    public String getVehicleType() {return vehicleType;}

    public void setVehicleType(String message) { this.vehicleType = message; }

    public List<QueryPaymentSelectedBill> getSelectedBills() {return selectedBills;}

    /**
     * Keeps the list reference as given, so later changes by the caller show through here.
     */
    public void setSelectedBills(List<QueryPaymentSelectedBill> selectedBills) { this.selectedBills = selectedBills; }

    public String getPaymentSuccess() {
        return paymentSuccess;
    }

    public void setPaymentSuccess(String paymentSuccess) {
        this.paymentSuccess = paymentSuccess;
    }

    public String getPaymentFailure() {
        return paymentFailure;
    }

    public void setPaymentFailure(String paymentFailure) {
        this.paymentFailure = paymentFailure;
    }

    /**
     * Only the exact text Y turns the flag on; y, N or an empty string leave it false, and null
     * throws.
     */
    public void setHasVehicleBind(String flag) {
        hasVehicleBind = flag.equals("Y");
    }

    public boolean hasVehicleBind() {
        return hasVehicleBind;
    }

    public String getChannelId() {return channelId;}
    public void setChannelId(String id) { this.channelId = id; }

    public String getBarcode() {return barcode;}
    public void setBarcode(String code) { this.barcode = code; }

    public void setIsPlatform(boolean isPlatform) {
        this.isPlatform = isPlatform;
    }
    public boolean isPlatform() {
        return isPlatform;
    }


    public String getIntellaResponse() {
        return intella_response;
    }
    public void setIntellaResponse(String response) {
        intella_response = response;
    }

    private String paymode;
    public String getPaymode() {
        return paymode;
    }
    public void setPaymode(String paymode) { this.paymode = paymode; }
    /**
     * These holder objects start null and change only through their setters; nothing else in this
     * class reads them.
     */
    private GoTaxiKingData gotaxikingData = null;
    public GoTaxiKingData getGotaxikingData(){
        return gotaxikingData;
    }
    public void setGotaxikingData(GoTaxiKingData gotaxikingData){this.gotaxikingData = gotaxikingData;}

    private TaiwanTaxiData taiwanTaxiData = null;
    public TaiwanTaxiData getTaiwanTaxiData(){return taiwanTaxiData;}
    public void setTaiwantaxiData(TaiwanTaxiData taiwanTaxiData){this.taiwanTaxiData = taiwanTaxiData;}

    private DataHolder crownTaxiInfo = null;
    public DataHolder getCrownTaxiInfo(){ return crownTaxiInfo; }
    public void setCrownTaxiInfo(DataHolder crownTaxiInfo){ this.crownTaxiInfo = crownTaxiInfo; }

    private String return_url = null;
    public String getReturnURL(){ return return_url; }
    public void setReturnURL(String return_url){
        this.return_url = return_url;
    }

    private String role_name = null;
    public String getRoleName(){ return role_name; }
    public void setRoleName(String role_name){ this.role_name = role_name; }

    private String browser = null;
    public String getBrowser(){ return browser; }
    public void setBrowser(String browser){this.browser = browser; }


    private String fubon_bill_query_token = "";

    public String getFubon_bill_query_token(){ return fubon_bill_query_token; }
    public void setFubon_bill_query_token(String token){ this.fubon_bill_query_token = token; }

    public void setIsOnlyPiPoint(boolean flag) {
        this.isOnlyPiPoint = flag;
    }
    public boolean isOnlyPiPoint() {
        return isOnlyPiPoint;
    }
}
