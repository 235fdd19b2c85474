/*
 * Builds one combo line: the name comes from the combo row, the price cell is cleared, and the
 * value cell lists the goods_name of the goods under each combo_sub entry whose combo_sub_id
 * equals the row's id, joined by commas.
 */
package app.payment;

import android.content.Context;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.ComboItemRow;

/**
 * Row of one item of a combo: its name and the goods chosen for it in the product's combo_sub
 * entry. With nothing chosen yet it shows a placeholder, in red when errors are to be shown.
 */
public final class ComboItemView extends BaseRowView {
    public ComboItemRow comboItem;

    public ComboItemView(Context context, ComboItemRow comboItem, JSONObject productJson, boolean showErrors) {
        super(context, R.layout.goods_custom_item_view, comboItem);
        this.comboItem = comboItem;
        TextView nameView = (TextView) findViewById(R.id.tv_custom_name);
        TextView valueView = (TextView) findViewById(R.id.tv_custom_value);
        TextView priceView = (TextView) findViewById(R.id.tv_custom_price);
        nameView.setText(comboItem.getComboSubName());
        priceView.setText("");

        StringBuilder chosen = new StringBuilder();
        try {
            if (productJson.has("combo_sub")) {
                JSONArray comboSubs = productJson.getJSONArray("combo_sub");
                for (int i = 0; i < comboSubs.length(); i++) {
                    JSONObject comboSub = comboSubs.getJSONObject(i);
                    // Every matching entry is read, not just the first, so two entries with the
                    // same id both add their goods to the list.
                    if (comboItem.getId().equals(comboSub.getString("combo_sub_id")) && comboSub.has("goods")) {
                        JSONArray goods = comboSub.getJSONArray("goods");
                        for (int j = 0; j < goods.length(); j++) {
                            // A comma goes before every name but the first, so goods A then B give
                            // "A,B".
                            if (chosen.length() > 0) {
                                chosen.append(",");
                            }
                            chosen.append(goods.getJSONObject(j).getString("goods_name"));
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A malformed entry stops the scan; the names gathered so far are still shown, and
            // with none the placeholder appears.
            AppUtil.reportException(e);
        }
        if (chosen.length() > 0) {
            valueView.setText(chosen.toString());
        } else {
            valueView.setText("尚未設定");
            // Only the placeholder is colored here, red with showErrors and grey without; a row
            // that has chosen goods keeps the layout's color.
            valueView.setTextColor(showErrors ? 0xFFE84040 : 0xFF949AA1);
        }
    }
}
