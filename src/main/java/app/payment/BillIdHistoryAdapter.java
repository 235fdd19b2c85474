/*
 * RecyclerView adapter that shows bill-ID history rows, each with a bank name and a bill ID passed
 * through AccountCipher.maskLeading. Each item view stores its bound row as its tag. The adapter
 * itself is the click listener, so a tap reads that tag and hands the row to itemClickListener.
 */
package app.payment;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import tw.com.quavazo.android.pi.rows.KgiBillIdHistoryRow;

public final class BillIdHistoryAdapter extends RecyclerView.Adapter implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Must be assigned before any row is tapped, since onClick invokes it directly.
     */
    public ItemClickListener itemClickListener = null;

    public interface ItemClickListener {
        void onItemClick(KgiBillIdHistoryRow row);
    }

    /**
     * Held by reference; getItemCount and onBindViewHolder both read this same list.
     */
    private List<KgiBillIdHistoryRow> rows;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_bill_id, parent, false);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);

        return new BillIdViewHolder(itemView);
    }

    public BillIdHistoryAdapter(List<KgiBillIdHistoryRow> rows) {
        this.rows = rows;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BillIdViewHolder billIdViewHolder = (BillIdViewHolder) holder;
        KgiBillIdHistoryRow row = rows.get(position);
        billIdViewHolder.bankNameView.setText(row.getBank_name());
        billIdViewHolder.billIdView.setText(AccountCipher.maskLeading(row.getBill_ID()));
        // onClick reads this tag back, so it has to be reset on every bind as holders are
        // recycled.
        billIdViewHolder.itemView.setTag(rows.get(position));
    }

    @Override
    public void onClick(View v) {
        final KgiBillIdHistoryRow row = (KgiBillIdHistoryRow) v.getTag();
        itemClickListener.onItemClick(row);
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press, so it does nothing and no click follows.
        return true;
    }

    @Override
    public int getItemCount() {
        return this.rows.size();
    }

    public final class BillIdViewHolder extends RecyclerView.ViewHolder {
        public TextView bankNameView;
        public TextView billIdView;
        private BillIdHistoryAdapter adapter;

        public BillIdViewHolder(View itemView) {
            super(itemView);
            adapter = BillIdHistoryAdapter.this;
            bankNameView = (TextView) itemView.findViewById(R.id.BankRow_bankNameText);
            billIdView = (TextView) itemView.findViewById(R.id.BillIdRow_billIdText);
        }
    }
}
