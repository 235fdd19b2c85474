/*
 * Holds one goods spec: its id, name and price as text, plus a selection flag. It is filled from
 * JSON or through the setters.
 */
package tw.com.quavazo.android.pi.rows;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsSpecRow extends Row implements Serializable {
    public String id;
    public String specName;
    /**
     * Kept as text. GoodsRow parses it with Integer.valueOf when choosing the cheapest spec. It
     * stays null when the row is built through the no-argument constructor.
     */
    public String price;
    public boolean isSelected;

    public GoodsSpecRow() {
    }

    /**
     * All three keys are required; a missing one throws JSONException.
     */
    public GoodsSpecRow(JSONObject specObj) throws JSONException {
        setId(specObj.getString("goods_spec_id"));
        setSpecName(specObj.getString("goods_spec_name"));
        setPrice(specObj.getString("goods_spec_price"));
    }

    public void setId(String id){
        this.id = id;
    }

    public void setSpecName(String specName){
        this.specName = specName;
    }

    public void setPrice(String price){
        this.price = price;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return null;
    }

    public String getPrice() {
        return price;
    }

    public String getSpecName() {
        return specName;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public boolean isSelected() {
        return this.isSelected;
    }
}
