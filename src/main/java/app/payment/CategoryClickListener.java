/*
 * Opens CategoryGoodsActivity for one tapped category, passing the store and the category's id and
 * name. It reaches the activity through the response listener's outer field.
 */
package app.payment;

import android.content.Intent;
import android.view.View;

import tw.com.quavazo.android.pi.rows.CategoryRow;

final class CategoryClickListener implements View.OnClickListener {
    private CategoriesResponseListener outer;
    private CategoryRow row;

    CategoryClickListener(CategoriesResponseListener outer, CategoryRow row) {
        this.outer = outer;
        this.row = row;
    }

    public final void onClick(View view) {
        Intent intent = new Intent(outer.outer, CategoryGoodsActivity.class);
        intent.putExtra("store", outer.outer.store);
        intent.putExtra("category_id", row.getId());
        intent.putExtra("category_name", row.getCategoryName());
        // Request code 1 is handled in StoreCategoryActivity.onActivityResult, which finishes that
        // screen on RESULT_OK.
        outer.outer.startActivityForResult(intent, 1);
        outer.outer.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
