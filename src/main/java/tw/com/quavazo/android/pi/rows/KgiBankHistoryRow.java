/*
 * Maps one remembered bank code to a row of the kgi_bank_history table through ORMLite
 * annotations. The code itself serves as the primary key, and the creation time is stored as text.
 */
package tw.com.quavazo.android.pi.rows;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * 類別功能說明：使用者記錄歷史銀行
 */
@DatabaseTable(tableName = "kgi_bank_history")
public class KgiBankHistoryRow {

    @DatabaseField(columnName = "id", id = true, dataType = DataType.STRING)
    public String id;

    @DatabaseField(columnName = "bank_code", dataType = DataType.STRING)
    public String bank_code;

    /**
     * Stored as a yyyy-MM-dd HH:mm:ss string and indexed; it defaults to the construction time.
     */
    @DatabaseField(columnName = "created_at", format = "yyyy-MM-dd HH:mm:ss", dataType = DataType.DATE_STRING, index = true)
    Date createdAt = new Date();

    public KgiBankHistoryRow() {
    }

    public String getBankCode() {
        return bank_code;
    }

    /**
     * Use this setter rather than assigning bank_code directly, since only it keeps id in step;
     * saving the same code again yields the same primary key.
     */
    public void setBankCode(String bankCode) {
        this.bank_code = bankCode;
        // the bank code doubles as the row id
        this.id = bank_code;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

}
