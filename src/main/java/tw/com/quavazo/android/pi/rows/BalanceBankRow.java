/*
 * Maps a linked bank account onto the balance_banks table through ORMLite. A row is built either
 * empty with current timestamps or from a server JSON object. The display name is not read from
 * storage: getBankName looks up the stored bank code in a static code-to-name table, and
 * getShortBankName trims that name for compact display. Both date columns are saved as text in the
 * yyyy-MM-dd HH:mm:ss pattern.
 */
package tw.com.quavazo.android.pi.rows;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import app.payment.DateUtil;
import app.payment.AppUtil;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "balance_banks")
public class BalanceBankRow {

    /**
     * A lookup table that poses as a HashMap. On first use, get fills a list of code-plus-name
     * strings, then scans it in order and splits each entry on two full-width spaces. For key 808,
     * the entry splits into 808 and 玉山銀行, so 玉山銀行 is returned. Entries with trailing full-width
     * spaces still give a clean name, because split drops trailing empty strings. With no match it
     * falls back to the map's own entries, which nothing in this class adds, so an unknown code
     * gives null.
     */
    private static HashMap<String, String> banks = new HashMap<String, String>() {

        private ArrayList<String> banks = new ArrayList<>();

        @Override
        public final String get(Object key) {

            if (banks.isEmpty()) {
                banks.add("004　　臺灣銀行");
                banks.add("005　　土地銀行");
                banks.add("006　　合作金庫");
                banks.add("007　　第一銀行");
                banks.add("008　　華南銀行");
                banks.add("009　　彰化銀行");
                banks.add("011　　上海商業儲蓄銀行");
                banks.add("012　　台北富邦銀行");
                banks.add("013　　國泰世華銀行");
                banks.add("016　　高雄銀行");
                banks.add("017　　兆豐國際商業銀行");
                banks.add("018　　農業金庫");
                banks.add("020　　日商瑞穗銀行");
                banks.add("021　　花旗(台灣)商業銀行");
                banks.add("022　　美國銀行");
                banks.add("025　　菲律賓首都銀行");
                banks.add("039　　澳盛(台灣)銀行　　");
                banks.add("048　　王道銀行");
                banks.add("050　　臺灣企銀");
                banks.add("052　　渣打銀行");
                banks.add("053　　台中商業銀行");
                banks.add("054　　京城商業銀行");
                banks.add("072　　德商德意志銀行");
                banks.add("075　　香港商東亞銀行");
                banks.add("076　　美商摩根大通銀行");
                banks.add("081　　匯豐(台灣)商業銀行");
                banks.add("082　　法商巴黎銀行");
                banks.add("086　　法商東方匯理銀行");
                banks.add("092　　瑞商瑞士銀行");
                banks.add("101　　瑞興商業銀行");
                banks.add("102　　華泰銀行");
                banks.add("103　　臺灣新光商業銀行");
                banks.add("104　　台北市五信　　");
                banks.add("108　　陽信商業銀行");
                banks.add("114　　基隆一信");
                banks.add("115　　基隆市二信");
                banks.add("118　　板信商業銀行");
                banks.add("119　　淡水一信");
                banks.add("120　　淡水信用合作社");
                banks.add("124　　宜蘭信用合作社");
                banks.add("127　　桃園信用合作社");
                banks.add("130　　新竹一信");
                banks.add("132　　新竹三信");
                banks.add("146　　台中二信");
                banks.add("147　　三信商業銀行");
                banks.add("158　　彰化市一信");
                banks.add("161　　彰化市五信");
                banks.add("162　　彰化六信");
                banks.add("163　　彰化十信");
                banks.add("165　　鹿港信用合作社");
                banks.add("178　　嘉義三信");
                banks.add("188　　台南市三信");
                banks.add("204　　高雄三信");
                banks.add("215　　花蓮一信");
                banks.add("216　　花蓮二信");
                banks.add("222　　澎湖一信");
                banks.add("223　　澎湖二信");
                banks.add("224　　金門縣信用合作社");
                banks.add("700　　郵局");
                banks.add("803　　聯邦商業銀行");
                banks.add("805　　遠東國際商業銀行");
                banks.add("806　　元大銀行");
                banks.add("807　　永豐銀行");
                banks.add("808　　玉山銀行");
                banks.add("809　　凱基銀行");
                banks.add("810　　星展（台灣）銀行");
                banks.add("812　　台新銀行　　");
                banks.add("815　　日盛國際商業銀行");
                banks.add("816　　安泰商業銀行");
                banks.add("822　　中國信託商業銀行");
            }

            // Each lookup is a linear scan that re-splits every entry until the code matches.
            for (String bank : banks) {
                String[] element = bank.split("　　");
                if (key.equals(element[0])) {
                    return element[1];
                }
            }

            return super.get(key);
        }
    };

