/*
 * Lets the user pick the spec, add-ons and quantity for one goods item or one combo, then saves
 * the choice as a cart entry. The whole selection lives in productJson. onCreate seeds it from the
 * Intent extras, and the spec dialog, the add-on dialog, the quantity buttons and the results of
 * ComboGoodsSelectActivity or CustomItemActivity change or replace it. The lists are rebuilt from
 * it after each change. Add-on sets come from the getCustomSetList API into customSetMap, which
 * both the display and the checks read. On add to cart, validateCustomSets or isComboComplete
 * gates the step, prices are summed into productJson, and it is stored as a TempProductRow before
 * the screen closes with RESULT_OK.
 */
package app.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.ComboItemRow;
import tw.com.quavazo.android.pi.rows.ComboRow;
import tw.com.quavazo.android.pi.rows.CustomItemRow;
import tw.com.quavazo.android.pi.rows.GoodsRow;
import tw.com.quavazo.android.pi.rows.GoodsSpecRow;
import tw.com.quavazo.android.pi.rows.StoreRow;
import tw.com.quavazo.android.pi.rows.TempProductRow;

/**
 * 選擇商品細項/數量的畫面
 */
public class GoodsOptionActivity extends BaseActivity implements SpecSelectDialog.SelectionListener, CustomItemSelectDialog.SelectionListener {

    /**
     * Set once in onCreate from the type of the "product" extra, and read by the add-to-cart
     * handler to choose the combo or the single-goods path.
     */
    private boolean isCombo = false;
    private TextView amountText;
    private ImageView decreaseButton;
    private ImageView increaseButton;
    private ListView specListView;
    private ItemAdapter specAdapter;
    /**
     * One adapter shared by both product kinds, because both fill customListView: it holds
     * CustomItemView rows for single goods and ComboItemView rows for combos. It is created on
     * first display and later only has its mItems swapped.
     */
    private ItemAdapter itemAdapter;
    private ArrayList<GoodsSpecView> specRows; //規格
    private ArrayList<CustomItemView> customRows; //加料
    /**
     * Replaced by a fresh list on every showComboItems call, so views from an earlier display are
     * not kept.
     */
    private ArrayList<ComboItemView> comboItems; // 組合商品內單品
    private ListView customListView;
    private BottomButtonBar addToCartButton;

    //客製化資料(相等於加料)
    private HashMap<String, ArrayList<CustomItemRow>> customSetMap = new HashMap<String, ArrayList<CustomItemRow>>();
    /**
     * Only one of comboRow and goodsRow is set, matching isCombo; the other stays null.
     */
    private ComboRow comboRow;
    private GoodsRow goodsRow;
    /**
     * The cart entry being built, shared by every handler here. Single goods keep their add-ons at
     * the top level under custom_set. Combos keep them per sub-item under
     * combo_sub[i].goods[j].custom_set. After a child activity returns, the whole object is
     * replaced by the JSON it sends back.
     */
    private JSONObject productJson;
    /**
     * Starts at 1 and is kept equal to productJson's "amount" by the quantity buttons.
     * showComboItems reads it back from the JSON, so a quantity survives the JSON being replaced.
     */
    private int amount = 1;

    private String categoryId;
    private String categoryName;
    private StoreRow store;
    /**
     * Whatever was passed as the "product" extra; only GoodsRow or ComboRow lead to a usable
     * screen.
     */
    private Object selectedProduct;
    /**
     * 組合商品內單品/客製化對照價格
     * <p>Key：組合商品內單品id<br>
     * Value：客製化金額</p>
     */
    private HashMap<String, Integer> comboSubPrices = new HashMap<String, Integer>();

    /**
     * Reassigned on each showComboItems call. It is attached to productJson only when productJson
     * has no combo_sub yet.
     */
    private JSONArray comboSubArray;

