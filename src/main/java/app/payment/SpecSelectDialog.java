/*
 * Shows the given spec rows as a single-choice list and hands the chosen row to a listener. The
 * rows are themselves the list's views: the adapter returns each one as it is, so the dialog can
 * set a row's isSelected flag and swap its checkbox image in place. selectedItems starts from the
 * rows already flagged. Each tap clears the rows in it, then marks the tapped row and adds it.
 * Confirm passes that list to the listener and closes; close only dismisses.
 */
package app.payment;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tw.com.quavazo.android.pi.R;

/**
 * Dialog for picking one spec of a goods from its spec rows. A tap moves the selection mark;
 * confirm hands the selection to the listener and closes the dialog.
 */
public final class SpecSelectDialog extends Dialog implements AdapterView.OnItemClickListener {

    public interface SelectionListener {
        void onSelectionConfirmed(List<GoodsSpecView2> selectedItems);
    }

    /**
     * Set by the caller after construction; while it is null, confirm leaves the dialog open.
     */
    public SelectionListener listener;
    private final List<GoodsSpecView2> items;
    /**
     * The listener receives this same list, not a copy. After any tap it holds exactly one row.
     */
    private final List<GoodsSpecView2> selectedItems = new ArrayList<>();

    public SpecSelectDialog(Context context, List<GoodsSpecView2> items) {
        super(context);
        this.items = items;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        setContentView(R.layout.dialog_select_custom_items);

        ((TextView) findViewById(R.id.title)).setText("選擇規格");
        ((TextView) findViewById(R.id.selectionMode)).setText("單選");
        findViewById(R.id.totalPrice).setVisibility(View.GONE);
        findViewById(R.id.close).setOnClickListener(new CloseClickListener());
        ((Button) findViewById(R.id.confirm)).setOnClickListener(new ConfirmClickListener());

        // Seeding from the flags means rows chosen before the dialog opened count as selected, so
        // confirm works even without a tap.
        for (GoodsSpecView2 item : items) {
            if (item.isSelected) {
                selectedItems.add(item);
            }
        }
        ListView listView = (ListView) findViewById(R.id.itemList);
        listView.setAdapter(new SpecAdapter());
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every row in the list is unmarked, including several seeded ones, so one selection is
        // left. Tapping the already chosen row unmarks it here and marks it again below.
        for (GoodsSpecView2 item : selectedItems) {
            item.isSelected = false;
            item.imageView.setImageResource(R.drawable.ic_checkbox_before);
        }
        selectedItems.clear();
        GoodsSpecView2 item = items.get(position);
        item.isSelected = true;
        item.imageView.setImageResource(R.drawable.ic_checkbox_after);
        selectedItems.add(item);
    }

    /**
     * Without a listener or a selection, confirm does nothing and the dialog stays open.
     */
    private final class ConfirmClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (listener != null && !selectedItems.isEmpty()) {
                listener.onSelectionConfirmed(selectedItems);
                dismiss();
            }
        }
    }

    private final class CloseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            dismiss();
        }
    }

    private final class SpecAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, since rows carry no id of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is ignored. The list always shows the same row objects whose flags and
            // images onItemClick changes.
            return items.get(position);
        }
    }
}
