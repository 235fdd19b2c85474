/*
 * Keeps the product's JSON as the shared state: every pick is written into it, and the rows are
 * rebuilt from it each time. onCreate parses json_product and starts loadCustomSets, whose answer
 * fills customSets and draws the rows. A row tap opens that set's dialog, onSelected writes the
 * result back, and confirm checks the required sets before returning the JSON. goodsJson finds or
 * creates this goods' entry inside the combo_sub, and chosenSet reads one set from it.
 */
package app.payment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.ComboItemRow;
import tw.com.quavazo.android.pi.rows.CustomItemRow;
import tw.com.quavazo.android.pi.rows.GoodsRow;

/**
 * The custom items (add-ons) of one goods in a combo, opened by the goods option and combo
 * screens with the combo item ("product"), the goods, "json_product", "store_id" and
 * "category_id". Each add-on set of the goods is a row; a tap picks its items in
 * CustomItemSelectDialog, which are written into that goods' custom_set inside the combo_sub of
 * the product's JSON. Confirming returns the product's JSON as "json_data" with RESULT_OK, once
 * every required set has an item.
 */
public class CustomItemActivity extends BaseActivity implements CustomItemSelectDialog.SelectionListener {
    private ComboItemRow comboItem;
    private GoodsRow goods;
    private JSONObject productJson;
    private ListView listView;
    private ItemAdapter adapter;
    /**
     * Maps a set id to its items, in the order the goods lists its sets, so rows keep that order.
     * A set with no items is never added, so every value has at least one row, which
     * showCustomSets and confirm read at index 0.
     */
    private final Map<String, ArrayList<CustomItemRow>> customSets = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_item);
        setToolbarTitle(R.string.custom_item_title);
        comboItem = (ComboItemRow) getIntent().getSerializableExtra("product");
        goods = (GoodsRow) getIntent().getSerializableExtra("goods");
        try {
            productJson = new JSONObject(getIntent().getStringExtra("json_product"));
        } catch (Exception e) {
            AppUtil.reportException(e);
            // Without parsable product JSON nothing can be saved, so the screen closes before any
            // view is wired, and the return stops the rest of onCreate.
            finish();
            return;
        }
        ((TextView) findViewById(R.id.custom_item_message)).setText(goods.getGoodsName());
        listView = (ListView) findViewById(R.id.custom_item_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast expects the adapter's items to be the CustomItemView rows that
                // showCustomSets hands it, so a position maps straight to a set.
                openSet((CustomItemView) adapter.mItems.get(position));
            }
        });
        findViewById(R.id.custom_item_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        loadCustomSets();
    }

    /** Asks the server for the items of the goods' add-on sets, then shows one row per set. */
    private void loadCustomSets() {
        try {
            JSONObject args = new JSONObject();
            args.put("store_id", getIntent().getStringExtra("store_id"));
            args.put("category_id", getIntent().getStringExtra("category_id"));
            args.put("goods_id", goods.getId());
            args.put("custom_set", new JSONArray(goods.getCustomIds()));
            args.put("start_time", "");
            args.put("end_time", "");
            ApiRequest2 request = new ApiRequest2(AppUtil.getSecureApiUrl("/api/mpos/store/goods/getCustomSetList"), args,
                    new Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            try {
                                // The body carries the real answer as a JSON string under
                                // response, so it is parsed a second time.
                                JSONObject result = new JSONObject(((JSONObject) response).getString("response"));
                                if ("success".equals(result.getString("result"))) {
                                    JSONObject data = result.getJSONObject("data");
                                    // Iterating over the goods' ids, not the answer's keys, fixes
                                    // the row order and ignores any set in the answer that the
                                    // goods does not list.
                                    for (String customSetId : goods.getCustomIds()) {
                                        if (data.has(customSetId)) {
                                            // Each set's value is itself a string holding a JSON
                                            // array, so it is parsed again.
                                            JSONArray items = new JSONArray(data.getString(customSetId));
                                            ArrayList<CustomItemRow> rows = new ArrayList<>();
                                            for (int i = 0; i < items.length(); i++) {
                                                rows.add(new CustomItemRow(items.getJSONObject(i)));
                                            }
                                            // An empty set gets no row, so it can never block
                                            // confirm.
                                            if (rows.size() > 0) {
                                                customSets.put(customSetId, rows);
                                            }
                                        }
                                    }
                                    showCustomSets(false);
                                } else {
                                    // On failure no rows are drawn, and the list stays empty.
                                    new ConfirmDialog(CustomItemActivity.this, R.string.message_no_result).show();
                                }
                            } catch (Exception e) {
                                AppUtil.reportException(e);
                            }
                        }
                    }, errorListener);
            request.contextRef = new WeakReference<>(this);
            AppUtil.getInstance().addToRequestQueue(request, false);
        } catch (Exception e) {
            AppUtil.reportException(e);
        }
    }

    /** One row per set, showing the items chosen for it so far. */
    private void showCustomSets(boolean showErrors) {
        ArrayList<CustomItemView> rows = new ArrayList<>();
        for (Map.Entry<String, ArrayList<CustomItemRow>> entry : customSets.entrySet()) {
            // Each row is built from the set's first item, which stands for the whole set,
            // together with the chosen entry for that set or null.
            rows.add(new CustomItemView(this, entry.getValue().get(0), chosenSet(entry.getKey()), showErrors));
        }
        // A fresh adapter is made each time, so after a pick the rows match the current JSON.
        adapter = new ItemAdapter(this, rows);
        listView.setAdapter(adapter);
    }

    /** The dialog of one set, with the items chosen before checked. */
    private void openSet(CustomItemView setView) {
        // chosen is null when nothing has been picked, and then every checkbox stays clear.
        JSONObject chosen = chosenSet(setView.customItemRow.getCustomSetId());
        List<CustomItemView2> items = new ArrayList<>();
        try {
            for (CustomItemRow row : customSets.get(setView.customItemRow.getCustomSetId())) {
                CustomItemView2 item = new CustomItemView2(this, row);
                if (chosen != null && chosen.has("items")) {
                    // An item row is checked when any chosen item's custom_item_id equals its id;
                    // a duplicate id just checks it again.
                    for (JSONObject itemJson : ItemJsonHelper.toJsonObjectList(chosen.getJSONArray("items"))) {
                        if (row.getId().equals(itemJson.getString("custom_item_id"))) {
                            item.iconView.setImageResource(R.drawable.ic_checkbox_after);
                            item.row3.setIsSelected(true);
                            item.isSelected = true;
                        }
                    }
                }
                items.add(item);
            }
        } catch (Exception e) {
            AppUtil.reportException(e);
        }
        CustomItemSelectDialog dialog = new CustomItemSelectDialog(this, items, setView);
        dialog.listener = this;
        // This activity is the dialog's listener, so the picks come back through onSelected.
        dialog.show();
    }

    /** Replaces the set's items in the goods' custom_set; a set left without items is dropped. */
    @Override
    public void onSelected(List<CustomItemView2> selectedItems, CustomItemRow parentRow) {
        try {
            JSONObject goodsJson = goodsJson();
            JSONArray sets = goodsJson.has("custom_set") ? goodsJson.getJSONArray("custom_set") : new JSONArray();
            // Walking backwards keeps the indexes not yet visited valid while matches are removed,
            // so every entry for the set goes, duplicates included.
            for (int i = sets.length() - 1; i >= 0; i--) {
                if (parentRow.getCustomSetId().equals(sets.getJSONObject(i).getString("custom_set_id"))) {
                    // removeAt returns an array that replaces sets, and the put below writes that
                    // array back.
                    sets = ItemJsonHelper.removeAt(i, sets);
                }
            }
            // An empty pick leaves the set out, so chosenSet gives null for it and a required set
            // then fails confirm.
            if (selectedItems.size() > 0) {
                JSONObject set = ItemJsonHelper.customSetToJson(parentRow);
                JSONArray items = new JSONArray();
                for (CustomItemView2 item : selectedItems) {
                    items = ItemJsonHelper.appendCustomItem(item.row3, items);
                }
                set.put("items", items);
                sets.put(set);
            }
            // The array is written back even when it was created above, which is how the first
            // pick creates custom_set.
            goodsJson.put("custom_set", sets);
        } catch (Exception e) {
            AppUtil.reportException(e);
        }
        // The rows are redrawn even when the write failed, from whatever the JSON holds.
        showCustomSets(false);
    }

    /** Returns the product with RESULT_OK, unless a required set is still without an item. */
    private void confirm() {
        for (Map.Entry<String, ArrayList<CustomItemRow>> entry : customSets.entrySet()) {
            // Whether a set is required is read from its first item. The check stops at the first
            // missing set, shows a toast and redraws the rows with showErrors on.
            if (entry.getValue().get(0).isRequire() && chosenSet(entry.getKey()) == null) {
                Toast.makeText(this, "資料填寫不完整", Toast.LENGTH_SHORT).show();
                showCustomSets(true);
                return;
            }
        }
        Intent result = new Intent();
        // The whole product JSON goes back, carrying this goods' picks inside its combo_sub.
        result.putExtra("json_data", productJson.toString());
        setResult(RESULT_OK, result);
        finish();
    }

    /** The goods' entry for one set in custom_set, or null when nothing is chosen for it. */
    private JSONObject chosenSet(String customSetId) {
        try {
            // Going through goodsJson can add this goods to the combo_sub even when the call only
            // reads.
            JSONObject goodsJson = goodsJson();
            // A goods without custom_set, or whose set was cleared, gives null.
            if (goodsJson.has("custom_set")) {
                for (JSONObject set : ItemJsonHelper.toJsonObjectList(goodsJson.getJSONArray("custom_set"))) {
                    if (customSetId.equals(set.getString("custom_set_id"))) {
                        return set;
                    }
                }
            }
        } catch (Exception e) {
            AppUtil.reportException(e);
        }
        return null;
    }

    /** This goods inside the combo item's combo_sub, added there when it is not yet. */
    private JSONObject goodsJson() throws Exception {
        // Throws when the product JSON has no combo_sub; both callers catch the exception.
        JSONArray subs = productJson.getJSONArray("combo_sub");
        for (int i = 0; i < subs.length(); i++) {
            JSONObject sub = subs.getJSONObject(i);
            if (comboItem.getId().equals(sub.getString("combo_sub_id"))) {
                // With no goods array yet, one holding this goods is created, and the loop below
                // then finds it.
                if (!sub.has("goods")) {
                    sub.put("goods", ItemJsonHelper.appendGoods(goods, new JSONArray()));
                }
                JSONArray goodsArray = sub.getJSONArray("goods");
                for (int j = 0; j < goodsArray.length(); j++) {
                    if (goods.getId().equals(goodsArray.getJSONObject(j).getString("goods_id"))) {
                        return goodsArray.getJSONObject(j);
                    }
                }
                // Goods that are not in the array are appended; the returned array is written back
                // to sub, and its last element is the new entry.
                goodsArray = ItemJsonHelper.appendGoods(goods, goodsArray);
                sub.put("goods", goodsArray);
                return goodsArray.getJSONObject(goodsArray.length() - 1);
            }
        }
        // When no combo_sub matches the combo item's id, nothing is added, chosenSet reports the
        // exception and returns null, and onSelected drops the pick.
        throw new IllegalStateException("no combo item " + comboItem.getId());
    }
}
