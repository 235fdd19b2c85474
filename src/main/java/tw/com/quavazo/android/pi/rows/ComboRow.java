/*
 * Holds one combo group parsed from a server JSON object, with its sub-options built as
 * ComboItemRow objects. The constructor copies the name, image URL, flags, price and index key;
 * storeId, categoryId and the dates are not read there and keep their defaults unless set. Hidden
 * and combo flags are kept as raw strings and read as booleans only through isHidden and isCombo,
 * where "Y" means true. compareTo orders groups by their numeric index key.
 */
package tw.com.quavazo.android.pi.rows;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComboRow extends Row implements Serializable, Comparable<ComboRow> {
    public String id;
    public String comboGroupName;
    public String imageUrl = "";
    public String isHidden;
    public String isCombo;
    public String storeId;
    public String categoryId;
    Date createdAt = new Date();
    Date updatedAt = new Date();
    public int price;
    public String index;
    public boolean isSelected;

    public ArrayList<ComboItemRow> comboItems = new ArrayList<>();



    public ComboRow() {
    }


    public ComboRow(JSONObject jsonObject) throws JSONException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        this.setId(jsonObject.getString("combo_group_id"));
        this.setComboGroupName(jsonObject.getString("combo_group_name"));
        this.setImageUrl(jsonObject.getString("image_url"));
        this.setIsHidden(jsonObject.getString("is_hidden"));
        this.setIsCombo(jsonObject.getString("is_combo"));
        // The price arrives as a string, so "120" gives 120; a non-numeric value throws
        // NumberFormatException.
        this.setPrice(Integer.valueOf(jsonObject.getString("price")));
        // Stored as sent, with no null check, so getIndex and compareTo need it to be numeric.
        this.setIndex(jsonObject.getString("index_key"));

        if (jsonObject.has("combo_sub")) {
            // Parsed again from the string form, so it works whether "combo_sub" is an array or a
            // string holding one.
            JSONArray goodsJSONArray = new JSONArray(jsonObject.getString("combo_sub"));

            for (int k = 0; k < goodsJSONArray.length(); k++) {
                JSONObject rowJSONObject = goodsJSONArray.getJSONObject(k);
                // The one-argument ComboItemRow constructor is used, so hidden goods are dropped
                // from each sub-option.
                ComboItemRow comboItemRow = new ComboItemRow(rowJSONObject);
                this.comboItems.add(comboItemRow);
            }

        }


    }

    public void setId(String id) {
        this.id = id;
    }

    public void setComboGroupName(String comboGroupName) {
        this.comboGroupName = comboGroupName;
    }

    public String getComboGroupName() {
        return comboGroupName;
    }


    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }


    public void setIsHidden(String isHidden) {
        this.isHidden = isHidden;
    }

    /**
     * Only the exact "Y" gives true; a null or any other value gives false.
     */
    public boolean isHidden() {
        if ("Y".equals(this.isHidden)) {
            return true;
        } else {
            return false;
        }
    }

    public void setIsCombo(String isCombo) {
        this.isCombo = isCombo;
    }

    public boolean isCombo() {
        if ("Y".equals(this.isCombo)) {
            return true;
        } else {
            return false;
        }
    }


    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }


    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }


    public void setPrice(int price) {
        this.price = price;
    }

    public int getPrice() {
        return price;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    /**
     * Throws NumberFormatException when index is null or not a number.
     */
    public int getIndex() {
        return Integer.valueOf(index);
    }

    public ArrayList<ComboItemRow> getComboItems() {
        return this.comboItems;
    }




    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public boolean isSelected() {
        return isSelected;
    }

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public String getTitle() {
        return null;
    }


    @Override
    public int compareTo(ComboRow another) {
        // Ascending by index, e.g. 2 against 5 gives -3; both rows need a numeric index, as there
        // is no null handling here.
        return this.getIndex() - another.getIndex();
    }
}
