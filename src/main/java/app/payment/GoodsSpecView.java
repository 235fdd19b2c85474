/*
 * Row view for a goods specification: the constructor inflates its layout, then fills a fixed
 * title, the spec name and the price from the given row, which getRow returns.
 */
package app.payment;

import android.content.Context;
import android.widget.TextView;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.GoodsSpecRow;
import tw.com.quavazo.android.pi.rows.Row;

public final class GoodsSpecView extends BaseRowView {

	private Context context;
	private GoodsSpecRow row2;
	private TextView titleView;
	private TextView specNameView;
	private TextView priceView;

    @Override
    public Row getRow(){
        return row2;
    }

	public GoodsSpecView(Context context, GoodsSpecRow row) {
		super(context, R.layout.goods_spec_view, row);
		this.context = context;
		this.row2 = row;
		titleView = (TextView) findViewById(R.id.view_goods_spec_title);
		specNameView = (TextView) findViewById(R.id.view_goods_spec_name);
		priceView = (TextView) findViewById(R.id.view_goods_spec_price);

		titleView.setText("規格");
		specNameView.setText(row2.getSpecName());
		// The price gets a "$ " prefix, so 120 shows as "$ 120". Texts are set only here, so later
		// changes to the row are not shown.
		priceView.setText("$ " + row2.getPrice());
	}
}
