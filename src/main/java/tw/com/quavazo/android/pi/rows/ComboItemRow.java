/*
 * Holds one sub-option of a combo together with the goods that can be picked for it, parsed from a
 * server JSON object. The two constructors differ in how goods are kept: the one-argument form
 * drops goods marked hidden, while the two-argument form keeps every item and passes its isCombo
 * flag on to GoodsRow. isSelected is not read from JSON and only changes through setIsSelected.
 */
package tw.com.quavazo.android.pi.rows;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComboItemRow extends Row implements Serializable {
    public String id;
    public String comboSubName;

    public boolean isSelected;


    /**
     * Starts as an empty list, so a JSON object without "goods" gives a row with no goods rather
     * than null.
     */
    public List<GoodsRow> goods = new ArrayList<>();

    public ComboItemRow() {
    }


    public ComboItemRow(JSONObject jsonObject) throws JSONException {

        this.setId(jsonObject.getString("combo_sub_id"));
        this.setComboSubName(jsonObject.getString("combo_sub_name"));

        if (jsonObject.has("goods")) {
            // The value is read as a string and parsed again, so it works both when "goods" is a
            // JSON array and when it is a string holding one.
            JSONArray goodsJSONArray = new JSONArray(jsonObject.getString("goods"));

            for (int k = 0; k < goodsJSONArray.length(); k++) {
                JSONObject rowJSONObject = goodsJSONArray.getJSONObject(k);
                GoodsRow goodsRow = new GoodsRow(rowJSONObject, true);
                // Hidden goods are left out here; the two-argument constructor below keeps them.
                if (!goodsRow.isHidden()) {
                    this.goods.add(goodsRow);
                }
            }
        }
    }

    public ComboItemRow(JSONObject jsonObject, boolean isCombo) throws JSONException {

        this.setId(jsonObject.getString("combo_sub_id"));
        this.setComboSubName(jsonObject.getString("combo_sub_name"));

        if (jsonObject.has("goods")) {
            JSONArray goodsJSONArray = new JSONArray(jsonObject.getString("goods"));

            for (int k = 0; k < goodsJSONArray.length(); k++) {
                JSONObject rowJSONObject = goodsJSONArray.getJSONObject(k);
                // Every item is added, hidden or not, and isCombo goes on to GoodsRow.
                GoodsRow goodsRow = new GoodsRow(rowJSONObject, true, isCombo);
                this.goods.add(goodsRow);

            }
        }
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setComboSubName(String comboSubName) {
        this.comboSubName = comboSubName;
    }

    public String getComboSubName() {
        return comboSubName;
    }

    /**
     * Returns the list itself, so changes by the caller change this row's goods.
     */
    public List<GoodsRow> getGoods() {
        return goods;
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



}
