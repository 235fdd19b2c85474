/*
 * Holds, as an ORMLite row, a bill number the user has paid, with the bank's name and code and a
 * creation time. The id is never derived here: a caller must set it through setId before saving.
 */
package tw.com.quavazo.android.pi.rows;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * 類別功能說明：使用者繳過的帳單號碼. The id joins bank code and bill id, so paying the same bill at the
 * same bank again updates one row.
 */
@DatabaseTable(tableName = "kgi_billid_history")
public class KgiBillIdHistoryRow {

    @DatabaseField(columnName = "id", id = true, dataType = DataType.STRING)
    public String id;

    /**
     * The Java field is bill_ID, but the column is bill_id.
     */
    @DatabaseField(columnName = "bill_id", dataType = DataType.STRING)
    public String bill_ID;

    @DatabaseField(columnName = "bank_name", dataType = DataType.STRING)
    public String bank_name;

    @DatabaseField(columnName = "bank_code", dataType = DataType.STRING)
    public String bank_code;

    /**
     * The time is stored as text in this pattern, which sorts in time order as plain text. The
     * index supports ordering by it.
     */
    @DatabaseField(columnName = "created_at", format = "yyyy-MM-dd HH:mm:ss", dataType = DataType.DATE_STRING, index = true)
    Date createdAt = new Date();

    /**
     * createdAt is filled even here, so a row loaded from the table gets the stored value in place
     * of the current time.
     */
    public KgiBillIdHistoryRow() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBill_ID() {
        return bill_ID;
    }

    public void setBill_ID(String bill_ID) {
        this.bill_ID = bill_ID;
    }

    public String getBank_name() {
        return bank_name;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public String getBank_code() {
        return bank_code;
    }

    public void setBank_code(String bank_code) {
        this.bank_code = bank_code;
    }

    /**
     * Replaces the time taken when the object was built.
     */
    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }
}
