/*
 * Maps a fee settlement record between the server's JSON, an ORMLite table and display text. The
 * JSON constructor reads every field with getString, turns the amounts into ints and the
 * timestamps into Dates using the "yyyy-MM-dd HH:mm:ss" pattern. ORMLite stores the Date columns
 * as text in that same pattern. The display helpers derive a net amount (settled minus refunded),
 * a title from the settlement month, a slash-separated date and a status label. The card helpers
 * resolve the stored cardId through CreditCardRepository's static findById, after calling
 * getInstance.
 */
package tw.com.quavazo.android.pi.rows;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.payment.CreditCardRepository;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "transaction_fee_settlements")
public class TransactionFeeSettlementRow extends Row {
    /**
     * Status codes are kept as strings, and getStatusText gives a label only for STATUS_COMPLETED;
     * every other code shows as an empty string.
     */
    public static final String STATUS_CREATED = "1";
    public static final String STATUS_COMPLETED = "8";
    public static final String STATUS_CANCELED = "10";
    public static final String STATUS_READY = "4";
    public static final String STATUS_ALLOWANCES_PROCCESSING = "16"; // 補助撥款處理中
    public static final String STATUS_REFUNDED = "17"; // 退款
    @DatabaseField(columnName = "id", dataType = DataType.STRING, id = true)
    public String id;
    @DatabaseField(columnName = "title", dataType = DataType.STRING)
    public String title;
    @DatabaseField(columnName = "card_id", dataType = DataType.STRING)
    public String cardId;
    @DatabaseField(columnName = "settle_amount", dataType = DataType.INTEGER)
    public int settleAmount;
    @DatabaseField(columnName = "refund_amount", dataType = DataType.INTEGER)
    public int refundAmount;
    @DatabaseField(columnName = "status", dataType = DataType.STRING)
    public String status;

    /**
     * DATE_STRING writes the Date with this pattern, so any milliseconds are lost when a row is
     * saved and loaded again.
     */
    @DatabaseField(columnName = "settled_at", dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss", index = true)
    Date settledAt = new Date();
    @DatabaseField(columnName = "created_at", dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss", index = true)
    Date createdAt = new Date();
    @DatabaseField(columnName = "updated_at", dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss", index = true)
    Date updatedAt = new Date();

    /**
     * ORMLite builds loaded rows through this constructor and then overwrites the fields with
     * column values, so these timestamps only last for rows created in code.
     */
    public TransactionFeeSettlementRow() {
        setCreatedAt(new Date());
        setUpdatedAt(new Date());
    }

    /**
     * Every key is read with getString, so a missing key throws JSONException. A timestamp that
     * does not match the pattern exactly throws ParseException.
     */
    public TransactionFeeSettlementRow(JSONObject object) throws ParseException, JSONException {

        // SimpleDateFormat parses in the device's default time zone, so the stored instant depends
        // on that zone.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        setId(object.getString("id"));
        setTitle(object.getString("title"));
        // The server calls the card reference "credit_card". It is stored as cardId and later
        // resolved through CreditCardRepository.
        setCardId(object.getString("credit_card"));
        // The amounts come in as text; "1500" becomes 1500, but text such as "1,500" or "12.5"
        // makes Integer.valueOf throw NumberFormatException, which is not declared here.
        setSettleAmount(Integer.valueOf(object.getString("settle_amount")));
        setRefundAmount(Integer.valueOf(object.getString("refund_amount")));
        setStatus(object.getString("status"));
        setSettledAt(dateFormat.parse(object.getString("settled_at")));
        setCreatedAt(dateFormat.parse(object.getString("created_at")));
        setUpdatedAt(dateFormat.parse(object.getString("created_at")));

    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getTitle() {
        // The title is built from settledAt rather than the stored title field; "MM" gives a
        // two-digit month, so a March settlement yields "03月手續費".
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM");
        String monthStr = dateFormat.format(settledAt);

        return monthStr + "月手續費";
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getSettleAmount() {
        return settleAmount;
    }

    public void setSettleAmount(int settleAmount) {
        this.settleAmount = settleAmount;
    }

    public int getRefundAmount() {
        return refundAmount;
    }

    public void setRefundAmount(int refundAmount) {
        this.refundAmount = refundAmount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Date getSettledAt() {
        return settledAt;
    }

    public void setSettledAt(Date settledAt) {
        this.settledAt = settledAt;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    /**
     * The net amount is settled minus refunded; 1200 settled and 200 refunded give 1000, and the
     * result goes negative when the refund is larger.
     */
    public int getMoney(){
        return settleAmount - refundAmount;
    }

    public String getMoneyDollar(){
        // "%,d" groups thousands using the default locale, so a net of 12345 gives "$12,345" and a
        // net of -500 gives "$-500".
        return  "$" + String.format("%,d", settleAmount - refundAmount);
    }

    public String getCardLast4Code() {
        // The result of getInstance is discarded; the lookup itself goes through the static
        // findById.
        CreditCardRepository.getInstance();
        CreditCardRow row = CreditCardRepository.findById(this.cardId);
        // When no card matches cardId, an empty string is returned so callers can show the text
        // directly without a null check.
        if (null == row) {
            return "";
        } else
            return row.getLast4Code();
    }

    /**
     * Unlike getCardLast4Code, this returns null when no card matches cardId.
     */
    public CreditCardRow getCard() {
        CreditCardRepository.getInstance();
        return  CreditCardRepository.findById(this.cardId);
    }

    public String getSettledAtDateText(){
        // A new formatter is made on each call, so no formatter state is shared between callers.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        return sdf.format(settledAt);
    }

    public String getStatusText() {

        String settleStatus;

        // Putting the constant first makes a null status give "" instead of throwing.
        if (STATUS_COMPLETED.equals(status))
            settleStatus = "扣款完成";
        else
            settleStatus = "";


        return settleStatus;
    }

}
