/*
 * Shows one spec option as its name and price. Selection is tracked in the public isSelected field
 * rather than the view's built-in selected state, and the isSelected() override reads that field.
 */
package app.payment;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import tw.com.quavazo.android.pi.rows.GoodsSpecRow;
import tw.com.quavazo.android.pi.rows.Row;

public final class GoodsSpecView2 extends BaseRowView {
    private TextView nameView, priceView;
    public final ImageView imageView;
    public GoodsSpecRow specRow;
    /**
     * Nothing in this class writes this flag after its false default, so the selection state comes
     * only from outside code.
     */
    public boolean isSelected = false;

    public @Override Row getRow() {
        return specRow;
    }

    public GoodsSpecView2(Context context, GoodsSpecRow specRow) {
        super(context, R.layout.goods_spec_item_view2, specRow);

        this.specRow = specRow;

        // Views are looked up under rootLayout, which the BaseRowView constructor supplies.
        imageView = (ImageView) rootLayout.findViewById(R.id.iv_selected_mark);
        nameView = (TextView) rootLayout.findViewById(R.id.tv_selected_spec_name);
        priceView = (TextView) rootLayout.findViewById(R.id.tv_selected_spec_price);

        nameView.setText(specRow.getSpecName());
        // The price gets a "$ " prefix, so a price of 120 shows as "$ 120".
        priceView.setText("$ " + String.valueOf(specRow.getPrice()));
    }

    public void setSelectableMode(boolean selectableMode) {

    }

    public @Override boolean isSelected() {
        return isSelected;
    }
}
