/*
 * Stores one pay-barcode one-time password in the paybarcode_otps table through OrmLite, keyed by
 * the OTP string. The JSON constructor takes the otp as id, an optional non-null token, and
 * expired_at parsed in GMT+8. Status keeps its empty default, and the created and updated times
 * keep the moment the object was built. getKey returns the token when one is set and falls back to
 * the OTP id.
 */
package tw.com.quavazo.android.pi.rows;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "paybarcode_otps")
public class PaybarcodeOtpRow {
    /** 主鍵 ID */
    @DatabaseField(columnName = "id", dataType = DataType.STRING, id = true)
    public String id;

    @DatabaseField(columnName = "token", dataType = DataType.STRING)
    public String token;
    /** 狀態 */
    @DatabaseField(columnName = "status", dataType = DataType.STRING)
    public String status = "";
    /** 效期 */
    @DatabaseField(columnName = "expired_at", dataType = DataType.DATE_LONG, index = true)
    Date expiredAt = new Date();
    /** 建立時間 */
    @DatabaseField(columnName = "created_at", dataType = DataType.DATE_STRING,
            format = "yyyy-MM-dd HH:mm:ss", index = true)
    Date createdAt = new Date();
    /** 更新時間 */
    @DatabaseField(columnName = "updated_at", dataType = DataType.DATE_STRING,
            format = "yyyy-MM-dd HH:mm:ss", index = true)
    Date updatedAt = new Date();

    /**
     * OrmLite needs a no-argument constructor to build instances when reading rows.
     */
    public PaybarcodeOtpRow(){
    }

    public PaybarcodeOtpRow(JSONObject jsonObject) throws ParseException, JSONException {
        // The zone is pinned to GMT+8 so the same text gives the same instant on any device; a
        // time of 12:00:00 there is 04:00:00 UTC.
        DateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.TAIWAN);
        serverDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));

        // otp is required: a missing key throws JSONException before any other field is set.
        this.setId(jsonObject.getString("otp"));
        // The token is skipped when absent or JSON null, since getString on a null value yields
        // the text "null".
        if(jsonObject.has("token")&&!jsonObject.isNull("token")){
            this.setToken(jsonObject.getString("token"));
        }
        // Malformed text throws ParseException, so no object is built.
        this.setExpiredAt(serverDateFormat.parse(jsonObject.getString("expired_at")));
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getToken() {
        // Null and empty both come back as "", so this never returns null.
        if(token == null||token.isEmpty()){
            return "";
        }
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getKey(){
        String token = getToken();
        // getToken never returns null, so in practice an empty token is what selects the id.
        if(token == null || token.isEmpty()){
            return getId();
        }
        return token;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Persisted as epoch milliseconds (DATE_LONG), unlike the created and updated times, which are
     * stored as yyyy-MM-dd HH:mm:ss text.
     */
    public Date getExpiredAt() {
        return expiredAt;
    }

    public void setExpiredAt(Date expiredAt) {
        this.expiredAt = expiredAt;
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
