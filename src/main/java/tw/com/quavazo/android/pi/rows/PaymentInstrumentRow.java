/*
 * An ORMLite-mapped row of payment_instruments. It is built either empty or from one JSON entry of
 * the sync, where id, provider and status are required and the rest is optional. status holds
 * BINDED or UNBIND as strings. used lives only in memory.
 */
package tw.com.quavazo.android.pi.rows;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A payment instrument other than a card or the balance, such as telecom billing (provider
 * "FET"). used marks the one picked on a payment screen and is not stored.
 */
@DatabaseTable(tableName = "payment_instruments")
public class PaymentInstrumentRow {

    /**
     * The two status values, stored as the strings "1" and "0". A new row starts as UNBIND.
     */
    public static final String BINDED = "1";
    public static final String UNBIND = "0";

    @DatabaseField(columnName = "id", id = true, dataType = DataType.STRING)
    public String id;

    @DatabaseField(columnName = "provider", dataType = DataType.STRING)
    public String provider;

    @DatabaseField(columnName = "provider_name", dataType = DataType.STRING)
    public String providerName;

    @DatabaseField(columnName = "phone", dataType = DataType.STRING)
    public String phone;

    @DatabaseField(columnName = "status", dataType = DataType.STRING)
    public String status = UNBIND;

    @DatabaseField(columnName = "created_at", dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss", index = true)
    Date createdAt = new Date();

    private boolean used = false;

    public PaymentInstrumentRow() {
    }

    /**
     * Reads one entry of "payment_instruments" from the card sync.
     */
    public PaymentInstrumentRow(JSONObject json) throws JSONException, ParseException {
        // getString throws JSONException when the key is missing, so an entry without id, provider
        // or status yields no row at all.
        id = json.getString("id");
        provider = json.getString("provider");
        // optString gives an empty string for a missing key, so providerName and phone are never
        // null after this constructor.
        providerName = json.optString("provider_name");
        phone = json.optString("phone");
        // The status is taken as sent and is not checked against BINDED or UNBIND.
        status = json.getString("status");
        // Without created_at the row keeps the time at which it was built.
        if (json.has("created_at")) {
            // A value that does not match the pattern throws ParseException out of the
            // constructor. The text is read in the default time zone.
            createdAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(json.getString("created_at"));
        }
    }

    public String getId() {
        return id;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getProviderName() {
        return providerName;
    }

    public String getPhone() {
        return phone;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }
}
