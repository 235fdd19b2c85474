/*
 * Shows one custom-option row: a set name, the chosen item names and their total price. With no
 * selection data it shows placeholder text, colored by whether highlighting was requested and the
 * row is required. With data, it reads the "items" array, joins the item names with commas and
 * sums their prices. Any parsing failure is reported through AppUtil.
 */
package app.payment;

import android.content.Context;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.CustomItemRow;
import tw.com.quavazo.android.pi.rows.Row;

public final class CustomItemView extends BaseRowView {
    private Context context;
    public CustomItemRow customItemRow;
    private TextView valueView, nameView, priceView;
    private JSONObject itemsData;
    private boolean requireHighlight;

    public @Override Row getRow() {
        return customItemRow;
    }

    public CustomItemView(Context context, CustomItemRow customItemRow, JSONObject itemsData, boolean requireHighlight) {
        super(context, R.layout.goods_custom_item_view, customItemRow);
        this.context = context;
        this.customItemRow = customItemRow;
        this.itemsData = itemsData;
        this.requireHighlight = requireHighlight;

        nameView = (TextView) findViewById(R.id.tv_custom_name);
        valueView = (TextView) findViewById(R.id.tv_custom_value);
        priceView = (TextView) findViewById(R.id.tv_custom_price);

        if(itemsData == null) {
            nameView.setText(customItemRow.getCustomSetName());
            valueView.setText("尚未設定");
            // The first color is used only when the caller asks for highlighting and the row is
            // also required; every other case gets the second color.
            valueView.setTextColor(requireHighlight && customItemRow.isRequire() ? 0xFFE84040 : 0xFF949AA1);
            priceView.setText("");
        } else {
            try {
                // If there is no "items" key, none of the three text views is set, so they keep
                // what the layout gave them.
                if (itemsData.has("items")) {
                    JSONArray items = itemsData.getJSONArray("items");

                    StringBuilder builder = new StringBuilder();
                    int sum = 0;
                    for (int j = 0; j < items.length(); j++) {
                        JSONObject item = items.getJSONObject(j);
                        // Prices arrive as strings, and a non-numeric one throws into the catch
                        // before any view is set. For example, items A priced "30" and B priced
                        // "20" give the value "A,B" and the price "$ 50".
                        int price = Integer.valueOf(item.getString("price"));
                        sum += price;
                        builder.append(item.getString("custom_item_name"));
                        if (items.length() > 0 && j != items.length() - 1) {
                            builder.append(",");
                        }
                    }

                    nameView.setText(customItemRow.getCustomSetName());
                    valueView.setText(builder.toString());
                    priceView.setText("$ " + String.valueOf(sum));
                }
            } catch (Exception e) {
                AppUtil.reportException(e);
            }
        }
    }
}
