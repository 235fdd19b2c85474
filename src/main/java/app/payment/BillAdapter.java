/*
 * Feeds a RecyclerView with selectable bills, binding either parking fee rows or platform bills.
 * getItemViewType picks the view type from the item's class. onCreateViewHolder turns that type
 * into one of two holders, choosing the layout from the query's receiver. onBindViewHolder fills
 * in dates, amount and a checkbox icon, with colors that follow the selection state from
 * SelectableAdapter. Both holders pass a tapped row's adapter position to the OnItemClickListener.
 */
package app.payment;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.netdata.response.platform.PlatformBill;
import tw.com.quavazo.android.pi.netdata.response.platform.PlatformQueryInfo;
import tw.com.quavazo.android.pi.rows.ParkingFeeBillRow;

public final class BillAdapter extends SelectableAdapter<RecyclerView.ViewHolder> {
    /**
     * A mixed list: its entries are ParkingFeeBillRow or PlatformBill objects, and binding casts
     * them according to the view type and isPlatform.
     */
    public List<Object> items;
    private Context context;
    /**
     * Tells onBindViewHolder whether a ParkingBillViewHolder row holds a PlatformBill instead of a
     * ParkingFeeBillRow, which is the case when platform bills are given the fee-bill layout.
     */
    private boolean isPlatform;
    /**
     * Held as Object and cast to PlatformQueryInfo only when a non-fee view type is created, so it
     * must be one whenever the list holds items other than ParkingFeeBillRow.
     */
    private Object queryInfo;

    /**
     * Listener for clicks on the view holders created by this adapter.
     */
    OnItemClickListener itemClickListener;

    /**
     * These two constants are the only values getItemViewType returns and the keys
     * onCreateViewHolder switches on.
     */
    private final int viewTypeFeeBill = 0;
    private final int viewTypePlatformBill = 1;

