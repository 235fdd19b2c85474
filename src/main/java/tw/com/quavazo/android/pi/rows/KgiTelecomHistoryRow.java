/*
 * An ORMLite-mapped row of kgi_telecom_history that records a telecom bill lookup. The phone
 * column is the primary key, and the other columns hold the carrier name, the operator, the user
 * id and a creation time.
 */
package tw.com.quavazo.android.pi.rows;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * 類別功能說明：使用者查詢過的電信帳單門號. The phone number is the key, so querying the same number
 * again updates its row.
 */
@DatabaseTable(tableName = "kgi_telecom_history")
public class KgiTelecomHistoryRow {

    /**
     * id = true makes phone the table's primary key, so ORMLite finds, updates and deletes a row
     * by this value alone.
     */
    @DatabaseField(columnName = "phone", id = true, dataType = DataType.STRING)
    public String phone;

    @DatabaseField(columnName = "telecom_name", dataType = DataType.STRING)
    public String telecom_name;

    @DatabaseField(columnName = "operator", dataType = DataType.STRING)
    public String operator;

    @DatabaseField(columnName = "userid", dataType = DataType.STRING)
    public String userid;

    /**
     * Stored as text in the given pattern. It is set when the object is built, and ORMLite
     * replaces it with the stored value when a row is read back. The index speeds up queries on
     * this column.
     */
    @DatabaseField(columnName = "created_at", format = "yyyy-MM-dd HH:mm:ss", dataType = DataType.DATE_STRING, index = true)
    Date createdAt = new Date();

    /**
     * ORMLite needs a no-argument constructor to create the rows it reads.
     */
    public KgiTelecomHistoryRow() {
    }

    public String getTelecom_name() {
        return telecom_name;
    }

    public void setTelecom_name(String telecom_name) {
        this.telecom_name = telecom_name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }
}
