/*
 * Maps one delivery address between the server's JSON and an ORMLite table, with every column
 * stored as text, coordinates included. The JSON constructor fills all fields in one pass, and the
 * getters read them back.
 */
package tw.com.quavazo.android.pi.rows;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The delivery address the server keeps for shop orders, stored under the server's id.
 */
@DatabaseTable(tableName = "delivery_addresses")
public class DeliveryAddressRow {

    /**
     * With id = true this column is the table key, so a row's identity in the table is the
     * server's id.
     */
    @DatabaseField(columnName = "id", id = true, dataType = DataType.STRING)
    public String id;

    @DatabaseField(columnName = "zip_code", dataType = DataType.STRING)
    public String zipCode;

    @DatabaseField(columnName = "city", dataType = DataType.STRING)
    public String city;

    @DatabaseField(columnName = "area", dataType = DataType.STRING)
    public String area;

    @DatabaseField(columnName = "address", dataType = DataType.STRING)
    public String address;

    @DatabaseField(columnName = "latitude", dataType = DataType.STRING)
    public String latitude;

    @DatabaseField(columnName = "longitude", dataType = DataType.STRING)
    public String longitude;

    @DatabaseField(columnName = "memo", dataType = DataType.STRING)
    public String memo;

    /**
     * ORMLite builds rows read from the table through this no-argument constructor and then sets
     * the fields.
     */
    public DeliveryAddressRow() {
    }

    /**
     * Reads one address of the "data" the server returns; memo and the coordinates may be absent.
     */
    public DeliveryAddressRow(JSONObject json) throws JSONException {
        // getString throws JSONException when any of these five keys is missing, so the
        // constructor fails rather than returning a partly filled row.
        id = json.getString("id");
        zipCode = json.getString("zip_code");
        city = json.getString("city");
        area = json.getString("area");
        address = json.getString("address");
        // optString with no fallback gives an empty string, not null, for an absent key. Code
        // reading the coordinates or memo should check for empty rather than null.
        latitude = json.optString("latitude");
        longitude = json.optString("longitude");
        memo = json.optString("memo");
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getCity() {
        return city;
    }

    public String getArea() {
        return area;
    }

    public String getAddress() {
        return address;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getMemo() {
        return memo;
    }
}
