/*
 * RecyclerView adapter base that tracks which item positions are selected and tells the view to
 * redraw rows whose selection changes. Selection is kept in a SparseBooleanArray keyed by
 * position. It holds only selected positions, because deselecting deletes the key rather than
 * storing false.
 */
package app.payment;

import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
  public SparseBooleanArray selectedItems;

  public SelectableAdapter() {
    this.selectedItems = new SparseBooleanArray();
  }

  public final boolean isSelected(int paramInt) {
    // Builds the whole position list on every call, so each check costs time in proportion to the
    // number of selected items.
    return getSelectedPositions().contains(Integer.valueOf(paramInt));
  }

  public final void toggleSelection(int paramInt) {
    if (this.selectedItems != null) {
      // Example: toggling position 3 on an empty set stores 3 -> true; toggling it again deletes
      // the key, so the count goes back to 0.
      if (this.selectedItems.get(paramInt, false)) {
        this.selectedItems.delete(paramInt);
      } else {
        this.selectedItems.put(paramInt, true);
      }
    }
    notifyItemChanged(paramInt);
  }

  public final void clearSelection() {
    // Positions are copied before clearing so the rows that were selected can still be notified
    // afterwards.
    List<Integer> localList = getSelectedPositions();
    if (this.selectedItems != null)
      this.selectedItems.clear();
    for (Integer localInteger : localList)
      notifyItemChanged(localInteger.intValue());
  }

  public final int getSelectedItemCount() {
    return this.selectedItems != null ? this.selectedItems.size() : 0;
  }

  public final List<Integer> getSelectedPositions() {
    List<Integer> localList;
    if (this.selectedItems != null) {
      localList = new ArrayList<Integer>(this.selectedItems.size());
      // SparseBooleanArray keeps its keys sorted, so positions come out in ascending order.
      for (int i = 0; i < this.selectedItems.size(); i++)
        localList.add(Integer.valueOf(this.selectedItems.keyAt(i)));
    } else {
      localList = new ArrayList<Integer>();
    }
    return localList;
  }
}
