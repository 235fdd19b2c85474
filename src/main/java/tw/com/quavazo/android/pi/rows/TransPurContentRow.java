/*
 * Maps a category, its status and its sort order to the transpurcontent table. Unlike the other
 * rows here, it does not extend Row and has no id accessor.
 */
package tw.com.quavazo.android.pi.rows;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "transpurcontent")
public class TransPurContentRow{

    @DatabaseField(columnName = "id",dataType = DataType.STRING,id = true)
    public String id;

    @DatabaseField(columnName = "category",dataType = DataType.STRING)
    public String category;

    @DatabaseField(columnName = "status",dataType = DataType.STRING)
    public String status;

    @DatabaseField(columnName = "sort",dataType = DataType.INTEGER)
    public int sort;


    public String getCategory() {
        return category;
    }

    /**
     * The category doubles as the primary key, so entries with the same category share one id. An
     * entry whose category is never set has a null id.
     */
    public void setCategory(String category) {
        this.category = category;
        this.id = this.category;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
