/*
 * Maps a vehicle's binding status record from the server's JSON into an ORMLite table and works
 * out a Chinese status label at construction. The JSON constructor needs every key to be present.
 * The four date fields keep their construction-time default when the server sends an empty string.
 * After parsing, the gov_source value chooses the label table: "taichung" gets the payment-notice
 * wording, and every other source gets the agreement wording. The chosen text is stored in the
 * status_message column and read back through getStatusText. needUpdate sorts the same status
 * codes into two groups, and compareTo orders rows by the gov_order column.
 */
package tw.com.quavazo.android.pi.rows;

import android.content.Context;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "vehicleStatuses")
public class VehicleBindingStatusRow extends Row implements Serializable,Comparable<VehicleBindingStatusRow> {
    @DatabaseField(columnName = "id", dataType = DataType.STRING, id = true)
    public String id;
    @DatabaseField(columnName = "parent_id", dataType = DataType.STRING)
    public String parentId;
    @DatabaseField(columnName = "user_id", dataType = DataType.STRING)
    public String userId;
    @DatabaseField(columnName = "vehicle_no", dataType = DataType.STRING)
    public String vehicleNo;
    @DatabaseField(columnName = "vehicle_type", dataType = DataType.STRING)
    public String vehicleType;
    @DatabaseField(columnName = "status", dataType = DataType.STRING, index = true)
    public String status;
    @DatabaseField(columnName = "message", dataType = DataType.STRING)
    public String message;
    /**
     * An empty server value leaves this default in place, so the field holds the time the object
     * was built rather than null.
     */
    @DatabaseField(columnName = "linked_at", dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss", index = true)
    Date linkedAt = new Date();
    @DatabaseField(columnName = "unlinked_at", dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss", index = true)
    Date unlinkedAt = new Date();
    @DatabaseField(columnName = "apply_linked_at", dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss", index = true)
    Date applyLinkedAt = new Date();
    @DatabaseField(columnName = "apply_unlinked_at", dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss", index = true)
    Date applyUnlinkedAt = new Date();
    @DatabaseField(columnName = "gov_source", dataType = DataType.STRING)
    public String govSource;
    /**
     * The label is persisted, so a loaded row keeps the text worked out when it was built. It
     * stays "" if status matched none of the known codes.
     */
    @DatabaseField(columnName = "status_message", dataType = DataType.STRING)
    private String statusMessage = "";
    /**
     * The JSON constructor never sets this; it stays 0 until setOrder is called or ORMLite loads
     * the column.
     */
    @DatabaseField(columnName = "gov_order", dataType = DataType.INTEGER)
    private int order;
    @DatabaseField(columnName = "chinese_name", dataType = DataType.STRING)
    private String govSourceChineseName;

    /**
     * Filled from the server key "gov_exchange_way", not from a key named "type".
     */
    @DatabaseField(columnName = "type", dataType = DataType.STRING)
    private String type = "";

    /**
     * This field is transient and has no DatabaseField annotation, so it is neither serialized nor
     * stored. Only the JSON constructor sets it, so it is null on rows built by the no-arg
     * constructor.
     */
    private transient Context context;

    /**
     * ORMLite creates rows through this constructor and then fills the annotated fields from the
     * columns.
     */
    public VehicleBindingStatusRow() {

    }

    /**
     * Every key is read with getString, so a missing key throws JSONException, including any of
     * the four date keys.
     */
    public VehicleBindingStatusRow(Context context, JSONObject object) throws ParseException, JSONException {
        this.context = context;
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        setId(object.getString("id"));
        setParentId(object.getString("parent_id"));
        setUserId(object.getString("user_id"));
        setVehicleNo(object.getString("vehicle_no"));
        setVehicleType(object.getString("vehicle_type"));
        setStatus(object.getString("status"));
        setMessage(object.getString("message"));
        // A date is parsed only when its text is non-empty; "" keeps the default from
        // construction, and malformed non-empty text throws ParseException.
        if(!"".equals(object.getString("apply_linked_at"))) {
            setApplyLinkedAt(dateFormat.parse(object.getString("apply_linked_at")));
        }
        if(!"".equals(object.getString("apply_unlinked_at"))) {
            setApplyUnlinkedAt(dateFormat.parse(object.getString("apply_unlinked_at")));
        }
        if(!"".equals(object.getString("linked_at"))) {
            setLinkedAt(dateFormat.parse(object.getString("linked_at")));
        }
        if(!"".equals(object.getString("unlinked_at"))) {
            setUnlinkedAt(dateFormat.parse(object.getString("unlinked_at")));
        }

        setGovSource(object.getString("gov_source"));
        setType(object.getString("gov_exchange_way"));
        setSourceChineseName(object.getString("chinese_name"));

        // This must come after setStatus, since both label methods switch on status. The match on
        // "taichung" is exact and case-sensitive, so any other spelling gets the agreement
        // wording.
        if(!object.getString("gov_source").equals("taichung")) {
            this.setStatusText();
        }else{
            this.setStatusTextForTaichung();
        }

    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getVehicleNo() {
        return vehicleNo;
    }

    public void setVehicleNo(String vehicleNo) {
        this.vehicleNo = vehicleNo;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public String getVehicleTypeName() {
        // Only exactly "C" gives the car label; "M", a lowercase "c" or any other value gives the
        // motorcycle label, and a null vehicleType throws NullPointerException.
        if (this.vehicleType.equals("C"))
            return "汽車";
        else
            return "機車";
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Date getApplyLinkedAt() {
        return applyLinkedAt;
    }

    public void setApplyLinkedAt(Date applyLinkedAt) {
        this.applyLinkedAt = applyLinkedAt;
    }

    public Date getUnlinkedAt() {
        return unlinkedAt;
    }

    public void setUnlinkedAt(Date unlinkedAt) {
        this.unlinkedAt = unlinkedAt;
    }

    public Date getLinkedAt() {
        return linkedAt;
    }

    public void setLinkedAt(Date linkedAt) {
        this.linkedAt = linkedAt;
    }

    public Date getApplyUnlinkedAt() {
        return applyUnlinkedAt;
    }

    public void setApplyUnlinkedAt(Date applyUnlinkedAt) {
        this.applyUnlinkedAt = applyUnlinkedAt;
    }

    public String getGovSource() {
        return govSource;
    }

    public void setGovSource(String govSource) {
        this.govSource = govSource;
    }

    /**
     * Agreement wording: NA, LF and US map to "not yet agreed", AL maps to "agreement in
     * progress", LS and UF map to "agreement done", and AU maps to "cancellation in progress". An
     * unknown code leaves the previous statusMessage unchanged and returns it. A switch on a null
     * status throws NullPointerException.
     */
    public String setStatusText() {
        switch (status) {
            case "NA":
                this.statusMessage = "尚未約定";
                break;
            case "AL":
                this.statusMessage = "約定處理中";
                break;
            case "LS":
                this.statusMessage = "約定完成";
                break;
            case "LF":
                this.statusMessage = "尚未約定";
                break;
            case "AU":
                this.statusMessage = "解約處理中";
                break;
            case "US":
                this.statusMessage = "尚未約定";
                break;
            case "UF":
                this.statusMessage = "約定完成";
                break;
        }
        return statusMessage;
    }

    /**
     * Payment-notice wording for the same codes: NA, LF and US mean closed, AL means opening, LS
     * and UF mean open, and AU means closing. Unknown codes keep the previous text.
     */
    public String setStatusTextForTaichung() {
        switch (status) {
            case "NA":
                this.statusMessage = "繳費通知已關閉";
                break;
            case "AL":
                this.statusMessage = "繳費通知正在開啟";
                break;
            case "LS":
                this.statusMessage = "繳費通知已開啟";
                break;
            case "LF":
                this.statusMessage = "繳費通知已關閉";
                break;
            case "AU":
                this.statusMessage = "繳費通知正在關閉";
                break;
            case "US":
                this.statusMessage = "繳費通知已關閉";
                break;
            case "UF":
                this.statusMessage = "繳費通知已開啟";
                break;
        }
        return statusMessage;
    }

    /**
     * This version switches on the status argument, not the field, and leaves the status field
     * unchanged, so afterwards statusMessage can describe a different code than status holds.
     */
    public String setStatusText(Context context, String status) {
        switch (status) {
            case "NA":
                this.statusMessage = "尚未約定";
                break;
            case "AL":
                this.statusMessage = "約定處理中";
                break;
            case "LS":
                this.statusMessage = "約定完成";
                break;
            case "LF":
                this.statusMessage = "尚未約定";
                break;
            case "AU":
                this.statusMessage = "解約處理中";
                break;
            case "US":
                this.statusMessage = "尚未約定";
                break;
            case "UF":
                this.statusMessage = "約定完成";
                break;
        }
        return statusMessage;
    }

    /**
     * As with the overload above, this switches on the argument and updates only statusMessage,
     * never the status field.
     */
    public String setStatusTextForTaichung(Context context, String status) {
        switch (status) {
            case "NA":
                this.statusMessage = "繳費通知已關閉";
                break;
            case "AL":
                this.statusMessage = "繳費通知正在開啟";
                break;
            case "LS":
                this.statusMessage = "繳費通知已開啟";
                break;
            case "LF":
                this.statusMessage = "繳費通知已關閉";
                break;
            case "AU":
                this.statusMessage = "繳費通知正在關閉";
                break;
            case "US":
                this.statusMessage = "繳費通知已關閉";
                break;
            case "UF":
                this.statusMessage = "繳費通知已開啟";
                break;
        }
        return statusMessage;
    }

    /**
     * This returns the cached label; it is not recomputed when setStatus later changes the code.
     */
    public String getStatusText() {
        return statusMessage;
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

        return "";
    }

    public void setSourceChineseName(String chinese_name)
    {
        this.govSourceChineseName = chinese_name;
    }

    public String getGovSourceChineseName()
    {
        return govSourceChineseName;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * Returns true only for NA, LF and US, the codes that both label tables show as not agreed or
     * closed. Every other code, including unknown ones, gives false. A null status throws
     * NullPointerException.
     */
    public boolean needUpdate() {
        boolean isTopGov = false;
        switch (status) {
            case "NA":
                isTopGov = true;
                break;
            case "AL":
                isTopGov = false;
                break;
            case "LS":
                isTopGov = false;
                break;
            case "LF":
                isTopGov = true;
                break;
            case "AU":
                isTopGov = false;
                break;
            case "US":
                isTopGov = true;
                break;
            case "UF":
                isTopGov = false;
                break;
            default:
                break;
        }
        return isTopGov;
    }

    @Override
    public int compareTo(VehicleBindingStatusRow another) {
        return this.getOrder() -  another.getOrder();
    }
}
