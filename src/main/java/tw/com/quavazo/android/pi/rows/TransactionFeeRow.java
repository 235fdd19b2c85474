/*
 * Stores one fee in the transaction_fees table, linking a transaction, a payment and a fee
 * settlement with a whole-number amount and a status code. It is built either empty with current
 * timestamps or from a server JSON object, and getMoneyDollar formats the amount for display.
 */
package tw.com.quavazo.android.pi.rows;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "transaction_fees")
public class TransactionFeeRow extends tw.com.quavazo.android.pi.rows.Row {

    /**
     * Status codes are numeric strings kept in the status column; the JSON constructor copies the
     * value unchanged, so codes outside this list are stored as they arrive.
     */
    public static final String STATUS_CREATED = "1";        // 已建立
    public static final String STATUS_READY = "4";
    public static final String STATUS_COMPLETED = "8";      // 已完成
    public static final String STATUS_CANCELED = "10";      // 已撤消
    public static final String STATUS_ALLOWANCES_PROCCESSING = "16";
    public static final String STATUS_REFUNDED = "17";



    @DatabaseField(columnName = "id",dataType = DataType.STRING,id = true)
    public String id;

    /**
     * The column is indexed, so queries that filter on the settlement id need not scan the whole
     * table.
     */
    @DatabaseField(columnName = "fee_settlement_id",index = true, dataType = DataType.STRING)
    public String feeSettlementId;

    @DatabaseField(columnName = "transaction_id",dataType = DataType.STRING)
    public String transactionId;

    @DatabaseField(columnName = "payment_id",dataType = DataType.STRING)
    public String paymentId;

    /**
     * Whole currency units as an int, so fractional amounts cannot be stored.
     */
    @DatabaseField(columnName = "money",dataType = DataType.INTEGER)
    public int money;

    @DatabaseField(columnName = "status",dataType = DataType.STRING)
    public String status;

    @DatabaseField(columnName = "created_at", dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss", index = true)
    Date createdAt = new Date();

    @DatabaseField(columnName = "updated_at", dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss", index = true)
    Date updatedAt = new Date();

    public TransactionFeeRow(){
        setCreatedAt(new Date());
        setUpdatedAt(new Date());
    }

    /**
     * Each key is read with getString, so a missing key throws JSONException. money arrives as a
     * string, and a value such as "12.5" throws NumberFormatException. The settlement id is read
     * from the key fee_sett_id.
     */
    public TransactionFeeRow(JSONObject data) throws java.text.ParseException, JSONException {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        setId(data.getString("id"));
        setTransactionId(data.getString("transaction_id"));
        setFeeSettlementId(data.getString("fee_sett_id"));
        setPaymentId(data.getString("payment_id"));
        setMoney(Integer.valueOf(data.getString("money")));
        setStatus(data.getString("status"));
        setCreatedAt(formatter.parse(data.getString("created_at")));
        setUpdatedAt(formatter.parse(data.getString("created_at")));
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return "";
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getFeeSettlementId() {
        return feeSettlementId;
    }

    public void setFeeSettlementId(String feeSettlementId) {
        this.feeSettlementId = feeSettlementId;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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

    /**
     * Prefixes the raw integer with a dollar sign and adds no grouping; for example, 1500 gives
     * "$1500" and -20 gives "$-20".
     */
    public String getMoneyDollar() {
        return "$" + Integer.toString(this.money);
    }
}
