/*
 * ORMLite row for the taipower table, keyed by the electric number: setElectric_no copies its
 * value into the primary key id. The created and updated times are stored as indexed text in
 * yyyy-MM-dd HH:mm:ss form and default to when the object is built.
 */
package tw.com.quavazo.android.pi.rows;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "taipower")
public class TaiPowerRow {
    /**
     * Public, so assigning it directly breaks its match with electric_no, which only
     * setElectric_no keeps.
     */
    @DatabaseField(columnName = "id", dataType = DataType.STRING, id = true)
    public String id;

    @DatabaseField(columnName = "electric_no", dataType = DataType.STRING)
    public String electric_no;

    @DatabaseField(columnName = "electric_name", dataType = DataType.STRING)
    public String electric_name;

    /**
     * Stored as text to whole seconds, so milliseconds are lost when a row is saved and read back.
     */
    @DatabaseField(columnName = "created_at", dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss", index = true)
    Date createdAt = new Date();

    @DatabaseField(columnName = "updated_at", dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss", index = true)
    Date updatedAt = new Date();


    public String getElectric_no() {
        return electric_no;
    }

    /**
     * Two rows with the same electric number get the same primary key.
     */
    public void setElectric_no(String electric_no) {
        this.electric_no = electric_no;
        this.id = electric_no;
    }

    public String getElectric_name() {
        return electric_name;
    }

    public void setElectric_name(String electric_name) {
        this.electric_name = electric_name;
    }

    /**
     * ORMLite builds rows read from the table through this no-argument constructor.
     */
    public TaiPowerRow() {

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
