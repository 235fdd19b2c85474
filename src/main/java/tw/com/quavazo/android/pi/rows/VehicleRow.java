/*
 * Maps a vehicle's type and number between the server's JSON and an ORMLite table. The primary key
 * is the composite "type_number", which is recomputed whenever either part changes. New rows start
 * as bound with creation-time timestamps, and the type code turns into a Chinese display name.
 */
package tw.com.quavazo.android.pi.rows;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "vehicles")
public class VehicleRow {
    /**
     * These are type codes; getVehicleTypeText checks only for "C", so any code other than "C"
     * shows as the motorcycle label.
     */
    public static final String TYPE_MOTO = "M";
    public static final String TYPE_CAR = "C";
    public static final String STATUS_BINDED = "1";
    @DatabaseField(columnName = "id", dataType = DataType.STRING, id = true)
    public String id;
    @DatabaseField(columnName = "vehicle_no", dataType = DataType.STRING)
    public String vehicleNo;
    @DatabaseField(columnName = "vehicle_type", dataType = DataType.STRING)
    public String vehicleType;
    /**
     * New rows start as bound, and the JSON constructor does not change this.
     */
    @DatabaseField(columnName = "status", dataType = DataType.STRING, index = true)
    public String status = STATUS_BINDED;

    @DatabaseField(columnName = "created_at", dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss", index = true)
    Date createdAt = new Date();
    @DatabaseField(columnName = "updated_at", dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss", index = true)
    Date updatedAt = new Date();

    public VehicleRow() {

    }

    /**
     * Only vehicle_no and vehicle_type are read; status and both timestamps keep their defaults.
     */
    public VehicleRow(JSONObject object) throws JSONException {
        // After this first call the id reads "null_1234" because vehicleType is still null; the
        // next call recomputes it, for example to "C_1234".
        setVehicleNo(object.getString("vehicle_no"));
        setVehicleType(object.getString("vehicle_type"));

    }

    public String getVehicleNo() {
        return vehicleNo;
    }

    public void setVehicleNo(String vehicleNo) {
        this.vehicleNo = vehicleNo;
        // Each setter rebuilds id from both fields, so the key is correct once both are set, in
        // either order.
        this.id = this.vehicleType + "_" + this.vehicleNo;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
        this.id = this.vehicleType + "_" + this.vehicleNo;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }


    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getVehicleTypeText() {
        // Only exactly "C" gives the car label; a null vehicleType throws NullPointerException.
        if (vehicleType.equals("C"))
            return "汽車";
        else
            return "機車";
    }

}
