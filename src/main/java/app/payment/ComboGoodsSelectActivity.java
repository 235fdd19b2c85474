/*
 * Shows the goods of one combo slot as tappable rows and records the tapped goods in the product
 * JSON passed in by the caller. A tap rewrites the matching "combo_sub" entry so that its "goods"
 * array holds only the tapped goods. If that goods has no custom ids, the updated JSON goes
 * straight back to the caller. Otherwise the custom item screen opens under request code 10, and
 * its JSON result is passed back to this screen's caller. jsonProduct is the state the taps share:
 * each tap reads it and then overwrites it.
 */
package app.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.ComboItemRow;
import tw.com.quavazo.android.pi.rows.CustomItemRow;
import tw.com.quavazo.android.pi.rows.GoodsRow;

public class ComboGoodsSelectActivity extends BaseActivity {
    private String storeId;
    private String categoryId;
    /**
     * Product JSON received from the caller; each tap rewrites it, and it is what this screen
     * returns or forwards.
     */
    private String jsonProduct;
    private LinearLayout goodsContainer;
    private ComboItemRow comboItem;
    private HashMap<String,ArrayList<CustomItemRow>> selectedCustomData = new HashMap<String,ArrayList<CustomItemRow>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        themeResId = R.string.screen_combo_goods_select;
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_combo_goods_select);

        this.initViews();

        // ---- get data ----
        storeId = getIntent().getStringExtra("store_id");
        categoryId = getIntent().getStringExtra("category_id");
        comboItem = (ComboItemRow)getIntent().getSerializableExtra("product");
        selectedCustomData = (HashMap<String,ArrayList<CustomItemRow>>)getIntent().getSerializableExtra("selected_custom_data");
        jsonProduct = getIntent().getStringExtra("json_product");

        // ---- set title ----
        this.setTitleText(comboItem.getComboSubName());

        // ---- render goods ----
        goodsContainer = (LinearLayout)findViewById(R.id.goods_container);

        if (comboItem == null) {
            return;
        }

        // Existing rows are cleared before rebuilding, so each goods of the combo item ends up
        // with exactly one row.
        goodsContainer.removeAllViews();

        for (int i=0; i < comboItem.getGoods().size(); i++) {
            final GoodsRow goods    = comboItem.getGoods().get(i);
            String         itemName = goods.getGoodsName();

            // Each row gets its own listener, which captures that row's final goods.
            View.OnClickListener clickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    goods.setIsSelected(true);
                    // 更新 JSON
                    try{
                        // Parsing starts from the current jsonProduct, so a second tap works on
                        // the result of the first.
                        JSONObject selectedJSON = new JSONObject(jsonProduct);
                        if(selectedJSON.has("combo_sub")){
                            JSONArray comboSubJSON = selectedJSON.getJSONArray("combo_sub");
                            for(int j=0 ; j<comboSubJSON.length(); j++){
                                JSONObject singleComboSub = comboSubJSON.getJSONObject(j);
                                // 找出符合並且為同一個 combo_sub
                                if(comboItem.getId().equals(singleComboSub.getString("combo_sub_id"))){
                                    if (singleComboSub.has("goods")){
                                        JSONArray goodsJSONArr = singleComboSub.getJSONArray("goods");
                                        // Every entry whose goods_id differs from the tapped goods
                                        // is dropped, walking from the last index down. Example:
                                        // ids [A, B, C] with B tapped ends as [B].
                                        for(int k=goodsJSONArr.length()-1; k>=0; k--){
                                            JSONObject g = goodsJSONArr.getJSONObject(k);
                                            // 如果不一樣，就移除
                                            if(!goods.getId().equals(g.getString("goods_id"))){
                                                    goodsJSONArr = ItemJsonHelper.removeAt(k, goodsJSONArr);
                                            }
                                        }
                                        // If the tapped goods was not in the array, nothing is
                                        // left after the removals, so it is appended and the array
                                        // ends with one entry.
                                        if(goodsJSONArr.length() == 0){
                                            // 替換掉選中的 goods
                                            goodsJSONArr = ItemJsonHelper.appendGoods(goods, goodsJSONArr);
                                        }
                                        singleComboSub.put("goods", goodsJSONArr);
                                    }else {
                                        // A combo_sub with no "goods" key gets a new array that
                                        // holds only the tapped goods.
                                        JSONArray goodsJSON = new JSONArray();
                                        goodsJSON = ItemJsonHelper.appendGoods(goods, goodsJSON);
                                        singleComboSub.put("goods", goodsJSON);
                                    }
                                }
                            }
                            selectedJSON.put("combo_sub", comboSubJSON);
                            // Serialised back, so the navigation below and any later tap both use
                            // the edited JSON.
                            jsonProduct = selectedJSON.toString();
                        }
                    }
                    catch(Exception e){
                        // On a JSON error the rewrite is dropped and jsonProduct keeps its last
                        // value, but the navigation below still runs.
                        AppUtil.reportException(e);
                    }

                    // ---- go custom list ----

                    if (goods.getCustomIds().size() == 0) {
                        // Goods with no custom ids complete the selection here: the JSON is
                        // returned as "json_data" with RESULT_OK.
                        Intent intent = new Intent();
                        intent.putExtra("json_data", jsonProduct);
                        setResult(Activity.RESULT_OK, intent);
                        ComboGoodsSelectActivity.this.finish();
                    }
                    else {
                        // Goods that have custom ids open the custom item screen; its result comes
                        // back to onActivityResult under request code 10.
                        Intent intent = new Intent(ComboGoodsSelectActivity.this, CustomItemActivity.class);

                        intent.putExtra("product"     , comboItem    );
                        intent.putExtra("goods"       , goods        );
                        intent.putExtra("json_product", jsonProduct );

                        String s = jsonProduct;
                        AppUtil.trackPage();
                        intent.putExtra("store_id"                , storeId        );
                        intent.putExtra("category_id"             , categoryId     );

                        ComboGoodsSelectActivity.this.startActivityForResult(intent, 10);
                        ComboGoodsSelectActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                }

            };

            PrefixedRowView itemRow = new PrefixedRowView(ComboGoodsSelectActivity.this);

            itemRow.setTitle(itemName);

            itemRow.prefixText.setVisibility(View.GONE);
            itemRow.prefixImage.setVisibility(View.GONE);

            itemRow.setLayoutHeight(60);
            itemRow.setPadding(50, 0, 0, 0);
            // The postfix image is kept only on rows whose goods lead to the custom item screen.
            if(goods.getCustomIds().size() == 0){
                itemRow.postfixImage.setVisibility(View.GONE);
            }

            itemRow.setOnClickListener(clickListener);

            goodsContainer.addView(itemRow);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /* ====================================
     *
     * Set Result Flag
     *
     * ==================================== */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 10 with RESULT_OK is acted on. The custom screen's "json_data" is
        // passed unchanged to this screen's caller, and this screen closes, so the caller gets the
        // result in one step. Any other result leaves this screen open.
        switch (requestCode) {
            case 10:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        String json_data = data.getStringExtra("json_data");
                        Intent intent = new Intent();
                        intent.putExtra("json_data", json_data);
                        setResult(Activity.RESULT_OK, intent);
                        ComboGoodsSelectActivity.this.finish();
                }

                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Closes without calling setResult, so the caller receives the default RESULT_CANCELED and
        // no JSON.
        ComboGoodsSelectActivity.this.finish();
    }
}
