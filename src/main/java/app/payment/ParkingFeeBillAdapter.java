/*
 * Shows ParkingFeeBillRow items in a RecyclerView, one month_card_bills_item row per bill.
 * Selection state from SelectableAdapter sets the text color and the checkbox image. Each
 * BillViewHolder forwards a click on its row to the listener given to the adapter, passing the
 * holder's adapter position, and get turns that position back into a bill or null.
 */
package app.payment;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.ParkingFeeBillRow;

public final class ParkingFeeBillAdapter extends SelectableAdapter {

  /**
   * Finds the row's four child views once, when the row is inflated, and reports clicks on the
   * whole row.
   */
  public static final class BillViewHolder extends RecyclerView.ViewHolder
      implements View.OnClickListener {

    TextView parkedAtView;
    TextView expiredAtView;
    ImageView checkboxView;
    TextView moneyView;

    private OnItemClickListener listener;

    public BillViewHolder(View view, OnItemClickListener listener) {
      super(view);

      parkedAtView = (TextView) view.findViewById(R.id.parked_at_view);
      expiredAtView = (TextView) view.findViewById(R.id.expired_at_view);
      checkboxView = (ImageView) view.findViewById(R.id.checkbox_view);
      moneyView = (TextView) view.findViewById(R.id.money_view);

      this.listener = listener;
      view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
      if (listener != null) {
        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the holder has no current
        // position, and get maps that to null.
        listener.onItemClick(getAdapterPosition());
      }
    }

    public interface OnItemClickListener {
      void onItemClick(int position);
    }
  }

  /**
   * Public and shared with the caller. getItemCount and binding read its current contents, so any
   * change needs a matching notify call on the adapter.
   */
  public ArrayList<ParkingFeeBillRow> mItems;

  private BillViewHolder.OnItemClickListener listener;

  public ParkingFeeBillAdapter(ArrayList<ParkingFeeBillRow> mItems,
                               BillViewHolder.OnItemClickListener listener) {
    this.mItems = mItems;
    this.listener = listener;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v = LayoutInflater.from(parent.getContext())
    .inflate(R.layout.month_card_bills_item, parent, false);
    // The adapter's listener, possibly null, is handed to every holder, and BillViewHolder checks
    // it before calling.
    return new BillViewHolder(v, listener);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    BillViewHolder billViewHolder = (BillViewHolder) holder;
    ParkingFeeBillRow bill = mItems.get(position);

    // A new formatter is made on each bind; yyyy/MM/dd pads the month and the day to two digits.
    DateFormat format = new SimpleDateFormat("yyyy/MM/dd");
    // Text colors for the selected and the normal state
    int state_selected = ContextCompat.getColor(AppUtil.getInstance(), R.color.black_616161);
    int state_normal = ContextCompat.getColor(AppUtil.getInstance(), R.color.gray0_d7d7d7);

    billViewHolder.parkedAtView.setText(format.format(bill.getParked_at()));
    // isSelected comes from SelectableAdapter; a selected row uses the black_616161 color and the
    // checked image, others the gray color and the unchecked image.
    billViewHolder.parkedAtView.setTextColor(isSelected(position) ? state_selected : state_normal);

    billViewHolder.expiredAtView.setText(format.format(bill.getExpired_at()));
    billViewHolder.expiredAtView.setTextColor(isSelected(position) ? state_selected : state_normal);

    // The amount is shown as its plain string value, with no currency sign or digit grouping.
    billViewHolder.moneyView.setText(String.valueOf(bill.getMoney()));
    billViewHolder.moneyView.setTextColor(isSelected(position) ? state_selected : state_normal);

    // Change the android:src image of the selected state
    billViewHolder.checkboxView.setImageResource(isSelected(position) ? R.drawable.ic_checkbox_after
        : R.drawable.ic_checkbox_before);
  }

  /**
   * The bill at a position, or null for a position outside the list.
   */
  public ParkingFeeBillRow get(int position) {
    return position >= 0 && position < mItems.size() ? mItems.get(position) : null;
  }

  @Override
  public int getItemCount() {
    return mItems.size();
  }
}
