package tw.com.quavazo.android.pi.rows;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One bank that bills can be paid from, in the server's order (sort). The bank code is the key,
 * so a re-sync replaces the row of the same bank.
 */
@DatabaseTable(tableName = "kgi_banks")
public class KgiBankRow {

    @DatabaseField(columnName = "code", id = true, dataType = DataType.STRING)
    public String code;

    @DatabaseField(columnName = "name", dataType = DataType.STRING)
    public String name;

    /**
     * Code and name run together, so one LIKE on it finds either.
     */
    @DatabaseField(columnName = "codeandname", dataType = DataType.STRING)
    public String codeandname;

    @DatabaseField(columnName = "fee", dataType = DataType.STRING)
    public String fee;

    @DatabaseField(columnName = "tip", dataType = DataType.STRING)
    public String tip;

    @DatabaseField(columnName = "sort", dataType = DataType.INTEGER, index = true)
    public int sort;

    public KgiBankRow() {
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCodeandname(String codeandname) {
        this.codeandname = codeandname;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
