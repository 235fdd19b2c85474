/*
 * Item view that shows a custom item row's name and price in the accordion2_item layout and
 * returns that row through getRow. Selection is kept in the public isSelected field rather than in
 * the View's own selected state.
 */
package app.payment;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.CustomItemRow;
import tw.com.quavazo.android.pi.rows.Row;

public final class CustomItemView2 extends BaseRowView {
    private TextView nameText;
    private TextView priceText;
    public CustomItemRow row3;
    public boolean isSelected;
    public final ImageView iconView;

    @Override
    public Row getRow() {
        return this.row3;
    }

    public CustomItemView2(Context context, CustomItemRow row) {
        super(context, R.layout.accordion2_item, row);
        this.isSelected = false;
        this.iconView = (ImageView) this.rootLayout.findViewById(R.id.imageView1);
        this.nameText = (TextView) this.rootLayout.findViewById(R.id.itemName);
        this.priceText = (TextView) this.rootLayout.findViewById(R.id.itemVal);

        this.row3 = row;
        this.nameText.setText(row.getCustomItemName());
        // The price gets a "$ " prefix, so a price of 120 shows as "$ 120".
        this.priceText.setText("$ " + String.valueOf(row.getPrice()));
    }

    @Override
    public final boolean isSelected() {
        return this.isSelected;
    }

    public final void setSelectableMode(boolean selectableMode) {
    }
}
