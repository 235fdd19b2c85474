/*
 * Holds one product category parsed from a server JSON object and orders categories by their index
 * key. It is not mapped to a table; it is Serializable and Comparable instead. The constructor
 * turns "Y" flags into booleans and leaves the index null when the server sends null, and
 * compareTo puts such categories after all indexed ones.
 */
package tw.com.quavazo.android.pi.rows;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryRow extends Row implements Serializable, Comparable<CategoryRow> {
    public String id;
    public String categoryName;
    Date createdAt = new Date();
    Date updatedAt = new Date();
    public boolean isHidden;
    public boolean isEnable;
    public String index;

    public CategoryRow() {
    }


    public CategoryRow(JSONObject jsonObject) throws ParseException, JSONException {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        this.setId(jsonObject.getString("category_id"));
        this.setCategoryName(jsonObject.getString("name"));
        // Only the exact string "Y" gives true; "N", "y" or any other value gives false.
        if ("Y".equals(jsonObject.getString("is_hidden"))) {
            this.isHidden = true;
        } else {
            this.isHidden = false;
        }
        if ("Y".equals(jsonObject.getString("is_enable"))) {
            this.isEnable = true;
        } else {
            this.isEnable = false;
        }

        // getString turns a JSON null into the string "null", so this check is what leaves index
        // null for such a category.
        if (!"null".equals(jsonObject.getString("index_key"))) {
            this.setIndex(jsonObject.getString("index_key"));
        }

        this.setCreatedAt(dateFormat.parse(jsonObject.getString("created_at")));
        this.setUpdatedAt(dateFormat.parse(jsonObject.getString("updated_at")));
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }


    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }


    public String getCategoryName() {
        return categoryName;
    }


    public Date getCreatedAt() {
        return createdAt;
    }


    public Date getUpdatedAt() {
        return updatedAt;
    }


    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public String getTitle() {
        return null;
    }


    public boolean isEnable() {
        return isEnable;
    }


    public boolean isHidden() {
        return isHidden;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    /**
     * Needs a numeric index: a null or non-numeric value throws NumberFormatException, which is
     * why compareTo checks for null before calling it.
     */
    public int getIndex() {
        return Integer.valueOf(index);
    }

    /**
     * Sorts ascending by index, e.g. 3 against 7 gives -4. Rows without an index sort last.
     */
    @Override
    public int compareTo(CategoryRow another) {
        if (index == null) {
            return another.index == null ? 0 : 1;
        } else if (another.index == null) {
            return -1;
        }
        return this.getIndex() - another.getIndex();
    }

}