    public BillAdapter(Context context, List<Object> items, Object queryInfo, boolean isPlatform, OnItemClickListener itemClickListener) {
        this.items = items;
        this.context = context;
        this.itemClickListener = itemClickListener;
        this.queryInfo = queryInfo;
        this.isPlatform = isPlatform;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A ParkingBillViewHolder can carry either item class, so the cast follows isPlatform
        // rather than the item itself; a mismatch throws ClassCastException.
        if (holder instanceof ParkingBillViewHolder) {
            if(!isPlatform) {
                ParkingFeeBillRow bill = (ParkingFeeBillRow) items.get(position);
                ParkingBillViewHolder viewHolder = (ParkingBillViewHolder) holder;
                // Dates print as a four-digit year, month and day separated by slashes, using the
                // default locale and time zone.
                DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
                int selected = ContextCompat.getColor(AppUtil.getInstance(), R.color.setting_font_title);
                int deselect = ContextCompat.getColor(AppUtil.getInstance(), R.color.gray_font);
                viewHolder.parkedText.setText(dateFormat.format(bill.getParked_at()));
                // Each text takes the title color when its position is selected and the gray color
                // otherwise; the checkbox icon follows the same test.
                viewHolder.parkedText.setTextColor(isSelected(position) ? selected : deselect);
                viewHolder.expiredText.setText(dateFormat.format(bill.getExpired_at()));
                viewHolder.expiredText.setTextColor(isSelected(position) ? selected : deselect);
                viewHolder.amountText.setText(String.valueOf(bill.getMoney()));
                viewHolder.amountText.setTextColor(isSelected(position) ? selected : deselect);
                viewHolder.checkBox.setImageResource(isSelected(position) ? R.drawable.ic_checkbox_after : R.drawable.ic_checkbox_before);
            } else {
                // Platform bills put parameter3 in the start-date slot and set expired_at
                // directly, without date formatting.
                PlatformBill platformFeeBill = (PlatformBill) items.get(position);
                ParkingBillViewHolder viewHolder = (ParkingBillViewHolder) holder;
                int selected = ContextCompat.getColor(AppUtil.getInstance(), R.color.setting_font_title);
                int deselect = ContextCompat.getColor(AppUtil.getInstance(), R.color.gray_font);
                viewHolder.parkedText.setText(platformFeeBill.parameter3);
                viewHolder.parkedText.setTextColor(isSelected(position) ? selected : deselect);
                viewHolder.expiredText.setText(platformFeeBill.expired_at);
                viewHolder.expiredText.setTextColor(isSelected(position) ? selected : deselect);
                viewHolder.amountText.setText(String.valueOf(platformFeeBill.amt));
                viewHolder.amountText.setTextColor(isSelected(position) ? selected : deselect);
                viewHolder.checkBox.setImageResource(isSelected(position) ? R.drawable.ic_checkbox_after : R.drawable.ic_checkbox_before);
            }
        } else if(holder instanceof PlatformBillViewHolder) {
            // Only PlatformBill items are bound here; any other item leaves the holder showing
            // what it had before.
            if (items.get(position) instanceof PlatformBill) {
                PlatformBill platformFeeBill = (PlatformBill) items.get(position);
                PlatformBillViewHolder viewHolder = (PlatformBillViewHolder) holder;
                int selected = ContextCompat.getColor(AppUtil.getInstance(), R.color.setting_font_title);
                int deselect = ContextCompat.getColor(AppUtil.getInstance(), R.color.gray_font);
                viewHolder.expiredText.setText(platformFeeBill.expired_at);
                viewHolder.expiredText.setTextColor(isSelected(position) ? selected : deselect);
                viewHolder.amountText.setText(String.valueOf(platformFeeBill.amt));
                viewHolder.amountText.setTextColor(isSelected(position) ? selected : deselect);
                viewHolder.checkBox.setImageResource(isSelected(position) ? R.drawable.ic_checkbox_after : R.drawable.ic_checkbox_before);
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);

        // Every type other than viewTypeFeeBill goes through the receiver check, so by this point
        // queryInfo must be a PlatformQueryInfo with a non-null receiver_user.
        switch (viewType) {
            case viewTypeFeeBill:
                return new ParkingBillViewHolder(inflater.inflate(R.layout.row_fee_bill, parent, false));
            default:
                String receiverId = ((PlatformQueryInfo)queryInfo).receiver_user.id;
                // For this one receiver id, platform bills use the fee-bill layout and holder;
                // onBindViewHolder then needs isPlatform to be true to cast them correctly.
                if ("UE000000000A0011".equals(receiverId)) {
                    return new ParkingBillViewHolder(inflater.inflate(R.layout.row_fee_bill, parent, false));
                } else {
                    PlatformBillViewHolder platformHolder = new PlatformBillViewHolder(inflater.inflate(R.layout.row_platform_bill, parent, false));
                    // The listener is copied into this holder when it is created, whereas the
                    // fee-bill holder reads the adapter's field on each click.
                    platformHolder.itemClickListener = itemClickListener;
                    return platformHolder;
                }
        }
    }

    @Override
    public final int getItemViewType(int position) {
        // The type comes from the item's class: a ParkingFeeBillRow gives 0, and anything else,
        // including a PlatformBill, gives 1.
        if(items.get(position) instanceof ParkingFeeBillRow) {
            return viewTypeFeeBill;
        } else {
            return viewTypePlatformBill;
        }
    }

    @Override
    public final int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    public final class ParkingBillViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView parkedText;
        TextView expiredText;
        ImageView checkBox;
        TextView amountText;
        private BillAdapter adapter;

        public ParkingBillViewHolder(View itemView) {
            super(itemView);
            adapter = BillAdapter.this;

            parkedText = itemView.findViewById(R.id.row_input_start_date);
            expiredText = itemView.findViewById(R.id.row_input_end_date);
            checkBox = itemView.findViewById(R.id.item_select_unselected);
            amountText = itemView.findViewById(R.id.row_input_price);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can return NO_POSITION while adapter updates are still pending,
            // and that value is passed to the listener unchanged.
            adapter.itemClickListener.onItemClick(getAdapterPosition());
        }
    }

    public static final class PlatformBillViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        OnItemClickListener itemClickListener;
        TextView expiredText;
        ImageView checkBox;
        TextView amountText;

        public PlatformBillViewHolder(View itemView) {
            super(itemView);

            expiredText = itemView.findViewById(R.id.row_input_expire_date);
            checkBox = itemView.findViewById(R.id.item_select_unselected);
            amountText = itemView.findViewById(R.id.row_input_price);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            itemClickListener.onItemClick(getAdapterPosition());
        }
    }

    /**
     * Receives the adapter position of the row that was tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