    /**
     * True only while the lists are redrawn right after a failed check, so the row views can mark
     * missing choices. It is set back to false straight after.
     */
    private boolean showErrors = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Assigned before super.onCreate runs.
    	themeResId = R.string.brand_integrates;
    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_option);
        initToolbar();

        amountText = (TextView) findViewById(R.id.amount_text);
        decreaseButton = (ImageView) findViewById(R.id.decrease_button);
        decreaseButton.setOnClickListener(decreaseListener);
        increaseButton = (ImageView) findViewById(R.id.increase_button);
        increaseButton.setOnClickListener(increaseListener);
        specListView = (ListView) findViewById(R.id.spec_list);
        customListView = (ListView) findViewById(R.id.custom_list);
        addToCartButton = (BottomButtonBar) findViewById(R.id.add_to_cart_buttom_bar);
        addToCartButton.setOnClickListener(addToCartListener);
        specRows = new ArrayList<GoodsSpecView>();
        comboItems = new ArrayList<ComboItemView>();
        customRows = new ArrayList<CustomItemView>();
        // productJson starts empty here; the branches below fill in keys according to the product
        // kind.
        try {
            productJson = new JSONObject();
        } catch (Exception e) {
            AppUtil.reportException(e);
        }

        //get args
        store = (StoreRow) getIntent().getSerializableExtra("store");
        categoryId = getIntent().getStringExtra("category_id");
        categoryName = getIntent().getStringExtra("category_name");
        selectedProduct = getIntent().getSerializableExtra("product");
        // Any other extra, or none, returns early: the layout is shown but productJson gets no
        // keys and no lists are filled.
        if (selectedProduct instanceof GoodsRow) {
            isCombo = false;
        } else
        if (selectedProduct instanceof ComboRow) {
            isCombo = true;
        } else {
            return;
        }

        if (isCombo) {
            comboRow = (ComboRow) selectedProduct;
            //set title
            String title = comboRow.getComboGroupName();
            // Names of more than 8 characters are cut to their first 5 plus "....". A 10-character
            // name shows 5 characters and the dots, while one of 6 to 8 characters is shown whole.
            if (comboRow.getComboGroupName().length() > 8) {
                title = comboRow.getComboGroupName().substring(0, 5) + "....";
            }
            setTitleText(title + " $" + comboRow.getPrice());
            //set amount
            amountText.setText("數量 " + String.valueOf(amount));
            //set spec
            try {
                // A combo's base price is the combo price. Add-on prices are added to it only when
                // the item goes into the cart.
                productJson.put("is_combo", "Y");
                productJson.put("category_id", categoryId);
                productJson.put("category_name", categoryName);
                productJson.put("combo_group_id", comboRow.getId());
                productJson.put("combo_group_name", comboRow.getComboGroupName());
                productJson.put("price", comboRow.getPrice());
                productJson.put("amount", amount);
            } catch (Exception e) {
                AppUtil.reportException(e);
            }

            // showErrors is false here, so the first display marks nothing as missing.
            showComboItems(comboRow, showErrors);
            // The sets of each sub-item's single goods are asked for now, so that
            // isComboComplete knows which of them are required before the first add.
            for (ComboItemRow comboItemRow: comboRow.getComboItems()) {
                if (comboItemRow.getGoods().size() == 1) {
                    loadCustomSets(comboItemRow.getGoods().get(0));
                }
            }

        } else {
            // Only single goods use the spec list; it stays hidden for combos.
            specListView.setVisibility(View.VISIBLE);
            goodsRow = (GoodsRow) selectedProduct;
            // The default spec supplies the starting id, name and price. If there is none,
            // productJson gets no price until a spec is picked.
            final GoodsSpecRow initialSelectedSpec = goodsRow.getDefaultSpecRow();
            try {
                productJson.put("is_combo", "N");
                productJson.put("goods_id", goodsRow.getId());
                productJson.put("category_id", categoryId);
                productJson.put("category_name", categoryName);
                productJson.put("category_name", categoryName);
                productJson.put("goods_name", goodsRow.getGoodsName());
                productJson.put("combo_group_id", "");
                productJson.put("combo_group_name", "");
                productJson.put("amount", amount);
                if (initialSelectedSpec != null) {
                    productJson.put("goods_spec_id", initialSelectedSpec.getId());
                    productJson.put("goods_spec_name", initialSelectedSpec.getSpecName());
                    productJson.put("price", initialSelectedSpec.getPrice());
                }
            } catch (Exception e) {
                AppUtil.reportException(e);
            }
            //set title
            String title = goodsRow.getGoodsName();
            if (goodsRow.getGoodsName().length() > 8) {
                title = goodsRow.getGoodsName().substring(0, 5) + "....";
            }
            // The price is appended to the title only when a default spec exists.
            setTitleText(initialSelectedSpec != null ? title + " $" + initialSelectedSpec.getPrice() : title);
            final List<GoodsSpecView2> specViews = new ArrayList<GoodsSpecView2>();
            // A spec picker is built only for goods with more than one spec. Each choice in the
            // dialog is a GoodsSpecView2, and the default one starts checked.
            if (goodsRow.getSpecs().size() > 1) {
                for (GoodsSpecRow spec: goodsRow.getSpecs()) {
                    GoodsSpecView2 specView = new GoodsSpecView2(this, spec);
                    if (spec.getId().equals(initialSelectedSpec.getId())) {
                        specView.imageView.setImageResource(R.drawable.ic_checkbox_after);
                        specView.isSelected = true;
                    }
                    specViews.add(specView);
                }
                //set spec
                specRows = new ArrayList<GoodsSpecView>();
                // The visible list holds a single row showing the current spec. Tapping it opens
                // the full choice; onSelectionConfirmed swaps the row when a new spec is picked.
                GoodsSpecView specRow = new GoodsSpecView(this, initialSelectedSpec);
                specRows.add(specRow);
                specAdapter = new ItemAdapter(this, specRows);
                specListView.setAdapter(specAdapter);
                specListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        specAdapter.mItems.get(position);
                        // The dialog reports back through onSelectionConfirmed, since this
                        // activity is set as its listener.
                        SpecSelectDialog dialog = new SpecSelectDialog(GoodsOptionActivity.this, specViews);
                        dialog.listener = GoodsOptionActivity.this;
                        dialog.show();
                    }
                });
            }
            //set accessory
            if (goodsRow.getCustomIds().size() > 0) {
                try {
                    JSONObject args = new JSONObject();
                    args.put("store_id", store.getId());
                    args.put("category_id", categoryId);
                    args.put("goods_id", goodsRow.getId());
                    args.put("custom_set", new JSONArray(goodsRow.getCustomIds()));
                    args.put("start_time", "");
                    args.put("end_time", "");
                    String url = AppUtil.getSecureApiUrl("/api/mpos/store/goods/getCustomSetList");
                    ApiRequest2 request = new ApiRequest2(url, args, new Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            JSONObject json = (JSONObject) response;
                            try {
                                // The response object carries its payload as a string under
                                // "response", which is parsed again. "result" is then either
                                // "success" or "failure".
                                final JSONObject resultJson = new JSONObject(json.getString("response"));
                                if ("success".equals(resultJson.getString("result"))) {
                                    JSONObject data = resultJson.getJSONObject("data");
                                    //add to map
                                    for (String customSetId: goodsRow.getCustomIds()) {
                                        ArrayList<CustomItemRow> itemRows = new ArrayList<CustomItemRow>();
                                        // Under "data", each set id maps to a string that holds a
                                        // JSON array of items. A set id missing from "data" gets
                                        // no entry in customSetMap, so it is neither shown nor
                                        // checked.
                                        if (data.has(customSetId)) {
                                            JSONArray itemArray = new JSONArray(data.getString(customSetId));
                                            for (int i = 0; i < itemArray.length(); i ++) {
                                                JSONObject itemJson = itemArray.getJSONObject(i);
                                                CustomItemRow itemRow = new CustomItemRow(itemJson);
                                                itemRows.add(itemRow);
                                            }
                                            customSetMap.put(customSetId, itemRows);
                                        }
                                    }
                                    // The add-on rows are drawn only after the answer arrives, so
                                    // the list stays empty until then.
                                    showCustomSets(customSetMap, showErrors);
                                } else
                                if ("failure".equals(resultJson.getString("result"))) {
                                    // A "failure" result shows a no-result dialog; any other
                                    // result value does nothing.
                                    ConfirmDialog dialogBuilder = new ConfirmDialog(GoodsOptionActivity.this, R.string.message_no_result);
                                    dialogBuilder.show();
                                }
                            } catch (Exception e) {
                                AppUtil.reportException(e);
                            }
                        }
                    }, errorListener);
                    // The activity is held through a WeakReference, which does not stop it from
                    // being garbage collected while the request waits.
                    request.contextRef = new WeakReference<>(this);
                    AppUtil.getInstance().addToRequestQueue(request, false);
                } catch (Exception e) {
                    AppUtil.reportException(e);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Adds one CustomItemView per add-on set in itemMap to customRows, then shows customRows in
     * the shared adapter. Because rows are appended, the callers that redraw (add to cart and
     * onSelected) first reset customRows to a new list. Tapping a row opens CustomItemSelectDialog
     * listing that set's items, with the ones already in productJson checked; the dialog answers
     * through onSelected.
     */
    private void showCustomSets(HashMap<String, ArrayList<CustomItemRow>> itemMap,
                                boolean showErrors) {

        //custom
        addToCartButton.enable();
        // HashMap gives no fixed order, so the set rows may come out in any order.
        for (Map.Entry<String, ArrayList<CustomItemRow>> entry: itemMap.entrySet()) {
            //custom set json:
        	List<CustomItemRow> itemRows = entry.getValue();
            JSONObject productJsonCustomSet = null;
            try {
                // Looks for this set's entry in the top-level custom_set array. If none is found,
                // productJsonCustomSet stays null, meaning nothing in the set is chosen yet.
                if (productJson.has("custom_set")) {
                    //combo > custom_set
                    JSONArray customSetArray = productJson.getJSONArray("custom_set");
                    List<JSONObject> customSetList = ItemJsonHelper.toJsonObjectList(customSetArray);
                    for (JSONObject jsonObject: customSetList) {
                        if (jsonObject.getString("custom_set_id").equals(entry.getKey())) {
                            productJsonCustomSet = jsonObject;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                AppUtil.reportException(e);
            }
            // The first item row of a set stands for the whole set, so each set in the map needs
            // at least one row here.
            CustomItemView item = new CustomItemView(this, itemRows.get(0), productJsonCustomSet, showErrors);
            customRows.add(item);
        }
        // The first call creates and attaches the adapter. Later calls give it the new list and
        // call notifyDataSetChanged, so the ListView keeps the same adapter.
        if (itemAdapter == null) {
            itemAdapter = new ItemAdapter(GoodsOptionActivity.this, customRows);
            customListView.setAdapter(itemAdapter);
        } else {
            itemAdapter.mItems = customRows;
            itemAdapter.notifyDataSetChanged();
        }
        //click handler
        customListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                CustomItemView customItemView = (CustomItemView) itemAdapter.mItems.get(position);
                List<CustomItemView2> itemView2s = new ArrayList<CustomItemView2>();
                // All items of the tapped row's set, from the same map that was passed in, so the
                // dialog lists every choice and not only the chosen ones.
                List<CustomItemRow> allItemsInCurrentSet = itemMap.get(customItemView.customItemRow.getCustomSetId());
                List<JSONObject> selectedJsonCustomItems = new ArrayList<JSONObject>();
                try {
                    if (productJson.has("custom_set")) {
                        JSONArray customSetArray = productJson.getJSONArray("custom_set");
                        for (int i = 0; i < customSetArray.length(); i ++) {
                            JSONObject customSetJson = customSetArray.getJSONObject(i);
                            if (customItemView.customItemRow.getCustomSetId().equals(customSetJson.getString("custom_set_id"))) {
                                if (customSetJson.has("items")) {
                                    selectedJsonCustomItems = ItemJsonHelper.toJsonObjectList(customSetJson.getJSONArray("items"));
                                }
                            }
                        }
                    }
                    for (int j = 0; j < allItemsInCurrentSet.size(); j++) {
                        CustomItemView2 customItemView2;
                        boolean isSelected = false;
                        // An item counts as chosen when its id equals a custom_item_id in the
                        // stored items. With 3 items A, B, C and stored items [B], only B's view
                        // is checked and marked selected.
                        if (selectedJsonCustomItems.size() != 0) {
                            for (JSONObject customItemJson: selectedJsonCustomItems) {
                                if (allItemsInCurrentSet.get(j).getId().equals(customItemJson.getString("custom_item_id"))) {
                                    isSelected = true;
                                    break;
                                }
                            }
                        }
                        if (isSelected) {
                            customItemView2 = new CustomItemView2(GoodsOptionActivity.this, allItemsInCurrentSet.get(j));
                            customItemView2.iconView.setImageResource(R.drawable.ic_checkbox_after);
                            customItemView2.row3.setIsSelected(true);
                            customItemView2.isSelected = true;
                            itemView2s.add(customItemView2);
                        } else {
                            itemView2s.add(new CustomItemView2(GoodsOptionActivity.this, allItemsInCurrentSet.get(j)));
                        }
                    }
                } catch (Exception e) {
                    AppUtil.reportException(e);
                }
                // The tapped view is passed along so onSelected gets its customItemRow back as
                // parentRow and knows which set to update.
                CustomItemSelectDialog dialog = new CustomItemSelectDialog(GoodsOptionActivity.this, itemView2s, customItemView);
                dialog.listener = GoodsOptionActivity.this;
                dialog.show();
            }

        });
    }

    /**
     * Builds one ComboItemView per combo sub-item from productJson and routes taps to
     * ComboGoodsSelectActivity or CustomItemActivity. It is called at start, after a failed
     * completeness check with showErrors set, and after either child activity returns. A combo
     * with no sub-items returns at once and shows nothing.
     */
    private void showComboItems(ComboRow comboRow, boolean showErrors) {
        if (comboRow.getComboItems().size() == 0) {
            return;
        }
        try {
            // Reads the quantity back from productJson. After a child activity has replaced
            // productJson, the field and label then match the amount in the returned JSON.
            if (productJson.has("amount")) {
                amount = Integer.valueOf(productJson.getString("amount"));
                amountText.setText("數量 " + String.valueOf(amount));
            }
            comboItems = new ArrayList<ComboItemView>();
            // When productJson already has combo_sub, on any later call or with JSON from a child
            // activity, the sub-item objects below are put into this new array only. productJson's
            // own combo_sub, with the choices already made, stays as it is.
            comboSubArray = new JSONArray();
            for (int i = 0; i < comboRow.getComboItems().size(); i++) {
                ComboItemView view = new ComboItemView(GoodsOptionActivity.this, comboRow.getComboItems().get(i), productJson, showErrors);
                comboItems.add(view);
                //add subitems to combo_sub
                if (!productJson.has("combo_sub")) {
                    comboSubArray = new JSONArray();
                    productJson.put("combo_sub", comboSubArray);
                }
                JSONObject comboSubItem = new JSONObject();
                comboSubItem.put("combo_sub_id", comboRow.getComboItems().get(i).getId());
                comboSubItem.put("combo_sub_name", comboRow.getComboItems().get(i).getComboSubName());
                // A sub-item with exactly one goods has it filled in now, with an empty
                // custom_set, so isComboComplete checks its required sets before any is chosen.
                // With more goods, goods is added only after one is picked in
                // ComboGoodsSelectActivity.
                if (comboRow.getComboItems().get(i).getGoods().size() == 1) {
                    JSONArray goodsArray = new JSONArray();
                    GoodsRow goodsRow = comboRow.getComboItems().get(i).getGoods().get(0);
                    goodsArray = ItemJsonHelper.appendGoods(goodsRow, goodsArray);
                    goodsArray.getJSONObject(0).put("custom_set", new JSONArray());
                    comboSubItem.put("goods", goodsArray);
                }
                comboSubArray.put(comboSubItem);
            }
        } catch (Exception e) {
            AppUtil.reportException(e);
        }
        // Same reuse rule as in showCustomSets: the shared adapter is created once and after that
        // only gets a new item list.
        if (itemAdapter == null) {
            itemAdapter = new ItemAdapter(GoodsOptionActivity.this, comboItems);
            customListView.setAdapter(itemAdapter);
        } else {
            itemAdapter.mItems = comboItems;
            itemAdapter.notifyDataSetChanged();
        }
        customListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The sub-item is flagged as selected on its row object before the child activity
                // opens.
                ComboItemView comboItemView = (ComboItemView) itemAdapter.mItems.get(position);
                comboItemView.comboItem.setIsSelected(true);
                try {
                    // A sub-item with more than one goods first needs a goods picked, so it opens
                    // ComboGoodsSelectActivity. With exactly one goods, that goods goes straight
                    // to CustomItemActivity for its add-ons. Both get the current productJson as a
                    // string and send back the edited JSON.
                    if (comboItemView.comboItem.getGoods().size() > 1) {
                        Intent intent = new Intent(GoodsOptionActivity.this, ComboGoodsSelectActivity.class);
                        intent.putExtra("product", comboItemView.comboItem);
                        intent.putExtra("json_product", productJson.toString());
                        intent.putExtra("store_id", store.getId());
                        intent.putExtra("category_id", categoryId);
                        // Request code 10 is matched in onActivityResult to take the JSON back.
                        startActivityForResult(intent, 10);
                    } else {
                        Intent intent = new Intent(GoodsOptionActivity.this, CustomItemActivity.class);
                        intent.putExtra("product", comboItemView.comboItem);
                        intent.putExtra("goods", (Serializable) comboItemView.comboItem.getGoods().get(0));
                        intent.putExtra("json_product", productJson.toString());
                        intent.putExtra("store_id", store.getId());
                        intent.putExtra("category_id", categoryId);
                        // Request code 20 is handled the same way as 10 in onActivityResult.
                        startActivityForResult(intent, 20);
                    }
                    // The new screen slides in from the right while this one stays in place.
                    overridePendingTransition(R.anim.slide_in_right, R.anim.stable);
                } catch (Exception e) {
                    AppUtil.reportException(e);
                }
            }
        });


    }

    /**
     * Checks, prices and saves the current selection as a cart entry, then closes the screen with
     * RESULT_OK. A closed store, an incomplete selection or any exception stops it before the
     * save, and the screen stays open.
     */
    private View.OnClickListener addToCartListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            try {
                // A closed store blocks the add with a dialog before any check or price step.
                if (!store.isOpen()) {
                    new ConfirmDialog(GoodsOptionActivity.this, "商家休息中\n商品無法加入購物車").show();
                    return;
                }
                if (isCombo) {
                    // On an incomplete combo, the rows are redrawn once with showErrors true so
                    // missing choices can be marked. The flag is cleared straight after, so later
                    // redraws are normal.
                    if (!isComboComplete(comboRow)) {
                        //資料填寫
                    	showErrors = true;
                        Toast.makeText(GoodsOptionActivity.this, "資料填寫不完整", Toast.LENGTH_SHORT).show();
                        showComboItems(comboRow, showErrors);
                        showErrors = false;
                        return;
                    }
                    //計算分項金額
                    if (productJson.has("combo_sub")) {
                        JSONArray comboSubArray = productJson.getJSONArray("combo_sub");
                        for (int i = 0; i < comboSubArray.length(); i ++) {
                            int subAmount = 0;
                            JSONObject comboSubCustomJson = comboSubArray.getJSONObject(i);
                            if (comboSubCustomJson.has("goods")) {
                                JSONArray goodsArray = comboSubCustomJson.getJSONArray("goods");
                                for (int j = 0; j < goodsArray.length(); j ++) {
                                    int goodsCustomPrice = 0;
                                    final JSONObject productJsonGoods = goodsArray.getJSONObject(j);
                                    if (productJsonGoods.has("custom_set")) {
                                        JSONArray customSetJsonArray = productJsonGoods.getJSONArray("custom_set");
                                        for (int k = 0; k < customSetJsonArray.length(); k ++) {
                                            int customSetCustomPrice = 0;
                                            JSONObject customSetJson = customSetJsonArray.getJSONObject(k);
                                            if (customSetJson.has("items")) {
                                                JSONArray customItemsJsonArray = customSetJson.getJSONArray("items");
                                                for (int m = 0; m < customItemsJsonArray.length(); m ++) {
                                                    final JSONObject itemJson = customItemsJsonArray.getJSONObject(m);
                                                    int price = Integer.valueOf(itemJson.getString("price"));
                                                    customSetCustomPrice += price;
                                                }
                                            }
                                            goodsCustomPrice += customSetCustomPrice;
                                        }
                                    } else {
                                        // Goods without a custom_set key get an empty array, so
                                        // the saved JSON has the key for every goods.
                                        productJsonGoods.put("custom_set", new JSONArray());
                                    }
                                    subAmount += goodsCustomPrice;
                                }
                            }
                            // Stored by sub-item id, so a repeated id keeps only its last amount
                            // and is not counted twice.
                            comboSubPrices.put(comboSubCustomJson.getString("combo_sub_id"), subAmount);
                        }
                    }
                    //客製化總金額
                    int comboSubTotalAmount = 0;
                    // The combo's add-on total is the sum of the per-sub-item amounts in
                    // comboSubPrices.
                    for (Map.Entry<String, Integer> entry: comboSubPrices.entrySet()) {
                        comboSubTotalAmount += entry.getValue();
                    }
                    // Combo price 100, add-ons 15 and 0, amount 2: custom_price 15, original_price
                    // 100, price 115, total_charge 230.
                    productJson.put("custom_price", comboSubTotalAmount);
                    productJson.put("original_price", comboRow.getPrice()); //原始金額
                    productJson.put("price", comboRow.getPrice() + comboSubTotalAmount); //單品價格
                    productJson.put("total_charge", amount * (comboRow.getPrice() + comboSubTotalAmount)); //整筆金額
                } else {
                    //validate
                    if (!validateCustomSets()) {
                    	showErrors = true;
                        Toast.makeText(GoodsOptionActivity.this, "資料填寫不完整", Toast.LENGTH_SHORT).show();
                        customRows = new ArrayList<CustomItemView>();
                        showCustomSets(customSetMap, showErrors);
                        showErrors = false;
                        return;
                    }
                    addToCartButton.enable();
                    productJson.put("is_combo", "N");
                    int itemTotalCustomPrice = 0;
                    // Adds up the prices of all chosen items over all top-level sets. With sets
                    // holding 10 and 5 the total is 15, and with no custom_set key it is 0.
                    if (productJson.has("custom_set")) {
                        JSONArray customSetJsonArray = productJson.getJSONArray("custom_set");
                        for (int j = 0; j < customSetJsonArray.length(); j ++) {
                            final JSONObject customSetJson = customSetJsonArray.getJSONObject(j);
                            int customSetTotalPrice = 0;
                            if (customSetJson.has("items")) {
                                JSONArray itemsJsonArray = customSetJson.getJSONArray("items");
                                for (int k = 0; k < itemsJsonArray.length(); k ++) {
                                    final JSONObject itemJson = itemsJsonArray.getJSONObject(k);
                                    int price = Integer.valueOf(itemJson.getString("price"));
                                    customSetTotalPrice += price;
                                }
                            }
                            itemTotalCustomPrice += customSetTotalPrice;
                        }
                    } else {
                        // An empty array is written when nothing was chosen, so the saved entry
                        // always has custom_set.
                        productJson.put("custom_set", new JSONArray());
                    }
                    productJson.put("custom_price", itemTotalCustomPrice);
                    // original_price must be read before price is overwritten on the next line;
                    // reversing them would make original_price include the add-ons.
                    productJson.put("original_price", Integer.valueOf(productJson.getString("price")));
                    productJson.put("price", Integer.valueOf(productJson.getString("price")) + itemTotalCustomPrice); //單品價格
                    // total_charge uses the price just updated. Spec price 50, add-ons 15, amount
                    // 3: price 65 and total_charge 195.
                    productJson.put("total_charge", amount * Integer.valueOf(productJson.getString("price")));
                }
                //add to cart
                JSONObject json = productJson;
                AppUtil.prepareSession();
                TempProductRow row = new TempProductRow();
                // The id is the store id, "_", the text of a random double from 0 up to 50, then
                // the character "1", because the + 1 joins a string. Store S1 with a random value
                // of 0.5 gives "S1_25.01".
                row.setId(store.getId() + "_" + String.valueOf(Math.random() * 50) + 1);
                row.setJsonProduct(productJson.toString());
                TempProductStore.getInstance();
                try {
                    // restoreProduct runs before the database write and protectProduct after it.
                    TempProductStore.restoreProduct(row);
                    PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
                    // The DAO is fetched on first use and kept on the shared helper for later
                    // writes.
                    if (helper.tempProductDao == null) {
                        helper.tempProductDao = helper.getDao(TempProductRow.class);
                    }
                    helper.tempProductDao.createOrUpdate(row);
                    TempProductStore.protectProduct(row);
                    //update cart
                    ProductUpdateService.enqueueProductUpdate(GoodsOptionActivity.this);
                } catch (SQLException e) {
                    AppUtil.reportException(e);
                    // The rethrown SQLException is caught and reported again by the outer catch,
                    // so setResult and finish are skipped and the screen stays open.
                    throw e;
                }
                Intent intent=new Intent();
                // RESULT_OK with an empty Intent tells the caller that an item was added.
                setResult(RESULT_OK, intent);
                finish();
            } catch (Exception e) {
            	AppUtil.reportException(e);
            }
        }
    };

    /**
     * Takes the first item of the dialog's choice as the new spec and copies its id, name and
     * price into productJson, then shows that spec as the single row of the spec list. Nothing
     * happens for goods with one spec or fewer, since no spec list was built for them.
     */
    @Override
    public void onSelectionConfirmed(List<GoodsSpecView2> selectedItems) {
        //update selected spec
        if (goodsRow.getSpecs().size() > 1) {
            GoodsSpecRow specRow = null;
            try {
                // The spec is found by id in goodsRow's own spec list, so the price comes from the
                // goods data and not from the dialog view.
                for (GoodsSpecRow spec: goodsRow.getSpecs()) {
                    if (spec.getId().equals(selectedItems.get(0).specRow.getId())) {
                        specRow = spec;
                        productJson.put("goods_spec_id", spec.getId());
                        productJson.put("goods_spec_name", spec.getSpecName());
                        productJson.put("price", spec.getPrice());
                    }
                }
            } catch (Exception e) {
                AppUtil.reportException(e);
            }
            // A new one-item list replaces the old one, so the spec list always shows only the
            // current spec.
            specRows = new ArrayList<GoodsSpecView>();
            specRows.add(new GoodsSpecView(this, specRow));
            specAdapter.mItems = specRows;
            specAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSelected(List<CustomItemView2> selectedItems, CustomItemRow parentRow) {
        List<CustomItemRow> rows = new ArrayList<CustomItemRow>();
        boolean productJsonHasNoCustomKey = false; //product json沒有custom key
        boolean productJsonHasCustomIdAndSubItem = false; //product json有custom和id
        try {
            //structure is:
            //custom_set:[{custom_set_id:001,items:[{custom_item_id:001...},{custom_item_id:002...}]},]
            //check if json has custom_set key
            if (productJson.has("custom_set")) {
                JSONArray customSetArray = productJson.getJSONArray("custom_set");
                for (int i = 0; i < customSetArray.length(); i ++) {
                    JSONObject customSetJson = customSetArray.getJSONObject(i);
                    if (parentRow.getCustomSetId().equals(customSetJson.getString("custom_set_id"))) {
                        productJsonHasCustomIdAndSubItem = true;
                    }
                }
            } else {
                productJsonHasNoCustomKey = true;
            }

            //product json未有custom key, 應新增
            if (productJsonHasNoCustomKey
                    && selectedItems.size() > 0) {
                JSONArray customSetJsonArray = new JSONArray();
                JSONObject customSetJson = ItemJsonHelper.customSetToJson(selectedItems.get(0).row3);
                JSONArray customItemJsonArray = new JSONArray();
                for (CustomItemView2 customItem: selectedItems) {
                    customItemJsonArray = ItemJsonHelper.appendCustomItem(customItem.row3, customItemJsonArray);
                }
                customSetJson.put("items", customItemJsonArray);
                customSetJsonArray.put(customSetJson);
                productJson.put("custom_set", customSetJsonArray);
            }
            //若有custom, 應刪除
            if (!productJsonHasNoCustomKey
                    && selectedItems.size() == 0
                    && productJsonHasCustomIdAndSubItem) {
                boolean isCustomSetIdExisted = false;
                boolean isItemExisted = false;
                JSONArray customSetJsonArray = productJson.getJSONArray("custom_set");
                for (int i = 0; i < customSetJsonArray.length(); i ++) {
                    JSONObject customSetJson = customSetJsonArray.getJSONObject(i);
                    if (parentRow.getCustomSetId().equals(customSetJson.getString("custom_set_id"))) {
                        isCustomSetIdExisted = true;
                        // removeAt returns the shortened array, which is kept and stored back into
                        // productJson after the loop.
                        customSetJsonArray = ItemJsonHelper.removeAt(i, customSetJsonArray);
                        if (customSetJsonArray.length() == 0) {
                            isItemExisted = true;
                        }
                    }
                }
                if (isCustomSetIdExisted) {
                	productJson.put("custom_set", customSetJsonArray);
                    if (isItemExisted) {
                        //若custom在json內沒有item, 應刪除custom
                        productJson.remove("custom_set");
                    }
                }
            }
            //若custom在json內已存在, 應更新
            if (productJsonHasNoCustomKey == false
                    && selectedItems.size() > 0) {
                if (productJsonHasCustomIdAndSubItem) {
                    //add all items into list
                    for (CustomItemView2 itemRow: selectedItems) {
                        if (!rows.contains(itemRow.row3)) {
                            rows.add(itemRow.row3);
                        }
                    }
                    JSONArray customSetArray = productJson.getJSONArray("custom_set");
                    for (int i = 0; i < customSetArray.length(); i ++) {
                        boolean productJsonHasCustomIdAndSubItemCompared = false;
                        JSONObject customSetJson = customSetArray.getJSONObject(i);
                        // Only the entry whose id matches the chosen items' set has its items
                        // array rebuilt; other sets stay as they were.
                        if (selectedItems.get(0).row3.getCustomSetId().equals(customSetJson.getString("custom_set_id"))) {
                            productJsonHasCustomIdAndSubItemCompared = true;
                        }
                        if (productJsonHasCustomIdAndSubItemCompared) {
                            JSONArray itemsJsonArray = new JSONArray();
                            //add items to json
                            for (CustomItemRow itemRow: rows) {
                                itemsJsonArray = ItemJsonHelper.appendCustomItem(itemRow, itemsJsonArray);
                            }
                            customSetJson.put("items", itemsJsonArray);
                        }
                    }
                } else {
                    //product json內不存在custom和id, 應新增
                    JSONArray customSetJsonArray = productJson.getJSONArray("custom_set");
                    JSONObject customSetJson = ItemJsonHelper.customSetToJson(selectedItems.get(0).row3);
                    JSONArray itemsJsonArray = new JSONArray();
                    //add items to json
                    for (CustomItemView2 itemRow: selectedItems) {
                        itemsJsonArray = ItemJsonHelper.appendCustomItem(itemRow.row3, itemsJsonArray);
                    }
                    customSetJson.put("items", itemsJsonArray);
                    customSetJsonArray.put(customSetJson);
                    productJson.put("custom_set", customSetJsonArray);
                }
            }
        } catch (Exception e) {
        	AppUtil.reportException(e);
        }
        //update selected accessories
        customRows = new ArrayList<CustomItemView>();
        showCustomSets(customSetMap, showErrors);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case 10:
            switch (resultCode) {
            case Activity.RESULT_OK:
                final String jsonData = data.getStringExtra("json_data");
                try {
                    // If the returned text does not parse, the old productJson is kept and the
                    // rows are redrawn from it.
                    productJson = new JSONObject(jsonData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showComboItems(comboRow, showErrors);
                break;
            }
            break;
        case 20:
            switch (resultCode) {
            case Activity.RESULT_OK:
                final String jsonData = data.getStringExtra("json_data");
                try {
                    productJson = new JSONObject(jsonData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showComboItems(comboRow, showErrors);
                break;
            }
            break;
        }
    }

    /**
     * Returns true when every required add-on set in customSetMap has an entry in productJson's
     * top-level custom_set. Sets that have not loaded yet are not in the map and so are not
     * checked. Two required sets with only one entry give 1 != 2 and false. No required set leaves
     * the result true.
     */
    private boolean validateCustomSets() {
        boolean result = true;
        try {
            int customIsRequired = 0;
            int customIsSelected = 0;
            for (Map.Entry<String, ArrayList<CustomItemRow>> entry: customSetMap.entrySet()) {

                // Whether a set is required is read from its first item row.
                boolean isRequired = entry.getValue().get(0).isRequire();
                //若存在且為必選, 檢查item是否存在
                if (isRequired) {
                    // result is set to false as soon as one required set exists; the final
                    // comparison below then decides it.
                    result = false;
                    customIsRequired ++;
                    if (productJson.has("custom_set")) {
                        JSONArray customSetArray = productJson.getJSONArray("custom_set");
                        for (int i = 0; i < customSetArray.length(); i ++) {
                            JSONObject customSetJson = customSetArray.getJSONObject(i);
                            if (entry.getKey().equals(customSetJson.getString("custom_set_id"))) {
                                customIsSelected ++;
                            }
                        }
                    }
                }
            }
            // Entries are counted by set id only. onSelected removes a set's entry when its choice
            // is cleared, so an entry means at least one item was chosen.
            if (!result) {
                if (customIsSelected != customIsRequired) {
                    result = false;
                } else {
                    result = true;
                }
            }
        } catch (Exception e) {
            AppUtil.reportException(e);
        }
        return result;
    }

    /**
     * Decides whether a combo can go into the cart. Each sub-item must have no add-on sets, or
     * have a goods in productJson's combo_sub, and any goods found there must have at least one
     * item in each of its required sets. A required set with nothing chosen returns false at once.
     * Otherwise true needs the count of sub-items without add-ons plus the count of goods found to
     * equal the number of sub-items. With 3 sub-items, 1 without add-ons and 2 goods found, 1 + 2
     * = 3 gives true.
     */
    private boolean isComboComplete(ComboRow comboRow) {
        boolean result = false;
        try {
            //combo_item[i].goods[j].custom_set[k]
            int goodsIsSelected = 0;
            int goodsNoCustomCount = 0;
            // customSetList is reused by the whole check. It is cleared before each required set
            // is counted, so it holds only the current goods' items.
            List<JSONObject> customSetList = new ArrayList<JSONObject>();
            for (int i = 0; i < comboRow.getComboItems().size(); i ++) {
                ComboItemRow comboItemRow = comboRow.getComboItems().get(i);
                //若故量為1, 直接進入
                if (comboItemRow.getGoods().size() == 1) {
                    GoodsRow goodsRow = comboItemRow.getGoods().get(0);
                    //沒有加料
                    if (goodsRow.getCustomIds().size() == 0) {
                        // A single goods with no add-on sets needs no choice, so its sub-item is
                        // counted as done without looking at the JSON.
                        goodsNoCustomCount ++;
                        continue;
                    }
                    if (productJson.has("combo_sub")) {
                        JSONArray comboSubArray = productJson.getJSONArray("combo_sub");
                        for (int j = 0, len = comboSubArray.length(); j < len; j ++) {
                            JSONObject comboSubCustomJson = comboSubArray.getJSONObject(j);
                            //若符合id, 進入
                            if (comboSubCustomJson.getString("combo_sub_id").equals(comboItemRow.getId())) {
                                //若存在, 進入
                                if (comboSubCustomJson.has("goods")) {
                                    JSONArray goodsArray = comboSubCustomJson.getJSONArray("goods");
                                    for (int k = 0; k < goodsArray.length(); k ++) {
                                        JSONObject goodsJson = goodsArray.getJSONObject(k);
                                        // Goods are matched by goods_id inside the combo_sub entry
                                        // whose combo_sub_id equals the sub-item's id.
                                        if (goodsJson.getString("goods_id").equals(goodsRow.getId())) {
                                            //若item存在, 表示item有選
                                            goodsIsSelected ++;
                                            //若有加料, 進入
                                            if (goodsJson.has("custom_set")) {
                                                // onCreate has already asked for this goods' sets.
                                                // loadCustomSets asks again and returns at once with
                                                // whatever customSetMap already holds. Until an
                                                // answer has arrived, none of them has an entry, so
                                                // none is checked as required on this pass.
                                                HashMap<String, ArrayList<CustomItemRow>> customMap = loadCustomSets(goodsRow);
                                                for (Map.Entry<String, ArrayList<CustomItemRow>> entry: customMap.entrySet()) {
                                                    // customSetMap holds every goods' sets; only this goods' own sets are checked.
                                                    if (!goodsRow.getCustomIds().contains(entry.getKey())) {
                                                        continue;
                                                    }
                                                    // Counts the chosen items that belong to this
                                                    // required set, using the flattened list rebuilt
                                                    // just above.
                                                    int itemIsSelected = 0;
                                                    //判斷加料是否為必選
                                                    boolean isRequired = entry.getValue().get(0).isRequire();
                                                    //若為必選, 檢查item
                                                    if (isRequired) {
                                                        //若存在, 進入
                                                        customSetList.clear();
                                                        JSONArray customSetArray = goodsJson.getJSONArray("custom_set");
                                                        for (int l = 0; l < customSetArray.length(); l ++) {
                                                            JSONObject customSetJson = customSetArray.getJSONObject(l);
                                                            if (customSetJson.has("items")) {
                                                                JSONArray itemArray = customSetJson.getJSONArray("items");
                                                                for (int m = 0; m < itemArray.length(); m ++) {
                                                                    JSONObject itemJson = itemArray.getJSONObject(m);
                                                                    JSONObject itemJsonInCustomSet = new JSONObject();
                                                                    itemJsonInCustomSet.put("custom_set_id", customSetJson.getString("custom_set_id"));
                                                                    itemJsonInCustomSet.put("custom_item_id", itemJson.getString("custom_item_id"));
                                                                    itemJsonInCustomSet.put("custom_item_name", itemJson.getString("custom_item_name"));
                                                                    itemJsonInCustomSet.put("price", itemJson.getString("price"));
                                                                    customSetList.add(itemJsonInCustomSet);
                                                                }
                                                            }
                                                        }
                                                        // Each collected item whose custom_set_id equals the
                                                        // required set counts as one chosen item.
                                                        for (JSONObject json: customSetList) {
                                                            if (entry.getKey().equals(json.getString("custom_set_id")))
                                                                itemIsSelected ++;
                                                        }
                                                        //若加料都是為必選, 但未選
                                                        if (itemIsSelected == 0) {
                                                            // One required set with nothing chosen is enough to
                                                            // fail the whole combo, so the remaining sub-items
                                                            // are not looked at.
                                                            return false;
                                                        }
                                                    }
                                                }
                                            }
                                            // Only the first goods with a matching id is counted
                                            // for this sub-item.
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    //若故量大於1, 理論上加料也是必選
                    for (int j = 0; j < comboItemRow.getGoods().size(); j ++) {
                        // Each goods listed for the sub-item is looked up in the JSON, and each
                        // one found adds to goodsIsSelected.
                        GoodsRow goodsRow = comboItemRow.getGoods().get(j);
                        if (productJson.has("combo_sub")) {
                            JSONArray comboSubArray = productJson.getJSONArray("combo_sub");
                            for (int j1 = 0, len = comboSubArray.length(); j1 < len; j1 ++) {
                                JSONObject comboSubCustomJson = comboSubArray.getJSONObject(j1);
                                //若符合id, 進入
                                if (comboSubCustomJson.getString("combo_sub_id").equals(comboItemRow.getId())) {
                                    //若存在, 進入
                                    if (comboSubCustomJson.has("goods")) {
                                        JSONArray goodsArray = comboSubCustomJson.getJSONArray("goods");
                                        for (int k = 0; k < goodsArray.length(); k ++) {
                                            JSONObject goodsJson = goodsArray.getJSONObject(k);
                                            if (goodsJson.getString("goods_id").equals(goodsRow.getId())) {
                                                //若item存在, 表示item有選
                                                goodsIsSelected ++;
                                                
                                                // A picked goods without add-on sets counts as
                                                // chosen and needs nothing more.
                                                if (goodsRow.getCustomIds().size() == 0) {
                                                	break;
                                                }
                                                
                                                //若有加料, 進入
                                                if (goodsJson.has("custom_set")) {
                                                    HashMap<String, ArrayList<CustomItemRow>> customMap = loadCustomSets(goodsRow);
                                                    for (Map.Entry<String, ArrayList<CustomItemRow>> entry: customMap.entrySet()) {
                                                        // customSetMap holds every goods' sets; only this goods' own sets are checked.
                                                        if (!goodsRow.getCustomIds().contains(entry.getKey())) {
                                                            continue;
                                                        }
                                                        int itemIsSelected = 0;
                                                        //判斷加料是否為必選
                                                        boolean isRequired = entry.getValue().get(0).isRequire();
                                                        //若為必選, 檢查item
                                                        if (isRequired) {
                                                            //若存在, 進入
                                                            customSetList.clear();
                                                            JSONArray customSetArray = goodsJson.getJSONArray("custom_set");
                                                            for (int l = 0; l < customSetArray.length(); l ++) {
                                                                JSONObject customSetJson = customSetArray.getJSONObject(l);
                                                                if (customSetJson.has("items")) {
                                                                    JSONArray itemArray = customSetJson.getJSONArray("items");
                                                                    for (int m = 0; m < itemArray.length(); m ++) {
                                                                        JSONObject itemJson = itemArray.getJSONObject(m);
                                                                        JSONObject itemJsonInCustomSet = new JSONObject();
                                                                        itemJsonInCustomSet.put("custom_set_id", customSetJson.getString("custom_set_id"));
                                                                        itemJsonInCustomSet.put("custom_item_id", itemJson.getString("custom_item_id"));
                                                                        itemJsonInCustomSet.put("custom_item_name", itemJson.getString("custom_item_name"));
                                                                        itemJsonInCustomSet.put("price", itemJson.getString("price"));
                                                                        customSetList.add(itemJsonInCustomSet);
                                                                    }
                                                                }
                                                            }
                                                            for (JSONObject json: customSetList) {
                                                                if (entry.getKey().equals(json.getString("custom_set_id")))
                                                                    itemIsSelected ++;
                                                            }
                                                            //若加料都是為必選, 但未選
                                                            if (itemIsSelected == 0) {
                                                                return false;
                                                            }
                                                        }
                                                    }
                                                }
                                                // Stops at the first matching goods, as in the
                                                // single-goods branch.
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            //若item都沒有加料直接回傳TRUE
            if (goodsNoCustomCount == comboRow.getComboItems().size()) {
                // With no sub-item having add-on sets, the combo is complete without any choice.
                return true;
            }
            //若沒有加料的單品加上已選的單品涵蓋所有單品
            if (goodsNoCustomCount + goodsIsSelected == comboRow.getComboItems().size()) {
                // Fewer than the sub-item count means some goods is still missing, so result stays
                // false. A larger count also ends in false.
                return true;
            }
        } catch (Exception e) {
            AppUtil.reportException(e);
        }
        // Also reached after an exception, which is reported and treated as an incomplete combo.
        return result;
    }

    /**
     * Asks the API for a goods' add-on sets and stores them in customSetMap when the answer
     * arrives, without redrawing anything. It returns customSetMap at once, so the caller gets
     * only what earlier answers have filled in. Goods with no custom set ids send no request.
     */
    private HashMap<String, ArrayList<CustomItemRow>> loadCustomSets(final GoodsRow goodsRow) {

        // A goods with no custom set ids skips the request and just gets the map as it stands.
        if (goodsRow.getCustomIds().size() > 0) {
            try {
                JSONObject args = new JSONObject();
                args.put("store_id", store.getId());
                args.put("category_id", categoryId);
                args.put("goods_id", goodsRow.getId());
                args.put("custom_set", new JSONArray(goodsRow.getCustomIds()));
                args.put("start_time", "");
                args.put("end_time", "");
                String url = AppUtil.getSecureApiUrl("/api/mpos/store/goods/getCustomSetList");
                ApiRequest2 request = new ApiRequest2(url, args, new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        JSONObject json = (JSONObject) response;
                        try {
                            final JSONObject resultJson = new JSONObject(json.getString("response"));
                            if ("success".equals(resultJson.getString("result"))) {
                                JSONObject data = resultJson.getJSONObject("data");
                                //add to map
                                for (String customSetId: goodsRow.getCustomIds()) {
                                    ArrayList<CustomItemRow> itemRows = new ArrayList<CustomItemRow>();
                                    if (data.has(customSetId)) {
                                        JSONArray itemArray = new JSONArray(data.getString(customSetId));
                                        for (int i = 0; i < itemArray.length(); i ++) {
                                            JSONObject itemJson = itemArray.getJSONObject(i);
                                            CustomItemRow itemRow = new CustomItemRow(itemJson);
                                            itemRows.add(itemRow);
                                        }
                                        // Entries are added under set id to the one shared map, so
                                        // sets from several goods sit side by side. The same set
                                        // id loaded again overwrites the earlier list.
                                        customSetMap.put(customSetId, itemRows);
                                    }
                                }
                            } else
                            if ("failure".equals(resultJson.getString("result"))) {
                                ConfirmDialog dialogBuilder = new ConfirmDialog(GoodsOptionActivity.this, R.string.message_no_result);
                                dialogBuilder.show();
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
        // Returned before the request has finished; the map is the shared field itself.
        return customSetMap;

    }

    @Override
    public void onBackPressed() {
        MessageDialog dialog = new MessageDialog(this,
                R.string.empty_cart);
        AppUtil.getInstance();
        dialog.confirmButton.setText("確定");
        AppUtil.getInstance();
        dialog.cancelButton.setText("取消");
        dialog.listener = new BaseDialog.ConfirmListener2() {
            @Override
            public void onCancel2() {
                //do nothing
            }

            @Override
            public void onConfirm() {
                finish();
            }
        };
        dialog.show();
    }

    /**
     * Lowers the quantity but never below 1, then writes it to productJson and the label.
     */
    private View.OnClickListener decreaseListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                // At 1 the amount stays 1, but productJson and the label are still written.
                if (amount > 1) {
                    amount --;
                }
                productJson.put("amount", amount);
                amountText.setText("數量 " + String.valueOf(amount));
            } catch (Exception e) {
            	AppUtil.reportException(e);
            }
        }
    };
    
    /**
     * Raises the quantity by one with no upper limit and writes it to productJson and the label.
     */
    private View.OnClickListener increaseListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                amount ++;
                productJson.put("amount", amount);
                amountText.setText("數量 " + String.valueOf(amount));
            } catch (Exception e) {
            	AppUtil.reportException(e);
            }
        }
    };
}
