/*
 * Parses the category-list reply for StoreCategoryActivity and builds its list of tappable
 * category rows. The reply's "response" field is itself a JSON string, so it is parsed a second
 * time to read "result" and "data". Visible categories are appended to the activity's categories
 * list and sorted when any of them has an index key. Each one then gets a PrefixedRowView wired to
 * a CategoryClickListener. An empty list instead shows a dialog whose FinishListener closes the
 * activity.
 */
package app.payment;

import android.view.View;

import com.android.volley.Response;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.CategoryRow;

final class CategoriesResponseListener implements Response.Listener {
    /**
     * Activity whose list and container are filled; CategoryClickListener and FinishListener also
     * reach the activity through this field.
     */
    final StoreCategoryActivity outer;

    CategoriesResponseListener(StoreCategoryActivity activity) {
        this.outer = activity;
    }

    public final void onResponse(Object response) {
        JSONObject jsonOut = (JSONObject) response;
        try {
            // response status
            JSONObject jsonResponse = new JSONObject(jsonOut.getString("response"));
            if ("success".equals(jsonResponse.getString("result"))) {
                JSONObject jsonData = jsonResponse.getJSONObject("data");
                JSONArray jsonCategories = new JSONArray(jsonData.getString("categories"));
                if(jsonCategories.length() > 0) {
                    boolean hasIndex = false;
                    for (int i = 0; i < jsonCategories.length(); i++) {
                        JSONObject jsonCategory = jsonCategories.getJSONObject(i);
                        // org.json renders a JSON null as the string "null", so this detects
                        // whether any category has a real index_key.
                        if (!"null".equals(jsonCategory.getString("index_key"))) {
                            hasIndex = true;
                        }
                        CategoryRow categoryRow = new CategoryRow(jsonCategory);
                        // Hidden categories are skipped, so if every category is hidden no rows
                        // appear and the empty-list dialog is not shown either.
                        if (!categoryRow.isHidden())
                            outer.categories.add(categoryRow);
                    }

                    // Sorting uses CategoryRow's natural order and is skipped when no category has
                    // an index key, which keeps the server's order.
                    if (hasIndex) {
                        Collections.sort(outer.categories);
                    }

                    for(CategoryRow categoryRow:outer.categories) {
                        PrefixedRowView rowView = new PrefixedRowView(outer);
                        rowView.setTitle(categoryRow.getCategoryName());
                        rowView.prefixImage.setVisibility(View.GONE);
                        rowView.prefixText.setVisibility(View.GONE);
                        rowView.setPadding(50, 0, 0, 0);
                        rowView.setLayoutHeight(60);
                        rowView.setOnClickListener(new CategoryClickListener(this, categoryRow));
                        outer.categoryContainer.addView(rowView);
                    }
                } else {
                    ConfirmDialog confirmDialog = new ConfirmDialog(outer, R.string.msg_store_no_category);
                    confirmDialog.confirmListener = new FinishListener(this);
                    confirmDialog.show();
                }

            } else if ("failure".equals(jsonResponse.getString("result"))) {
                // Any result other than success or failure is ignored without a message.
                new ConfirmDialog(outer, R.string.msg_request_failed).show();
            }
        } catch (Exception e) {
            // Any parse failure, such as a missing field, is only reported and leaves the screen
            // as it was at that point.
            AppUtil.reportException(e);
        }
    }
}
