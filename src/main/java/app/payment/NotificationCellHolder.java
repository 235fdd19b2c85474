/*
 * View holder for one list row that shows up to three notification sub-cells, each with its own
 * image. The constructor tags each sub-cell with its column (0 to 2) and gives the three images a
 * square size of DisplayDensity.IMAGE_SIZE. It also tags the item view with the three cells.
 * setPosition records the row position in tags and in a field. getCellIndex uses that position to
 * turn a clicked sub-cell into a flat index, while the other methods address a sub-cell by column.
 */
package app.payment;

import android.support.annotation.DrawableRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class NotificationCellHolder extends RecyclerView.ViewHolder {

    private View rootView;
    private int position;
    public LinearLayout firstCell;
    public LinearLayout secondCell;
    public LinearLayout thirdCell;
    private ImageView firstImage, secondImage, thirdImage;

    public NotificationCellHolder(View itemView) {
        super(itemView);

        this.rootView = itemView;
        firstCell = (LinearLayout) rootView.findViewById(R.id.first_cell);
        secondCell = (LinearLayout) rootView.findViewById(R.id.second_cell);
        thirdCell = (LinearLayout) rootView.findViewById(R.id.third_cell);

        // Column tags let code holding only a clicked sub-cell view tell which column it is
        // without this holder.
        this.firstCell.setTag(R.id.notification_sub_cell_id, 0);
        this.secondCell.setTag(R.id.notification_sub_cell_id, 1);
        this.thirdCell.setTag(R.id.notification_sub_cell_id, 2);

        this.firstImage = (ImageView) itemView.findViewById(R.id.image_1);
        this.secondImage = (ImageView) itemView.findViewById(R.id.image_2);
        this.thirdImage = (ImageView) itemView.findViewById(R.id.image_3);

        // The existing layout params are edited in place and then set again so the new width and
        // height take effect; all three images use the same square size.
        ViewGroup.LayoutParams lp = firstImage.getLayoutParams();
        lp.width = DisplayDensity.IMAGE_SIZE;
        lp.height = DisplayDensity.IMAGE_SIZE;
        firstImage.setLayoutParams(lp);

        lp = secondImage.getLayoutParams();
        lp.width = DisplayDensity.IMAGE_SIZE;
        lp.height = DisplayDensity.IMAGE_SIZE;
        secondImage.setLayoutParams(lp);

        lp = thirdImage.getLayoutParams();
        lp.width = DisplayDensity.IMAGE_SIZE;
        lp.height = DisplayDensity.IMAGE_SIZE;
        thirdImage.setLayoutParams(lp);

        // These tags let code that has only the row view reach its three sub-cells.
        itemView.setTag(R.id.notification_cell_first, firstCell);
        itemView.setTag(R.id.notification_cell_second, secondCell);
        itemView.setTag(R.id.notification_cell_third, thirdCell);
    }

    /**
     * Call this on every bind, because a recycled holder otherwise keeps the previous row's
     * position in its tags and in getCellIndex.
     */
    public final void setPosition(int position) {
        this.position = position;
        firstCell.setTag(R.id.notification_cell_position, this.position);
        secondCell.setTag(R.id.notification_cell_position, this.position);
        thirdCell.setTag(R.id.notification_cell_position, this.position);
        itemView.setTag(R.id.notification_card_position, this.position);
    }

    public final void hideCell(int cellIndex) {
        switch (cellIndex) {
            case 0: {
                // INVISIBLE rather than GONE keeps the cell's space, so the remaining cells stay
                // in their columns; indices outside 0 to 2 are ignored here and in showCell and
                // setCellImage.
                firstCell.setVisibility(View.INVISIBLE);
            } break;
            case 1: {
                secondCell.setVisibility(View.INVISIBLE);
            } break;
            case 2: {
                thirdCell.setVisibility(View.INVISIBLE);
            } break;
        }
    }

    public final void showCell(int cellIndex) {
        switch (cellIndex) {
            case 0: {
                firstCell.setVisibility(View.VISIBLE);
            } break;
            case 1: {
                secondCell.setVisibility(View.VISIBLE);
            } break;
            case 2: {
                thirdCell.setVisibility(View.VISIBLE);
            } break;
        }
    }

    public final void setCellImage(int cellIndex, @DrawableRes int resId) {
        switch (cellIndex) {
            case 0: {
                firstImage.setImageResource(resId);
            } break;
            case 1: {
                secondImage.setImageResource(resId);
            } break;
            case 2: {
                thirdImage.setImageResource(resId);
            } break;
        }
    }

    /**
     * Maps a cell view's id to its column, and a view with any other id counts as column 0.
     */
    public final int getCellIndex(View cell) {
        int cellIndex = 0;

        switch(cell.getId()) {
            case R.id.first_cell: {
                cellIndex = 0;
            } break;
            case R.id.second_cell: {
                cellIndex = 1;
            } break;
            case R.id.third_cell: {
                cellIndex = 2;
            } break;
        }

        // Three cells per row, so row 4 with the second cell gives 4*3+1 = 13.
        return (position*3) + cellIndex;
    }
}
