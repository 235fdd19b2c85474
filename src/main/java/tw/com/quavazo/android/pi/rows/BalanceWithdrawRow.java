/*
 * Maps a balance withdrawal record to an ORMLite table and builds one from a server JSON object,
 * then formats its amounts, dates and status for display. The JSON constructor copies ids, amounts
 * and status, looks up the linked bank row to copy its last-4 code, and parses timestamps with the
 * same pattern the date columns are stored in. The date fields start at the moment of
 * construction, so any date the JSON does not supply keeps that value. getStatusText maps the
 * status codes to fixed texts, and only the completed code shows the carry date.
 */
package tw.com.quavazo.android.pi.rows;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.payment.BankRowRepository;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "balance_withdraws")
public class BalanceWithdrawRow extends Row {
    /**
     * Status codes are compared as strings because the constructor copies "status" straight from
     * the JSON; an unknown code falls through to the default text in getStatusText.
     */
    public static final String STATUS_CREATED = "1";
    public static final String STATUS_CANCELED = "2";
    public static final String STATUS_ACCEPTED_FAIL = "3";
    public static final String STATUS_ACCEPTED = "4";
    public static final String STATUS_COMPLETED = "5";
    public static final String STATUS_REJECTED = "6";
    @DatabaseField(columnName = "id", id = true, dataType = DataType.STRING)
    public String id;
    @DatabaseField(columnName = "balance_bank_id", dataType = DataType.STRING)
    public String balanceBankId;
    @DatabaseField(columnName = "bank_no_last_4_code", dataType = DataType.STRING)
    public String bankNoLast4Code;
    @DatabaseField(columnName = "money", dataType = DataType.INTEGER)
    public int money;
    @DatabaseField(columnName = "fee", dataType = DataType.INTEGER)
    public int fee;
    @DatabaseField(columnName = "status", dataType = DataType.STRING)
    public String status;

    /**
     * DATE_STRING stores the date as text in this pattern, the same one the JSON constructor
     * parses with. The default is construction time, so a record without "transferred_at" shows
     * that time.
     */
    @DatabaseField(columnName = "estimated_carry_at", dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss")
    Date estimatedCarryAt = new Date();

    @DatabaseField(columnName = "created_at", dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss")
    Date createdAt = new Date();
    @DatabaseField(columnName = "updated_at", dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss")
    Date updatedAt = new Date();

    public BalanceWithdrawRow() {
    }

    public BalanceWithdrawRow(JSONObject jsonObject) throws ParseException, JSONException {
        // The returned instance is not used; the lookup below goes through the static getById.
        BankRowRepository.getInstance();
        // When no bank row is found, or its code is null, bankNoLast4Code is left null rather than
        // failing the constructor.
        BalanceBankRow balanceBankRow = BankRowRepository.getById(jsonObject.getString("balance_bank_id"));
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        this.setId(jsonObject.getString("id"));
        this.setBalanceBankId(jsonObject.getString("balance_bank_id"));
        if (balanceBankRow != null) {
            if (balanceBankRow.getLast4Code() != null) {
                this.setBankNoLast4Code(balanceBankRow.getLast4Code());
            }
        }
        // Amounts arrive as strings, so "1200" gives 1200; a non-numeric value throws
        // NumberFormatException and no row is built.
        this.setMoney(Integer.parseInt(jsonObject.getString("money")));
        this.setFee(Integer.parseInt(jsonObject.getString("fee")));
        this.setStatus(jsonObject.getString("status"));
        // Only this date is optional; created_at and updated_at below must be present and match
        // the pattern, or JSONException or ParseException leaves the constructor.
        if (jsonObject.has("transferred_at")) {
            this.setEstimatedCarryAt(dateFormat.parse((jsonObject.getString("transferred_at"))));
        }
        this.setCreatedAt(dateFormat.parse(jsonObject.getString("created_at")));
        this.setUpdatedAt(dateFormat.parse(jsonObject.getString("updated_at")));
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return null;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBalanceBankId() {
        return balanceBankId;
    }

    public void setBalanceBankId(String balanceBankId) {
        this.balanceBankId = balanceBankId;
    }

    public String getBankNoLast4Code() {
        return bankNoLast4Code;
    }

    public void setBankNoLast4Code(String bankNoLast4Code) {
        this.bankNoLast4Code = bankNoLast4Code;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    /**
     * Groups thousands with the default locale, e.g. 12345 gives "$ 12,345".
     */
    public String getMoneyDollar() {
        return "$ " + String.format("%,d", money);
    }

    public int getFee() {
        return this.fee;
    }

    /**
     * Unlike getMoneyDollar there is no grouping, so 1500 gives "$ 1500".
     */
    public String getFeeDollar() {
        return "$ " + fee;
    }

    public void setFee(int fee) {
        this.fee = fee;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * The default covers a null status and any unrecognised code, so the result is never null.
     * Created and accepted give the same text as the default, completed prefixes the carry date as
     * yyyy/MM/dd, and the other three codes give the failure text.
     */
    public String getStatusText() {
        String statusText = "提領處理中";
        if (status != null) {
            if (STATUS_CREATED.equals(status)) {
                statusText = "提領處理中";
            } else if (STATUS_ACCEPTED.equals(status)) {
                statusText = "提領處理中";
            } else if (STATUS_COMPLETED.equals(status)) {
                statusText = this.getEstimatedCarryAtDateText() + " 已入帳";
            } else if (STATUS_CANCELED.equals(status) || STATUS_ACCEPTED_FAIL.equals(status) || STATUS_REJECTED.equals(status)) {
                statusText = "提領失敗";
            }
        }
        return statusText;
    }

    public Date getEstimatedCarryAt() {
        return estimatedCarryAt;
    }

    public void setEstimatedCarryAt(Date estimatedCarryAt) {
        this.estimatedCarryAt = estimatedCarryAt;
    }

    /**
     * A new SimpleDateFormat is built per call, so calls from several threads share no formatter.
     * Throws if estimatedCarryAt was set to null.
     */
    public String getEstimatedCarryAtDateText() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        return sdf.format(this.estimatedCarryAt);
    }

    /**
     * Formats the same field in the same pattern as getEstimatedCarryAtDateText, so the two always
     * return equal text.
     */
    public String getTransferedAtDateText() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        return sdf.format(this.estimatedCarryAt);
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * Includes the time of day, while getCreatedDateText below keeps only the date.
     */
    public String getCreatedDateTimeText() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        return sdf.format(this.createdAt);
    }

    public String getCreatedDateText() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        return sdf.format(this.createdAt);
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

}
