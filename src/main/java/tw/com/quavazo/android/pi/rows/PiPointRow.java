/*
 * An ORMLite-mapped row of pi_points, one points record with its amounts, totals and dates. kind
 * is indexed for lookups by kind. compareTo sorts a list newest first by the server's sequence.
 * The *_text getters show the stored dates as day-only text.
 */
package tw.com.quavazo.android.pi.rows;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One points record, received ("points_received") or spent ("points_spent") as kind says. Rows
 * sort newest first, by the server's sequence.
 */
@DatabaseTable(tableName = "pi_points")
public class PiPointRow implements Comparable<PiPointRow> {

    @DatabaseField(columnName = "id", id = true, dataType = DataType.STRING)
    public String id;

    /**
     * The server-assigned order that compareTo uses. Higher means newer.
     */
    @DatabaseField(columnName = "sequence", dataType = DataType.INTEGER)
    public int sequence;

    @DatabaseField(columnName = "title", dataType = DataType.STRING)
    public String title;

    /**
     * money is kept as the text received, and no arithmetic is done on it here.
     */
    @DatabaseField(columnName = "money", dataType = DataType.STRING)
    public String money;

    /**
     * All three dates are stored as text in this pattern. Unlike the other rows' created_at, they
     * have no default and stay null until set.
     */
    @DatabaseField(columnName = "paid_at", dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss")
    Date paid_at;

    @DatabaseField(columnName = "expired_at", dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss")
    Date expired_at;

    @DatabaseField(columnName = "created_at", dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss")
    Date created_at;

    @DatabaseField(columnName = "type", dataType = DataType.STRING)
    public String type;

    /**
     * Kept as text, like money.
     */
    @DatabaseField(columnName = "total_points", dataType = DataType.STRING)
    public String total_points;

    @DatabaseField(columnName = "kind", dataType = DataType.STRING, index = true)
    public String kind;

    public PiPointRow() {
    }

    @Override
    public int compareTo(PiPointRow other) {
        // The arguments are swapped, which gives descending order. For this.sequence 5 and
        // other.sequence 3, Integer.compare(3, 5) is -1, so the row with 5 sorts first. Equal
        // sequences return 0. Integer.compare cannot overflow the way subtraction can.
        return Integer.compare(other.sequence, sequence);
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setPaid_at(Date paid_at) {
        this.paid_at = paid_at;
    }

    public String getPaid_at_text() {
        // Drops the time and shows the date with slashes. paid_at must be set before this is
        // called.
        return new SimpleDateFormat("yyyy/MM/dd").format(paid_at);
    }

    public void setExpired_at(Date expired_at) {
        this.expired_at = expired_at;
    }

    public String getExpired_at_text() {
        // Same day-only format, applied to expired_at.
        return new SimpleDateFormat("yyyy/MM/dd").format(expired_at);
    }

    public void setCreated_at(Date created_at) {
        this.created_at = created_at;
    }

    public String getCreated_at_text() {
        // Same day-only format, applied to created_at.
        return new SimpleDateFormat("yyyy/MM/dd").format(created_at);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTotal_points() {
        return total_points;
    }

    public void setTotal_points(String total_points) {
        this.total_points = total_points;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }
}
