/*
 * Records vehicle numbers in an ORMLite table. setVehicleNo also copies the number into the
 * primary key id, so each vehicle number always maps to the same row key. createdAt starts at the
 * time the object is built and can be replaced with setCreatedAt.
 */
package tw.com.quavazo.android.pi.rows;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "vehiclequeryhistory")
public class VehicleQueryHistoryRow {


    @DatabaseField(columnName = "id", dataType = DataType.STRING, id = true)
    public String id;

    @DatabaseField(columnName = "vehicle_no", dataType = DataType.STRING)
    public String vehicleNo;

    @DatabaseField(columnName = "created_at", dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss", index = true)
    Date createdAt = new Date();


    public String getVehicleNo() {
        return vehicleNo;
    }

    public void setVehicleNo(String vehicleNo) {
        this.vehicleNo = vehicleNo;
        // The id must follow vehicleNo; saving a row with the same number again targets the same
        // primary key instead of adding a second row.
        this.id = this.vehicleNo;

    }


    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

}
