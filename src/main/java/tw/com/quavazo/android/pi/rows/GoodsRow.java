/*
 * Builds a goods item with its specs and custom options from a JSON object, in one of two layouts
 * chosen by the constructor overload and the isSingleSpec flag. The two-argument constructor keeps
 * custom set ids as plain strings. The three-argument one expands each custom set's items into
 * CustomItemRow objects. When several specs arrive as an array, getLowerPriceSpec runs first and
 * stores the cheapest as defaultSpecRow. Rows sort by their numeric index through compareTo, and
 * isCombo and isHidden turn the stored "Y" flags into booleans.
 */
package tw.com.quavazo.android.pi.rows;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.payment.AppUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsRow extends Row implements Serializable, Comparable<GoodsRow> {
    
    public String id;
    public String goodsName;
    /**
     * Starts as an empty string, so getImageUrl returns null only if setImageUrl is given null.
     */
    public String imageUrl = "";
    public String isCombo;
    public String isHidden;
    /**
     * Kept as text and parsed on each getIndex call; it stays null when index_key is absent.
     */
    public String index;
    public List<GoodsSpecRow> specs = new ArrayList<>();
    public List<String> customIds = new ArrayList<>();
    public List<CustomItemRow> customItems = new ArrayList<>();
    /**
     * Both dates default to the moment of construction, and neither JSON constructor overwrites
     * them.
     */
    Date createdAt = new Date();
    Date updatedAt = new Date();
    public GoodsSpecRow defaultSpecRow; // 紀錄買多個商品預設的spec
    /**
     * Selection flag changed only through setIsSelected or direct assignment; no constructor reads
     * it from JSON.
     */
    public boolean isSelected;

    public GoodsRow() {
    }

    /**
     * goods_id, goods_name and is_hidden are required, so a missing one throws JSONException; the
     * other keys are optional.
     */
    public GoodsRow(JSONObject goodsObject, boolean isSingleSpec) throws JSONException {
        setId(goodsObject.getString("goods_id"));
        setGoodsName(goodsObject.getString("goods_name"));
        if (goodsObject.has("image_url")) {
            setImageUrl(goodsObject.getString("image_url"));
        }

        if (goodsObject.has("is_combo")) {
            setIsCombo(goodsObject.getString("is_combo"));
        }

        setIsHidden(goodsObject.getString("is_hidden"));

        if (goodsObject.has("index_key")) {
            setIndex(goodsObject.getString("index_key"));
        }

        if (!isSingleSpec) {
            if (goodsObject.has("spec")) {
                // The spec value is read as a string and parsed again, so it may arrive as JSON
                // text holding an array.
                JSONArray specArray = new JSONArray(goodsObject.getString("spec"));
                // With two or more specs, the cheapest becomes the default and every spec goes
                // into specs; with exactly one, only defaultSpecRow is set and specs stays empty.
                if(specArray.length() > 1){
                    getLowerPriceSpec(specArray);
                    for (int i = 0; i < specArray.length(); i++) {
                        JSONObject specObj = specArray.getJSONObject(i);
                        GoodsSpecRow specRow = new GoodsSpecRow(specObj);
                        this.specs.add(specRow);
                    }
                }else{
                    // An empty spec array also reaches this branch, and getJSONObject(0) then
                    // throws JSONException out of the constructor.
                    JSONObject specObj = specArray.getJSONObject(0);
                    setDefaultSpecRow(new GoodsSpecRow(specObj));
                }

            }

            if (goodsObject.has("custom_set")) {
                JSONArray customArray = new JSONArray(goodsObject.getString("custom_set"));
                for(int i = 0; i < customArray.length(); i ++){
                    customIds.add(customArray.getString(i));
                }
            }

        } else {

            // In the single-spec layout, spec holds one object rather than an array, and no
            // default spec is chosen.
            if (goodsObject.has("spec")) {
                JSONObject specObj = new JSONObject(goodsObject.getString("spec"));
                GoodsSpecRow specRow = new GoodsSpecRow(specObj);
                this.specs.add(specRow);
            }

            // This layout names the id list custom_set_id rather than custom_set.
            if (goodsObject.has("custom_set_id")) {
                JSONArray customArray = new JSONArray(goodsObject.getString("custom_set_id"));
                for(int i = 0; i < customArray.length(); i ++){
                    customIds.add(customArray.getString(i));
                }
            }
        }
    }

    /**
     * Unlike the two-argument form, this one does not read is_hidden, image_url or index_key, adds
     * every spec of a multi-spec array, and keeps full custom item objects. Because index stays
     * null, getIndex on such a row throws NumberFormatException.
     */
    public GoodsRow(JSONObject goodsObject, boolean isSingleSpec, boolean bug) throws JSONException {
        setId(goodsObject.getString("goods_id"));
        setGoodsName(goodsObject.getString("goods_name"));

        if (goodsObject.has("is_combo")) {
            setIsCombo(goodsObject.getString("is_combo"));
        }

        if (!isSingleSpec) {
            if (goodsObject.has("spec")) {
                JSONArray specArray = new JSONArray(goodsObject.getString("spec"));
                if (specArray.length() > 1) {
                    getLowerPriceSpec(specArray);
                }
                for (int i = 0; i < specArray.length(); i++) {
                    JSONObject specObj = specArray.getJSONObject(i);
                    GoodsSpecRow specRow = new GoodsSpecRow(specObj);
                    this.specs.add(specRow);
                }
            }

            if (goodsObject.has("custom_set")) {

                JSONArray customSetArray = new JSONArray(goodsObject
                        .getString("custom_set"));
                for (int i = 0; i < customSetArray.length(); i++) {
                    JSONObject customObj = customSetArray.getJSONObject(i);
                    // A custom set without an items key adds nothing; each item becomes one
                    // CustomItemRow built together with its parent set object.
                    if (customObj.has("items")) {
                        JSONArray items = customObj.getJSONArray("items");
                        for (int j = 0; j < items.length(); j++) {
                            JSONObject item = items.getJSONObject(j);
                            CustomItemRow customItemRow = new CustomItemRow(customObj, item);
                            customItems.add(customItemRow);
                        }
                    }
                }
            }
        } else {
            // Here the single spec comes from flat goods_spec_id and goods_spec_name keys on the
            // goods object itself, so that spec's price stays null.
            GoodsSpecRow goodsSpecRow = new GoodsSpecRow();
            goodsSpecRow.setId(goodsObject.getString("goods_spec_id"));
            goodsSpecRow.setSpecName(goodsObject.getString("goods_spec_name"));
            specs.add(goodsSpecRow);
            if (goodsObject.has("custom_set")) {
                JSONArray customSetArray = new JSONArray(goodsObject
                        .getString("custom_set"));
                for (int i = 0; i < customSetArray.length(); i++) {
                    JSONObject customObj = customSetArray.getJSONObject(i);
                    if (customObj.has("items")) {
                        JSONArray items = customObj.getJSONArray("items");
                        for (int j = 0; j < items.length(); j++) {
                            JSONObject jsonItem = items.getJSONObject(j);
                            CustomItemRow customItemRow = new CustomItemRow(customObj, jsonItem);
                            customItems.add(customItemRow);
                        }
                    }
                }
            }
        }
    }

    public void setId(String id){
        this.id = id;
    }

    public void setGoodsName(String goodsName){
        this.goodsName = goodsName;
    }

    public void setImageUrl(String imageUrl){
        this.imageUrl = imageUrl;
    }

    public void setIsCombo(String isCombo){
        this.isCombo = isCombo;
    }

    public void setCreatedAt(Date createdAt){
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(Date updatedAt){
        this.updatedAt = updatedAt;
    }

    public void setIsHidden(String isHidden){
        this.isHidden = isHidden;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public List<GoodsSpecRow> getSpecs() {
        return specs;
    }

    public List<String> getCustomIds() {
        return customIds;
    }

    public List<CustomItemRow> getCustomData() {
        return customItems;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    /**
     * Only the exact string "Y" counts; null or any other value gives false.
     */
    public boolean isCombo() {
        if ("Y".equals(isCombo)) {
            return true;
        }

        return false;
    }

    public boolean isHidden() {
        if ("Y".equals(isHidden))
            return true;
        return false;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    /**
     * Parses the index text on every call; a null or non-numeric index throws
     * NumberFormatException.
     */
    public int getIndex() {
        return Integer.valueOf(index);
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public boolean isSelected() {
        return this.isSelected;
    }

    public void setDefaultSpecRow(GoodsSpecRow specRow) {
        this.defaultSpecRow = specRow;
    }

    public GoodsSpecRow getDefaultSpecRow() {
        return this.defaultSpecRow;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getTitle() {
        // Goods rows give no title through Row; the name is available only from getGoodsName.
        return null;
    }

    @Override
    public int compareTo(GoodsRow goods) {
        // Sorts ascending by index: indexes 3 and 5 give -2, so the row with 3 comes first. Both
        // rows need a numeric index.
        return this.getIndex() - goods.getIndex();
    }

    /**
     * 方法功能說明：規格選金額較低的為預設
     */
    private void getLowerPriceSpec (JSONArray specArray){
        // Walks the array once. The first spec sets the baseline, and a later spec replaces it
        // only when strictly cheaper, so ties keep the earlier spec. For prices 50, 30, 30 the
        // second spec wins.
        int lowerPrice = 0;
        GoodsSpecRow specRow = null;
        try {
            for (int i = 0; i < specArray.length(); i++) {
                JSONObject specObj = specArray.getJSONObject(i);
                String goods_spec_price = specObj.getString("goods_spec_price");
                if (specRow == null) {
                    lowerPrice = Integer.valueOf(goods_spec_price);
                    specRow = new GoodsSpecRow(specObj);
                } else {
                    if (Integer.valueOf(goods_spec_price) < lowerPrice) {
                        lowerPrice = Integer.valueOf(goods_spec_price);
                        specRow = new GoodsSpecRow(specObj);
                    }
                }
            }
            // Set only after the whole loop succeeds, so a failure leaves defaultSpecRow as it
            // was.
            this.setDefaultSpecRow(specRow);

        } catch (Exception e){
            // A missing or non-integer goods_spec_price lands here and is reported instead of
            // thrown, so construction continues.
            AppUtil.reportException(e);
        }
    }
}
