/*
 * Shows a list of icon entries as a grid with three cells per RecyclerView row. Row position p
 * covers entries p*3 to p*3+2: binding fills or hides each cell, and a click on a cell hands the
 * matching entry to the ResultListener. The entry list and the listener are fields of the adapter
 * that the inner holder reads directly.
 */
package app.payment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * RecyclerView 格狀列表轉接器, 組成 ViewHolder 與被陳列的區塊物件
 *
 */
public final class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Every row uses the same layout, so a single view type of 0 serves all positions.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * RecyclerView 動態產生元件 ViewHolder
     * @param parent
     * @param viewType
     * @return GridItemHolder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false attaches nothing now; RecyclerView adds the row view to the parent itself.
        return new GridItemHolder(inflater.inflate(R.layout.view_bill_grid, parent, false));
    }

    /**
     * 元件產生
     * @param holder
     * @param position
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof GridItemHolder) {
            GridItemHolder itemHolder = (GridItemHolder) holder;
            itemHolder.setPosition(position);


            // 橫向有3個, 乃位置與橫向狀態換位而得
            for (int i = 0; i < 3; i++) {
                // Maps a row and column to a list index, for example row 2, column 1 gives 2*3+1 =
                // 7.
                int entryIndex = position * 3 + i;
                // Cells past the end of the list are hidden. With 7 entries, row 2 shows only
                // index 6 and hides cells 1 and 2.
                if (entryIndex >= items.size()) {
                    itemHolder.hideCell(i);
                } else {
                    IconEntryWithCode item = items.get(entryIndex);
                    itemHolder.setCellImage(i, item.iconRes);
                    itemHolder.showCell(i);
                }
            }
        }
    }

    /**
     * 設定會在RecycleView 呈現的方塊數量, 每列3方格, 無論多少資料也是數量/方塊數(3)的向上取整
     * @return 元件呈現數
     */
    @Override
    public int getItemCount() {
        // Rounds up so a partial last row still appears: 7 entries give ceil(2.33) = 3 rows, and
        // an empty list gives 0.
        return (int) Math.ceil(items.size() / 3f);
    }


    /**
     * The constructor stores the list it is given, and the holder reads this same list on each
     * click.
     */
    ArrayList<IconEntryWithCode> items;
    ResultListener itemListener;
    private LayoutInflater inflater = null;


    public GridAdapter(Context context, ResultListener itemListener, ArrayList<IconEntryWithCode> items) {
        this.items = items;
        this.itemListener = itemListener;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Component Built
     */
    public final class GridItemHolder extends NotificationCellHolder implements View.OnClickListener {
        public GridItemHolder(View itemView) {
            super(itemView);
            // The holder is the click listener for all three cells, so one onClick serves every
            // cell.
            firstCell.setOnClickListener(this);
            secondCell.setOnClickListener(this);
            thirdCell.setOnClickListener(this);
        }

        /**
         * 根據所點擊的位置, 透過 第幾個 * 3 + 該排位置, 與資料長度做比較
         * 判斷資料長度是否足夠, 再透過 ResultListener 將業務調度邏輯與 object 分離
         *
         * param view : 所接收到的畫面指向元件
         */
        @Override
        public void onClick(View view) {
            int entryIndex = getCellIndex(view);
            // Hidden cells past the end of the list map to an index at or beyond size(), and this
            // check ignores them.
            if (entryIndex < items.size()) {
                itemListener.onResult(items.get(entryIndex));
            }
        }
    }
}
