/*
 * Feeds a RecyclerView whose first position is a pager header and whose later positions each show
 * up to three icons from the item list. getItemViewType marks position 0, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder either wires the pager to the callback or
 * fills a row's three cells. A tap on a cell goes back through the same callback with the chosen
 * item.
 */
package app.payment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * RecyclerView adapter showing a pager header followed by rows of three icons.
 */
public final class BankGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static int headerViewType = 1;
    private LayoutInflater inflater = null;
    private ResultCallback listener;
    private ArrayList<IconItem2> items;

    public BankGridAdapter(Context context, ArrayList<IconItem2> data, ResultCallback callback) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = callback;
        this.items = data;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 gets headerViewType. Every other position is type 0, which
        // onCreateViewHolder treats as an icon row.
        return position == 0 ? headerViewType : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == 0
                ? new IconRowHolder(this.inflater.inflate(R.layout.list_icon_row_include, parent, false))
                : new ItemViewHolder(this.inflater.inflate(R.layout.gridview_pager, parent, false), this.listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof IconRowHolder) {
            IconRowHolder iconRowHolder = (IconRowHolder) viewHolder;
            // Position 1 is row 0 because the header takes position 0, so row r covers items 3r to
            // 3r+2.
            int row = position - 1;
            iconRowHolder.setPosition(row);
            for (int col = 0; col < 3; col++) {
                int idx = (row * 3) + col;
                // Cells past the end of the list are hidden. With 7 items, row 2 shows index 6 in
                // col 0 and hides cols 1 and 2 (indexes 7 and 8).
                if (idx >= this.items.size()) {
                    iconRowHolder.hideCell(col);
                } else {
                    iconRowHolder.setCellImage(col, this.items.get(idx).iconRes);
                    iconRowHolder.showCell(col);
                }
            }
        } else if (viewHolder instanceof ItemViewHolder) {
            ItemViewHolder itemHolder = (ItemViewHolder) viewHolder;
            this.listener.setPager(itemHolder.dataList, itemHolder.rowHelper);
            itemHolder.dataList.setStorePageSelect(this.listener);
        }
    }

    @Override
    public int getItemCount() {
        // Counts one position per started group of three, plus the header. For example, 7 items
        // give ceil(2.33) = 3 rows + 1 = 4 positions, and an empty list still gives 1 for the
        // header.
        return (int) Math.ceil(this.items.size() / 3.0f) + 1;
    }

    public final class IconRowHolder extends NotificationCellHolder implements View.OnClickListener {
        private BankGridAdapter outer;

        public IconRowHolder(View itemView) {
            super(itemView);
            this.outer = BankGridAdapter.this;
            this.firstCell.setOnClickListener(this);
            this.secondCell.setOnClickListener(this);
            this.thirdCell.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int idx = getCellIndex(v);
            // Skips indexes beyond the list, such as a hidden cell in a partly filled last row.
            if (idx < this.outer.items.size()) {
                this.outer.listener.onResult(this.outer.items.get(idx));
            }
        }
    }
}
