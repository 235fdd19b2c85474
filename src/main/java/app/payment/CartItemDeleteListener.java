/*
 * Confirms removal of one cart line. It reads the stored products, parses the group's JSON to get
 * its product_id, removes that product from TempProductStore, then drops the line from the adapter
 * and redraws the list. When the deleted product was the only one stored, it opens the store's
 * category screen and closes the current activity.
 */
package app.payment;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.TempProductRow;

final class CartItemDeleteListener implements MessageDialog.ConfirmListener {
    private OrderItemAdapter adapter;
    private int position;

    CartItemDeleteListener(OrderItemAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onConfirm() {
        try {
            TempProductStore tempProductRepo = TempProductStore.getInstance();
            // This snapshot is taken before the removal, so the size check below still sees the
            // removed item: a size of 1 means the cart is now empty.
            List<TempProductRow> allTempProducts = tempProductRepo.getAllTempProducts();
            String singleProduct = this.adapter.groups.get(this.position);
            // Each group entry is a JSON string, and its product_id selects the stored row to
            // remove.
            JSONObject singleProductObject = new JSONObject(singleProduct);
            tempProductRepo = TempProductStore.getInstance();
            TempProductRow tempProductRow = tempProductRepo.findProductById(
                    singleProductObject.getString("product_id"));
            tempProductRepo = TempProductStore.getInstance();

            tempProductRepo.removeProduct(tempProductRow, this.adapter.context);

            // The same position is removed from the adapter's list after the store removal, and
            // notifyDataSetChanged redraws the rows.
            this.adapter.groups.remove(this.position);

            this.adapter.notifyDataSetChanged();
            if (allTempProducts.size() == 1) {
                Intent intent = new Intent(this.adapter.context, StoreCategoryActivity.class);
                intent.putExtra("store", this.adapter.store);
                this.adapter.context.startActivity(intent);
                ((Activity)this.adapter.context).finish();
            }
        } catch (Exception e) {
            // Errors such as a missing product_id are reported, and the rest of the steps are
            // skipped.
            AppUtil.reportException(e);
        }
    }

    @Override
    public final void onCancel2() {

    }
}
