/*
 * Shows a full-width dialog that lists the options of one custom item set and lets the user pick
 * them. The picks are kept in selectedItems, and their summed price is displayed. The set's
 * multiple and required flags, read from the given CustomItemView's row, choose the mode label and
 * the click rules in onItemClick. Items already marked selected seed the selection at
 * construction. Confirm passes the selection and the row to listener, while close only dismisses.
 * Every toggle keeps three copies of the state in step: the checkbox icon, the row's selected flag
 * and the view's isSelected field.
 */
package app.payment;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.CustomItemRow;

public final class CustomItemSelectDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ItemAdapter adapter;
    private ListView listView;
    private TextView totalPriceText, closeButton, titleText, selectionModeText;
    private Button confirmButton;
    List<CustomItemView2> selectedItems;
    private boolean multiple = false, required = false;

    private AdapterView.OnItemClickListener itemClickListener = this;
    public SelectionListener listener;

    public interface SelectionListener {
        void onSelected(List<CustomItemView2> selectedItems, CustomItemRow row);
    }

    public CustomItemSelectDialog(Context context, List<CustomItemView2> items, CustomItemView customItemView) {
        super(context);
        // Captured so that the anonymous confirm handler can reach listener and selectedItems.
        final CustomItemSelectDialog dialog = this;

        // The no-title feature has to be requested before setContentView, or Android rejects the
        // request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);

        setContentView(R.layout.dialog_select_custom_items);

        // Copy the window's current attributes and only widen them to the full screen width,
        // keeping the height fitted to the content.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        selectedItems = new ArrayList<>();

        Window dialogWindow = getWindow();
        layoutParams.copyFrom(dialogWindow.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(layoutParams);

        listView = (ListView)findViewById(R.id.itemList);
        totalPriceText = (TextView)findViewById(R.id.totalPrice);
        closeButton = (TextView)findViewById(R.id.close);
        titleText = (TextView)findViewById(R.id.title);
        confirmButton = (Button)findViewById(R.id.confirm);
        selectionModeText = (TextView)findViewById(R.id.selectionMode);

        closeButton.setOnClickListener(this);
        titleText.setText(customItemView.customItemRow.getCustomSetName());
        multiple = customItemView.customItemRow.isMultiple();
        required = customItemView.customItemRow.isRequire();
        // One of four labels is chosen from the combination of multiple and required.
        selectionModeText.setText(multiple ? (required ? "多選至少一項" : "多選") : (required ? "單選至少一項" : "單選"));

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, confirm does nothing and the dialog stays open.
                if (null != dialog.listener) {
                    dialog.listener.onSelected(dialog.selectedItems, customItemView.customItemRow);
                    dialog.dismiss();
                }
            }
        });

        // Seed the selection from items already flagged as selected, so that reopening the dialog
        // shows the earlier picks and their total.
        Iterator i = items.iterator();

        while (i.hasNext()) {
            CustomItemView2 v = (CustomItemView2)i.next();
            if (v.isSelected()) {
                selectedItems.add(v);
            }
        }

        updateTotalPrice();

        // The list is cast to ArrayList, so callers must pass an ArrayList or construction fails
        // with a ClassCastException.
        adapter = new ItemAdapter(context, (ArrayList) items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Sums row3.getPrice over the current picks; for example, picks priced 30 and 45 show "$ 75",
     * and no picks show "$ 0".
     */
    private void updateTotalPrice(){
        int totalPrice = 0;
        if (selectedItems.size() > 0) {
            for (CustomItemView2 itemView2 : selectedItems) {
                totalPrice = totalPrice+itemView2.row3.getPrice();
            }
        }
        totalPriceText.setText("$ " + String.valueOf(totalPrice));
    }

    @Override
    public void onClick(View view) {
        dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // In multiple mode a click toggles the item. Under required, the last remaining pick
        // cannot be cleared: with only one item selected, clicking it changes nothing.
        if (multiple) {
            // The clicked row view is cast directly, so the adapter must produce CustomItemView2
            // rows.
            CustomItemView2 v = (CustomItemView2)view;
            if (selectedItems.contains(v)) {
                if (required) {
                    // a required set keeps at least one selected item
                    if (selectedItems.size() > 1) {
                        selectedItems.remove(v);
                        v.iconView.setImageResource(R.drawable.ic_checkbox_before);
                        v.row3.setIsSelected(false);
                        v.isSelected = false;
                    }
                } else {
                    selectedItems.remove(v);
                    v.iconView.setImageResource(R.drawable.ic_checkbox_before);
                    v.row3.setIsSelected(false);
                    v.isSelected = false;
                }
            } else {
                v.iconView.setImageResource(R.drawable.ic_checkbox_after);
                v.row3.setIsSelected(true);
                v.isSelected = true;
                selectedItems.add(v);
            }

            updateTotalPrice();

        } else {
            // Single mode holds at most one pick, so index 0 is the current one.
            if (selectedItems.size() > 0) {
                CustomItemView2 item = selectedItems.get(0);
                CustomItemView2 v = (CustomItemView2)view;
                // Clicking the current pick clears it, and under required it is reselected right
                // away, so a required single set keeps its pick while an optional one ends up with
                // none.
                if (selectedItems.contains(v)) {
                    selectedItems.remove(item);
                    item.iconView.setImageResource(R.drawable.ic_checkbox_before);
                    item.row3.setIsSelected(false);
                    item.isSelected = false;
                    if (required) {
                        v.iconView.setImageResource(R.drawable.ic_checkbox_after);
                        v.row3.setIsSelected(true);
                        v.isSelected = true;
                        selectedItems.add(v);
                    }
                    updateTotalPrice();
                } else {
                    selectedItems.remove(item);
                    item.iconView.setImageResource(R.drawable.ic_checkbox_before);
                    item.row3.setIsSelected(false);
                    item.isSelected = false;
                    v.iconView.setImageResource(R.drawable.ic_checkbox_after);
                    v.row3.setIsSelected(true);
                    v.isSelected = true;
                    selectedItems.add(v);

                    updateTotalPrice();
                }

            } else {
                // With nothing selected yet, the clicked item simply becomes the pick.
                CustomItemView2 item = (CustomItemView2)view;
                item.iconView.setImageResource(R.drawable.ic_checkbox_after);
                item.row3.setIsSelected(true);
                item.isSelected = true;
                selectedItems.add(item);
                updateTotalPrice();
            }
        }
    }
}
