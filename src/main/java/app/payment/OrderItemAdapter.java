/*
 * Drives an expandable cart list in which each group is a JSON string for one cart line, either a
 * combo or a single goods item. childrenMap uses that same string as its key and maps it to the
 * child rows, which are ComboItemRow or GoodsRow objects. Group views show the name, amount,
 * charge and original price. In edit mode the group views swap the expand arrow for a minus button
 * that opens a delete confirmation. CartItemDeleteListener then edits groups and redraws the list.
 * Child views are built fresh on every call by adding one row per goods name and per custom item.
 */
package app.payment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.ComboItemRow;
import tw.com.quavazo.android.pi.rows.CustomItemRow;
import tw.com.quavazo.android.pi.rows.GoodsRow;
import tw.com.quavazo.android.pi.rows.StoreRow;

public final class OrderItemAdapter extends BaseExpandableListAdapter {
    Context context;
    /**
     * Each entry must parse as JSON with is_combo, goods_name or combo_group_name, amount,
     * total_charge and original_price. Each entry is also the lookup key into childrenMap.
     */
    public List<String> groups;
    /**
     * Every group string needs an entry; a missing key gives null and getChildrenCount throws a
     * NullPointerException. Values other than ComboItemRow fail the GoodsRow cast in getChildView.
     */
    public HashMap<String, List<Object>> childrenMap;
    /**
     * This flag is read only in getGroupView, so setEditMode has no visible effect until the list
     * redraws.
     */
    public boolean editMode;

