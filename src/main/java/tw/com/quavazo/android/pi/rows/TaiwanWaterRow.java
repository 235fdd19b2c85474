/*
 * ORMLite row for the taiwanwater table, keyed by the utility number: setUtility_no copies its
 * value into the primary key id. The created and updated times are stored as indexed text in
 * yyyy-MM-dd HH:mm:ss form and default to when the object is built.
 */
package tw.com.quavazo.android.pi.rows;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "taiwanwater")
public class TaiwanWaterRow {
    /**
     * Public, so assigning it directly breaks its match with utility_no, which only setUtility_no
     * keeps.
     */
    @DatabaseField(columnName = "id", dataType = DataType.STRING, id = true)
    public String id;

    @DatabaseField(columnName = "utility_no", dataType = DataType.STRING)
    public String utility_no;

    @DatabaseField(columnName = "utility_name", dataType = DataType.STRING)
    public String utility_name;

    /**
     * Stored as text to whole seconds, so milliseconds are lost when a row is saved and read back.
     */
    @DatabaseField(columnName = "created_at", dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss", index = true)
    Date createdAt = new Date();

    @DatabaseField(columnName = "updated_at", dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss", index = true)
    Date updatedAt = new Date();

    public String getUtility_no() {
        return utility_no;
    }

    /**
     * Two rows with the same utility number get the same primary key.
     */
    public void setUtility_no(String utility_no) {
        this.utility_no = utility_no;
        this.id = utility_no;
    }

    public String getUtility_name() {
        return utility_name;
    }

    public void setUtility_name(String utility_name) {
        this.utility_name = utility_name;
    }

    /**
     * ORMLite builds rows read from the table through this no-argument constructor.
     */
    public TaiwanWaterRow() {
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
}
