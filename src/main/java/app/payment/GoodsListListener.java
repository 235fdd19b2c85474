/*
 * Handles each getGoodsList response for CategoryGoodsActivity by writing directly into that
 * activity's fields. It unwraps the nested response JSON and updates the total counts. It then
 * sorts the page's visible goods and combos, appends them to the shared items list, points the
 * adapter at that list and decides whether a load-more footer is shown. A refresh listener clears
 * items first, while an append listener adds after what is already there. A page with an empty
 * product array shows a dialog whose confirmation finishes the activity.
 */
package app.payment;

import com.android.volley.Response;

import java.util.Collections;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.ComboRow;
import tw.com.quavazo.android.pi.rows.GoodsRow;

final class GoodsListListener implements Response.Listener {

    final CategoryGoodsActivity activity;
    /**
     * True for the first load and for swipe refresh, false for footer-triggered next pages.
     */
    private boolean refresh;

    GoodsListListener(CategoryGoodsActivity act, boolean refresh) {
        this.activity = act;
        this.refresh = refresh;
    }

    public final void onResponse(Object response) {
        JSONObject jsonObject = (JSONObject) response;
        try {
            JSONObject responseObj = new JSONObject(jsonObject.getString("response"));
            if ("success".equals(responseObj.getString("result"))) {
                JSONObject data = responseObj.getJSONObject("data");

                activity.totalCount = Integer.valueOf(data.getString("total_count"));
                activity.totalPages = Integer.valueOf(data.getString("total_page"));
                String show_images = data.getString("show_images");

                // Without a product key the list and adapter are left untouched, though the totals
                // above were already updated.
                if (!data.has("product")) {
                    return;
                }
                if(refresh){
                    activity.items.clear();
                    activity.hiddenCount = 0;
                }

                // Products arrive as a JSON string inside data and are parsed again.
                JSONArray products = new JSONArray(data.getString("product"));
                if (products.length() > 0) {
                    // goods and combos are reset per page so only this page's rows are sorted and
                    // appended; earlier pages remain in items.
                    activity.goods.clear();
                    activity.combos.clear();
                    for (int m = 0; m < products.length(); m++) {
                        // An is_combo of N makes a GoodsRow and Y makes a ComboRow; any other
                        // value is skipped without being counted as hidden.
                        if ("N".equals(products.getJSONObject(m).getString("is_combo"))) {

                            JSONObject jsonProduct = products.getJSONObject(m);
                            GoodsRow product = new GoodsRow(jsonProduct, false);
                            if (!product.isHidden()) {
                                activity.goods.add(product);
                            } else {
                                activity.hiddenCount++;
                            }

                        } else if ("Y".equals(products.getJSONObject(m).getString("is_combo"))) {

                            JSONObject jsonCombo = products.getJSONObject(m);
                            ComboRow combo = new ComboRow(jsonCombo);
                            if (!combo.isHidden()) {
                                activity.combos.add(combo);
                            } else {
                                activity.hiddenCount++;
                            }
                        }
                    }

                    if (activity.goods.size() > 0) {
                        // Sorting covers this page only, so each page adds its goods first and its
                        // combos after them.
                        Collections.sort(activity.goods);
                        Iterator<GoodsRow> iterator = activity.goods.iterator();
                        while(iterator.hasNext()) {
                            activity.items.add(iterator.next());
                        }
                    }

                    if (activity.combos.size() > 0) {
                        Collections.sort(activity.combos);
                        Iterator<ComboRow> iterator = activity.combos.iterator();
                        while(iterator.hasNext()) {
                            activity.items.add(iterator.next());
                        }
                    }
                    // hiddenCount covers every hidden row since the last refresh and is subtracted
                    // from the server total reported with this page.
                    activity.totalCount -= activity.hiddenCount;

                    GoodsComboAdapter adapter = activity.goodsAdapter;
                    adapter.mItems = activity.items;
                    adapter.showImages = show_images;
                    // A footer row is added while pages remain: with total_page 3 it shows on
                    // pages 1 and 2 and is dropped on page 3, which stops further footer loads.
                    if(activity.totalPages > activity.page){
                        adapter.extraCount = 1;
                    }else{
                        adapter.extraCount = 0;
                    }
                    adapter.notifyDataSetChanged();

                } else {
                    // There is no more product or combo, force activity terminate
                    ConfirmDialog dialog = new ConfirmDialog(activity, activity.getString(R.string.msg_combo_product_empty, activity.categoryName));
                    dialog.confirmListener = new FinishActivityCallback(this);
                    dialog.show();
                }

            } else if ("failure".equals(responseObj.getString("result"))) {
                ConfirmDialog dialog = new ConfirmDialog(activity, R.string.error_common);
                dialog.show();
            }
        } catch (Exception e) {
            AppUtil.reportException(e);
        }
    }
}
