/*
 * Holds one option of a custom set, built from server JSON in one of two shapes or left empty. The
 * flags arrive as "Y"/"N" strings and are read back as booleans. isSelected is local state that
 * neither JSON constructor sets.
 */
package tw.com.quavazo.android.pi.rows;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomItemRow extends Row implements Serializable{

	public String id;
	public String storeId;
	public int price;
	public String customSetId;
	public String customItemName;
	public boolean isSelected;
	// Y / N
	public String isEnable;
	public String isRequire;
	public String customSetName;
	public String isMultiple;
	
	Date createdAt= new Date();
	Date updatedAt = new Date();

	public CustomItemRow(){}
	
	/**
	 * Builds from a set object plus one item inside it. Only the id, set id, set name, item name
	 * and price are filled, so storeId stays null, the dates keep their initial values, and all
	 * three flag getters return false.
	 */
	public CustomItemRow(JSONObject pis,JSONObject item) throws JSONException {
		super();
		setId(item.getString("custom_item_id"));
		setCustomSetId(pis.getString("custom_set_id"));
		// price arrives as a string and must be a whole number; "12.5" or an empty string throws
		// NumberFormatException rather than JSONException.
		setPrice(Integer.valueOf(item.getString("price")));
		setCustomItemName(item.getString("custom_item_name"));
		setCustomSetName(pis.getString("custom_set_name"));
		
	}
	
	/**
	 * Builds from a flat object that also carries the set fields. Every key must be present, and
	 * both timestamps must match the pattern above or ParseException is thrown.
	 */
	public CustomItemRow(JSONObject json) throws ParseException, JSONException{
		
		super();
		DateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		setId(json.getString("custom_item_id"));
		setStoreId(json.getString("store_id"));
		setCustomSetId(json.getString("custom_set_id"));
		setPrice(Integer.valueOf(json.getString("price")));
		setCustomItemName(json.getString("custom_item_name"));
		setCustomSetName(json.getString("custom_set_name"));
		setIsMultiple(json.getString("is_multiple"));
		setIsRequire(json.getString("is_require"));
		setIsEnable(json.getString("is_enable"));
		setCreatedAt(format.parse(json.getString("created_at")));
		setUpdatedAt(format.parse(json.getString("updated_at")));		
		
	}

	public void setCustomSetId(String customSetId) {
		this.customSetId = customSetId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public void setCustomItemName(String customItemName) {
		this.customItemName = customItemName;
	}

	public void setCustomSetName(String customSetName) {
		this.customSetName = customSetName;
	}

	public void setIsMultiple(String isMultiple) {
		this.isMultiple = isMultiple;
	}

	public void setIsRequire(String isRequire) {
		this.isRequire = isRequire;
	}

	public void setIsEnable(String isEnable) {
		this.isEnable = isEnable;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public void setUpdatedAt(Date updatedAt) {
		this.updatedAt = updatedAt;
	}
	
	public String getCustomSetId(){
		return customSetId ;
	}
	
	public String getStoreId(){
		return storeId;
	}
	
	public String getCustomItemName(){
		return customItemName;
	}
	public String getCustomSetName(){
		return customSetName;
	}
	
	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	
	public boolean isSelected(){
		return this.isSelected;
	}
	
	/**
	 * Only an exact "Y" is true; "y", "N" and null all give false.
	 */
	public boolean isMultiple(){
		return "Y".equals(isMultiple) ? true:false;
	}
	
	public boolean isRequire(){
		return "Y".equals(isRequire) ? true:false;
	}
	public boolean isEnable(){
		return "Y".equals(isEnable) ? true:false;
	}
	
	public int getPrice(){
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getTitle() {
		return null;
	}

	
	
}