    /** In edit mode each item shows its quantity buttons and can be removed. */
    public final void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }
    /**
     * Passed on to StoreCategoryActivity when the last cart item is deleted.
     */
    StoreRow store;

    /**
     * Builds a confirm dialog with Delete and Cancel buttons. The group position is bound into the
     * listener when the dialog is created.
     */
    static void showDeleteDialog(OrderItemAdapter adapter, int position) {
        MessageDialog dialog = new MessageDialog(adapter.context, R.style.AppTheme_Dialog_Confirm);
        AppUtil.getInstance();
        dialog.confirmButton.setText("刪除");
        AppUtil.getInstance();
        dialog.cancelButton.setText("取消");
        dialog.listener = new CartItemDeleteListener(adapter, position);
        dialog.show();
    }
    
    public OrderItemAdapter(Context context,List<String> groups, HashMap<String, List<Object>> childrenMap,StoreRow store) {
        this.context = context;
        this.groups = groups;
        this.childrenMap = childrenMap;
        this.store = store;
    }
    
    @Override
    public int getGroupCount() {
        return groups.size();
    }
    @Override
    public int getChildrenCount(int groupPosition) {
        return childrenMap.get(groups.get(groupPosition)).size();
    }
    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childrenMap.get(groups.get(groupPosition)).get(childPosition);
    }
    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds is false, so after a delete each remaining line
        // takes a new id as positions shift.
        return groupPosition;
    }
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }
    @Override
    public boolean hasStableIds() {
        return false;
    }


    @Override
    public View getGroupView(final int position, boolean isExpanded, View convertView, ViewGroup parent) {
        String Group_Text = (String)getGroup(position);
        try {
            JSONObject group = new JSONObject(Group_Text);
            // A recycled view is reused; its minus listener is replaced below only in edit mode.
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.cart_group, null);
            }

            TextView titleText = (TextView) convertView.findViewById(R.id.cart_group_title);
            titleText.setTypeface(null, Typeface.BOLD);
            // The value "Y" selects the combo group name, and any other value selects goods_name.
            // A missing key throws a JSONException, which is caught below and leaves the view
            // partly filled.
            if ("Y".equals(group.getString("is_combo"))) {
                titleText.setText(group.getString("combo_group_name"));
            } else {
                titleText.setText(group.getString("goods_name"));
            }
            ((TextView)convertView.findViewById(R.id.cart_group_count)).setText("x"+group.getString("amount"));

            ((TextView)convertView.findViewById(R.id.cart_group_subtotal)).setText("$"+group.getString("total_charge"));

            ((TextView)convertView.findViewById(R.id.cart_group_orig_subtotal)).setText("$"+group.getString("original_price"));



            final ImageView minus = (ImageView)convertView.findViewById(R.id.cart_group_minus);
            final ImageView arrow = (ImageView)convertView.findViewById(R.id.cart_group_arrow);
            final OrderItemAdapter adapter = this;

            // The expanded and collapsed branches differ only in the arrow image. In edit mode
            // both show the minus button with the same delete handler.
            if (isExpanded) {
                if(editMode){
                    minus.setVisibility(View.VISIBLE);
                    arrow.setVisibility(View.GONE);

                    minus.setOnClickListener(new View.OnClickListener(){

                        @Override
                        public void onClick(View v) {
                            // position is the group position captured when this view was bound;
                            // after a delete the list redraws and rebinds it.
                            showDeleteDialog(adapter, position);
                        }
                    });
                } else {
                    minus.setVisibility(View.GONE);
                    arrow.setVisibility(View.VISIBLE);
                    arrow.setImageResource(R.drawable.btn_cart_arrow_up);
                }

            } else {
                if (editMode) {
                    minus.setVisibility(View.VISIBLE);
                    arrow.setVisibility(View.GONE);
                    minus.setOnClickListener(new View.OnClickListener(){

                        @Override
                        public void onClick(View v) {
                            showDeleteDialog(adapter, position);
                        }
                    });
                } else {
                    arrow.setImageResource(R.drawable.btn_cart_arrow_down);
                    minus.setVisibility(View.GONE);
                    arrow.setVisibility(View.VISIBLE);
                }

            }
        } catch (Exception e) {
            // JSON errors are reported, and the view is returned in whatever state it reached.
            AppUtil.reportException(e);
        }

        return convertView;
    }
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Object child = childrenMap.get(groups.get(groupPosition)).get(childPosition);
        LayoutInflater infalInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is ignored and a new layout inflated each time. Rows are appended with
        // addView, so a reused view would still hold rows from an earlier bind.
        convertView = infalInflater.inflate(R.layout.cart_group_item, null);
        // A combo adds each goods name followed by its custom items. For example, two goods with
        // one custom item each produce the rows name, item, name, item.
        if (child instanceof ComboItemRow) {
            List<GoodsRow> goods = ((ComboItemRow) child).getGoods();
            for (GoodsRow goodsRow : goods) {

                TextView textView = new TextView(this.context);
                LinearLayout.LayoutParams linearParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // These margins are raw pixels, unlike the dp sizes used for custom items.
                linearParam.setMargins(20, 10, 0, 0);
                textView.setLayoutParams(linearParam);
                textView.setText(goodsRow.getGoodsName());
                textView.setTextSize(12);
                textView.setTextColor(Color.BLACK);

                ViewGroup parentLinearLayout = (ViewGroup) convertView;
                parentLinearLayout.addView(textView);

                addCustomItems(goodsRow.getCustomData(), convertView);
            }
        }
        else {
            // A single goods child shows only its custom items, not its name.
            GoodsRow goods = (GoodsRow)child;
            addCustomItems(goods.getCustomData(), convertView);
        }



        return convertView;
    }
    @Override
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }

    /**
     * Adds one RelativeLayout row per custom item and lays it out right to left. The row holds an
     * invisible 18dp arrow at the right edge, an 85dp price to its left, then an invisible 40dp
     * "x1" count, then a title container that fills the rest. Invisible views still take their
     * space, so price and title keep fixed offsets from the right edge.
     */
    private void addCustomItems(List<CustomItemRow> customItems, View convertView) {
        for (CustomItemRow item : customItems) {
            RelativeLayout one_custom_item_layout = new RelativeLayout(this.context);

            LinearLayout.LayoutParams relativeParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            relativeParam.setMargins(20, 10, 0, 0);
            one_custom_item_layout.setLayoutParams(relativeParam);

            one_custom_item_layout.requestLayout();
            TextView title = new TextView(this.context);
            // Ids are set so the LEFT_OF rules can refer to siblings. RelativeLayout resolves
            // these rules within each row's own parent, so repeating the ids across rows is fine.
            title.setId(R.id.cart_item_custom_label);
            TextView title1 = new TextView(this.context);
            title1.setId(R.id.cart_item_custom_label2);
            // Invisible placeholder that the other columns are aligned against
            ImageView arrow = new ImageView(this.context);
            arrow.setId(R.id.cart_item_custom_arrow);
            TextView price = new TextView(this.context);
            price.setId(R.id.cart_item_custom_price);

            RelativeLayout titleRelativeLayout = new RelativeLayout(this.context);


            // Converts 18dp to pixels by screen density; at density 2.0 this gives 36px.
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, this.context.getResources().getDisplayMetrics());
            int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, this.context.getResources().getDisplayMetrics());
            RelativeLayout.LayoutParams relativeParam1 = new RelativeLayout.LayoutParams(width, height);
            relativeParam1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            arrow.setImageResource(R.drawable.btn_cart_arrow_down);

            arrow.setLayoutParams(relativeParam1);
            arrow.setVisibility(View.INVISIBLE);

            // height is reused here as the price column width, 85dp, which is 170px at density
            // 2.0.
            height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 85, this.context.getResources().getDisplayMetrics());
            RelativeLayout.LayoutParams relativeParam2 = new RelativeLayout.LayoutParams(height, ViewGroup.LayoutParams.WRAP_CONTENT);
            relativeParam2.setMargins(0, 0, 5, 0);
            relativeParam2.addRule(RelativeLayout.LEFT_OF, arrow.getId());
            price.setLayoutParams(relativeParam2);

            //for count item
            width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, this.context.getResources().getDisplayMetrics());
            RelativeLayout.LayoutParams relativeParam4 = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            relativeParam4.addRule(RelativeLayout.LEFT_OF, price.getId());
            relativeParam4.setMargins(0, 0, 10, 0);
            title1.setLayoutParams(relativeParam4);
            // INVISIBLE rather than GONE keeps the 40dp width that the title's LEFT_OF rule
            // depends on.
            title1.setVisibility(View.INVISIBLE);
            title1.setText("x1");

            title1.setTextSize(17);


            RelativeLayout.LayoutParams relativeParam5 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            relativeParam5.setMargins(0, 0, 5, 0);
            relativeParam5.addRule(RelativeLayout.LEFT_OF, title1.getId());
            titleRelativeLayout.setLayoutParams(relativeParam5);

            RelativeLayout.LayoutParams titleParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            title.setLayoutParams(titleParam);

            titleRelativeLayout.addView(title);


            // A positive price appears in both the title and the price column; for example, 10
            // gives "name  $10" and "$10". A zero or negative price shows the name only and leaves
            // the price column empty.
            if (item.getPrice() > 0) {
                title.setText(item.getCustomItemName() + "  $" + item.getPrice());
                price.setText("$" + item.getPrice());
            } else {
                title.setText(item.getCustomItemName());
            }

            title.setTextSize(10);
            title.setBackgroundResource(R.drawable.bg_custom_item);



            price.setTextSize(10);

            one_custom_item_layout.addView(arrow);
            one_custom_item_layout.addView(price);
            one_custom_item_layout.addView(title1);
            one_custom_item_layout.addView(titleRelativeLayout);
            ViewGroup parentLinearLayout = (ViewGroup)convertView;
            parentLinearLayout.addView(one_custom_item_layout);
        }

    }
}
