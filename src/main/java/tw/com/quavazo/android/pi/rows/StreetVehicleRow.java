package tw.com.quavazo.android.pi.rows;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * A vehicle bound for street parking fees. Like VehicleRow it is keyed by type and number
 * together ("C_ABC-1234"), so saving the same vehicle again replaces its row.
 */
@DatabaseTable(tableName = "street_vehicles")
public class StreetVehicleRow {

    @DatabaseField(columnName = "id", dataType = DataType.STRING, id = true)
    public String id;

    @DatabaseField(columnName = "car_no", dataType = DataType.STRING)
    public String carNo;

    @DatabaseField(columnName = "car_type", dataType = DataType.STRING)
    public String carType;

    @DatabaseField(columnName = "type_name", dataType = DataType.STRING)
    public String type_name;

    @DatabaseField(columnName = "status", dataType = DataType.STRING)
    public String status;

    @DatabaseField(columnName = "created_at", dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss", index = true)
    Date createdAt = new Date();

    public StreetVehicleRow() {
    }

    public String getCarNo() {
        return carNo;
    }

    /**
     * Both setters rebuild the id, so it is complete once both fields are set, in either order.
     */
    public void setCarNo(String carNo) {
        this.carNo = carNo;
        this.id = carType + "_" + carNo;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
        this.id = carType + "_" + carNo;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
