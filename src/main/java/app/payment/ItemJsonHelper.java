/*
 * Builds and edits org.json arrays of order items: goods rows, custom items and custom sets become
 * JSON objects with fixed keys. Arrays can be filtered down to their object entries or have one
 * entry removed. The append methods add to the array they receive and return that same array. All
 * three builders swallow any exception, so a failed conversion quietly gives an unchanged array or
 * a partly filled object.
 */
package app.payment;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.CustomItemRow;
import tw.com.quavazo.android.pi.rows.GoodsRow;
import tw.com.quavazo.android.pi.rows.GoodsSpecRow;

public final class ItemJsonHelper {
	BitmapUtil listener;
	DiskCacheFactory decoder;
	ExecutorService sourceExecutor;
	ResourceCache loader;
	ExecutorService diskCacheExecutor;
	BitmapPool memoryCache;
	DecodeFormat imageCache;
	Context context;
	
	public ItemJsonHelper(Context context) {
		// Keeps the application context rather than the one passed in.
		this.context = context.getApplicationContext();
	}
	
	public ItemJsonHelper() {
		
	}
	
	public static JSONArray removeAt(final int index, final JSONArray jsonArray) {
		final List<JSONObject> jsonObjectList = toJsonObjectList(jsonArray);
		// The index counts only object entries, since other entries were dropped: removing 1 from
		// [objA, 5, objB] drops objB and returns [objA]. An index outside that list throws
		// IndexOutOfBoundsException.
		jsonObjectList.remove(index);

		final JSONArray newJsonArray = new JSONArray();
		for (final JSONObject jsonObject : jsonObjectList) {
			newJsonArray.put(jsonObject);
		}

		return newJsonArray;
	}

	public static List<JSONObject> toJsonObjectList(final JSONArray jsonArray) {
		final int jsonArrayLength = jsonArray.length();
		final List<JSONObject> jsonObjectList = new ArrayList<JSONObject>(jsonArrayLength);

		for (int i = 0; i < jsonArrayLength; ++i) {
			// optJSONObject yields null for entries that are not objects, so those entries are
			// skipped.
			final JSONObject jsonObject = jsonArray.optJSONObject(i);
			if (jsonObject != null) {
				jsonObjectList.add(jsonObject);
			}
		}

		return jsonObjectList;
	}

	public static JSONArray appendGoods(final GoodsRow goodsData, final JSONArray jsonArray) {
		try {
			final JSONObject jsonObject = new JSONObject();
			jsonObject.put("goods_id", goodsData.getId());
			jsonObject.put("goods_name", goodsData.getGoodsName());

			final List<GoodsSpecRow> specList = goodsData.getSpecs();
			// Only the first spec is recorded, and goods without specs get no spec keys.
			if (specList.size() > 0) {
				jsonObject.put("goods_spec_id", specList.get(0).getId());
				jsonObject.put("goods_spec_name", specList.get(0).getSpecName());
			}

			// The object is appended last, so an exception while filling it leaves the array
			// unchanged.
			jsonArray.put(jsonObject);
		} catch (Exception e) {
			// 不需要作任何事
		}

		return jsonArray;
	}

	public static JSONObject customSetToJson(final CustomItemRow customItemData) {
		final JSONObject jsonObject = new JSONObject();
		try {
			// On failure the object is returned with whatever keys were set before the exception.
			jsonObject.put("custom_set_id", customItemData.getCustomSetId());
			jsonObject.put("custom_set_name", customItemData.getCustomSetName());
		} catch (Exception e) {
			// 不需要作任何事
		}

		return jsonObject;
	}

	public static JSONArray appendCustomItem(final CustomItemRow customItem, final JSONArray jsonArray) {
		try {
			final JSONObject jsonObject = new JSONObject();
			jsonObject.put("custom_item_id", customItem.getId());
			jsonObject.put("custom_item_name", customItem.getCustomItemName());
			jsonObject.put("price", customItem.getPrice());

			jsonArray.put(jsonObject);
		} catch (Exception e) {
			// 不需要作任何事
		}

		return jsonArray;
	}
}
