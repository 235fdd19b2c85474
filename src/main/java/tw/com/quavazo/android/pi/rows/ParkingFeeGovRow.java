/*
 * Holds one parking-fee source as mapped by OrmLite to the sources table: its source code, type,
 * Chinese display name, bill name, user id and a vehicle-lookup flag. The source value doubles as
 * the primary key, because setting it also sets id.
 */
package tw.com.quavazo.android.pi.rows;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "sources")
public class ParkingFeeGovRow extends Row {
    /**
     * Primary key, filled by setSource, so two rows with the same source map to one record.
     */
    @DatabaseField(columnName = "id", dataType = DataType.STRING, id = true)
    public String id;
    @DatabaseField(columnName = "source", dataType = DataType.STRING)
    public String source;
    @DatabaseField(columnName = "type", dataType = DataType.STRING)
    public String type;
    @DatabaseField(columnName = "chinese_name", dataType = DataType.STRING)
    public String chineseName;
    @DatabaseField(columnName = "user_id", dataType = DataType.STRING)
    public String userId;
    @DatabaseField(columnName = "bill_name", dataType = DataType.STRING)
    public String billName;
    /**
     * Stored as a text flag and read only through hasVehicleQueryFunction.
     */
    @DatabaseField(columnName = "vehicle_query_function", dataType = DataType.STRING)
    public String vehicleQueryFunction;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getBillName() {
        return billName;
    }

    public void setBillName(String billName) {
        this.billName = billName;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
        // Keeps the key in step with source; assigning id directly afterwards would break that
        // link.
        this.id = source;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getChineseName() {
        return chineseName;
    }

    public void setChineseName(String chineseName) {
        this.chineseName = chineseName;
    }

    /**
     * Returns null rather than the id field, so Row.isDbRow reports false for these rows.
     */
    @Override
    public String getId() {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    public void setVehicleQueryFunction(String vehicleQueryFunction) {
        this.vehicleQueryFunction = vehicleQueryFunction;
    }

    public boolean hasVehicleQueryFunction() {
        // True only for the exact, case-sensitive value "Y"; "y" or "N" give false.
        return vehicleQueryFunction.equals("Y");
    }
}