    /**
     * Priority carries the server's is_default value as text, so these constants are compared as
     * strings; new rows start at the disabled value.
     */
    public final static String PRIORITY_ENABLED = "1";
    public final static String PRIORITY_DISABLED = "0";
    /**
     * Status uses 1 and 2 for enabled and disabled, not 0 as priority does.
     */
    public final static String STATUS_ENABLED = "1";
    public final static String STATUS_DISABLED = "2";

    @DatabaseField(
            columnName = "bank_code",
            dataType = DataType.STRING)
    public String bankCode;

    /**
     * Neither constructor sets this column, and getBankName ignores it, taking the name from
     * bankCode instead.
     */
    @DatabaseField(
            columnName = "bank_name",
            dataType = DataType.STRING)
    public String bankName;

    @DatabaseField(
            columnName = "last_4_code",
            dataType = DataType.STRING)
    public String last4Code;

    /**
     * The server-supplied id string is this table's primary key.
     */
    @DatabaseField(
            columnName = "id",
            dataType = DataType.STRING,
            id = true)
    public String id;

    @DatabaseField(
            columnName = "priority",
            dataType = DataType.STRING)
    public String priority = PRIORITY_DISABLED;

    @DatabaseField(
            columnName = "status",
            dataType = DataType.STRING)
    public String status;

    /**
     * Stored as text in this pattern rather than as a numeric timestamp, so reading it back
     * depends on the same format.
     */
    @DatabaseField(
            columnName = "created_at",
            dataType = DataType.DATE_STRING,
            format = "yyyy-MM-dd HH:mm:ss")
    Date createdAt = new Date();

    @DatabaseField(
            columnName = "updated_at",
            dataType = DataType.DATE_STRING,
            format = "yyyy-MM-dd HH:mm:ss")
    Date updatedAt = new Date();

    /**
     * Stamps both dates with the construction time.
     */
    public BalanceBankRow() {
        this.setCreatedAt(new Date());
        this.setUpdatedAt(new Date());
    }

    /**
     * Maps server JSON into the row: is_default goes into priority. The two dates are parsed
     * differently: created_at uses a local yyyy-MM-dd HH:mm:ss parser and updated_at goes through
     * DateUtil. A missing key throws JSONException and a created_at in another layout throws
     * ParseException, so callers must handle both.
     */
    public BalanceBankRow(JSONObject jo) throws ParseException, JSONException {
        DateFormat formatSmall = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        this.setId(jo.getString("id"));
        this.setStatus(jo.getString("status"));
        this.setBankCode(jo.getString("bank_code"));
        this.setLast4Code(jo.getString("last_4_code"));
        this.setPriority(jo.getString("is_default"));
        this.setCreatedAt(formatSmall.parse(jo.getString("created_at")));
        this.setUpdatedAt(DateUtil.parseDate(jo.getString("updated_at")));
    }

    /**
     * Logs the code, then looks up the name on every call; returns null when the code is not in
     * the table.
     */
    public String getBankName() {
        AppUtil.logInfo("this.bankCode:" + this.bankCode);
        return banks.get(this.bankCode);
    }

    /**
     * Returns null when the code has no name.
     */
    public String getShortBankName() {
        String bankName = this.getBankName();
        if (bankName == null) {
            return null;
        }
        // Names with a full-width parenthesis keep the part up to its closing one
        if (bankName.indexOf('\uFF08') > 0) {
            // Only 星展（台灣）銀行 contains one, which gives the six characters 星展（台灣）.
            return bankName.substring(0, 6);
        } else if (bankName.length() > 5) {
            // Other names longer than five characters keep their first four, so 兆豐國際商業銀行 becomes
            // 兆豐國際; names of five characters or fewer, such as 臺灣銀行, are returned whole.
            return bankName.substring(0, 4);
        } else {
            return bankName;
        }
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getLast4Code() {
        return last4Code;
    }

    public void setLast4Code(String last4Code) {
        this.last4Code = last4Code;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String state) {
        this.status = state;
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
