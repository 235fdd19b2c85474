/*
 * Represents one notification both as an ORMLite row of the notifications table and as a Row for
 * display. It is filled from a server JSON object or loaded by the database. The type and status
 * codes decide, in getTypeImage, which drawable is shown, with unread and read notifications
 * getting different icons. Dates use the yyyy-MM-dd HH:mm:ss pattern both when parsed from JSON
 * and when stored, and two helpers render createdAt as short display text.
 */
package tw.com.quavazo.android.pi.rows;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.quavazo.android.pi.R;

@DatabaseTable(tableName = "notifications")
public class NotificationRow extends Row {
    public final static String TYPE_PROFILE = "1";
    public final static String TYPE_TRANS = "2";
    public final static String TYPE_TRANS_RESULT = "3";
    public final static String TYPE_WALLET = "4";
    /**
     * Shares the value "4" with TYPE_WALLET, so the two codes cannot be told apart, and a "4"
     * notification matches the wallet test first.
     */
    public final static String TYPE_BINDING = "4";
    public final static String TYPE_SETTING = "5";
    public final static String TYPE_MPOS = "8";
    public final static String TYPE_TAIPOWER = "9";    //台電
    public final static String TYPE_TAIWATER = "11";    //未繳費台水
    public final static String TYPE_PARKING_FEE = "6";
    public final static String TYPE_PARKING_FEE_NORMAL = "7";
    public final static String TYPE_TAIWATER_NORMAL = "10";    //繳費台水

    /**
     * Any status other than STATUS_UNREAD, including null, is shown with the read-state icons.
     */
    public final static String STATUS_UNREAD = "1";
    public final static String STATUS_READ = "2";

    @DatabaseField(columnName = "id", id = true, dataType = DataType.STRING)
    public String id;

    @DatabaseField(columnName = "title", dataType = DataType.STRING)
    public String title;

    @DatabaseField(columnName = "content", dataType = DataType.STRING)
    public String content;

    @DatabaseField(columnName = "type", dataType = DataType.STRING)
    public String type;

    @DatabaseField(columnName = "status", dataType = DataType.STRING)
    public String status;

    /**
     * Set only through setReadAt; the JSON constructor leaves it null.
     */
    @DatabaseField(columnName = "read_at", format = "yyyy-MM-dd HH:mm:ss", dataType = DataType.DATE_STRING)
    public Date readAt;

    @DatabaseField(columnName = "created_at", format = "yyyy-MM-dd HH:mm:ss", dataType = DataType.DATE_STRING)
    public Date createdAt;

    @DatabaseField(columnName = "updated_at", format = "yyyy-MM-dd HH:mm:ss", dataType = DataType.DATE_STRING)
    public Date updatedAt;

    public NotificationRow() {

    }

    /**
     * Every key read here is required, so a missing one throws JSONException, and a date not in
     * yyyy-MM-dd HH:mm:ss form throws ParseException. The JSON key view fills content.
     */
    public NotificationRow(JSONObject notiJsonObj) throws ParseException, JSONException {
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        setId(notiJsonObj.getString("id"));
        setType(notiJsonObj.getString("type"));
        setTitle(notiJsonObj.getString("title"));
        setContent(notiJsonObj.getString("view"));
        setStatus(notiJsonObj.getString("status"));
        setCreatedAt(sdf.parse(notiJsonObj.getString("created_at")));
        setUpdatedAt(sdf.parse(notiJsonObj.getString("updated_at")));
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Picks an icon by status first and type second. Status "1" with type "9" gives
     * ic_not_tpc_after, while any other status with type "9" gives ic_not_tpc. A type not listed
     * returns 0, a value Android never assigns as a resource id.
     */
    public int getTypeImage() {
        int ret = 0;
        if (STATUS_UNREAD.equals(getStatus())) {
            if (TYPE_WALLET.equals(type)) {
                ret = R.drawable.ic_not_wallet_after;
            } else if (TYPE_TRANS.equals(type)) {
                ret = R.drawable.ic_not_trade_after;
            } else if (TYPE_PROFILE.equals(type)) {
                ret = R.drawable.ic_not_account_after;
            } else if (TYPE_TRANS_RESULT.equals(type)) {
                ret = R.drawable.ic_not_trade_after;
            } else if (TYPE_SETTING.equals(type)) {
                ret = R.drawable.ic_not_setting_after;
            } else if (TYPE_PARKING_FEE.equals(type)) {
                ret = R.drawable.ic_not_carbill_after;
            } else if (TYPE_PARKING_FEE_NORMAL.equals(type)) {
                ret = R.drawable.ic_not_carbill_after;
            } else if (TYPE_MPOS.equals(type)) {
                ret = R.drawable.ic_not_order_after;
            } else if (TYPE_TAIPOWER.equals(type)) {
                ret = R.drawable.ic_not_tpc_after;
            } else if (TYPE_TAIWATER_NORMAL.equals(type) || TYPE_TAIWATER.equals(type)) {
                ret = R.drawable.ic_not_tpwater_after;
            }
        } else {
            if (TYPE_WALLET.equals(type)) {
                ret = R.drawable.ic_not_wallet_before;
            } else if (TYPE_TRANS.equals(type)) {
                ret = R.drawable.ic_not_trade_before;
            } else if (TYPE_PROFILE.equals(type)) {
                ret = R.drawable.ic_not_account_before;
            } else if (TYPE_TRANS_RESULT.equals(type)) {
                ret = R.drawable.ic_not_trade_before;
            } else if (TYPE_SETTING.equals(type)) {
                ret = R.drawable.ic_not_setting_before;
            } else if (TYPE_PARKING_FEE.equals(type)) {
                ret = R.drawable.ic_not_carbill_before;
            } else if (TYPE_PARKING_FEE_NORMAL.equals(type)) {
                ret = R.drawable.ic_not_carbill_before;
            } else if (TYPE_MPOS.equals(type)) {
                ret = R.drawable.ic_not_order_before;
            } else if (TYPE_TAIPOWER.equals(type)) {
                ret = R.drawable.ic_not_tpc;
            } else if (TYPE_BINDING.equals(type)) {
                ret = R.drawable.ic_not_wallet_before;
            } else if (TYPE_TAIWATER_NORMAL.equals(type) || TYPE_TAIWATER.equals(type)) {
                ret = R.drawable.ic_not_tpwater;
            }
        }
        return ret;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Date getReadAt() {
        return readAt;
    }

    public void setReadAt(Date readAt) {
        this.readAt = readAt;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getCreatedAtDateText() {
        // Month 3, day 5 renders as 03/05; a null createdAt throws NullPointerException.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
        return sdf.format(createdAt);
    }

    public String getCreatedAtDateTimeText() {
        // Renders a 12-hour clock with an AM/PM marker, then swaps AM and PM for 上午 and 下午, so
        // 14:30 appears as 下午 02:30 after the date. The swap takes effect only when the default
        // locale prints the marker as AM or PM.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd aa hh:mm");
        String strTimeTW = sdf.format(createdAt).replace("AM", "上午").replace("PM", "下午");
        return strTimeTW;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }
}
