/*
 * Lists bank accounts in a RecyclerView, with one extra row after them for adding an account.
 * Positions below the list size bind an account. The position equal to the size binds the add row,
 * because getItem returns null there. Clicks pass the holder's current adapter position to the
 * listener, which can turn it into an account with getItem.
 */
package app.payment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import tw.com.quavazo.android.pi.rows.BalanceBankRow;

/**
 * The bound bank accounts, one row each (bank name, "(預設)" for the default one, last four
 * digits), and a last row to add an account. A tap reports its position; getItem gives the
 * account there, or null for the add row.
 */
public final class BankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface BankClickListener {
        void onBankClick(int index);
    }

    private final Context context;
    private final List<BalanceBankRow> rows;
    private final BankClickListener listener;

    public BankAdapter(Context context, List<BalanceBankRow> rows, BankClickListener listener) {
        this.context = context;
        this.rows = rows;
        this.listener = listener;
    }

    public BalanceBankRow getItem(int index) {
        // Null for the add row at position rows.size(). Also null for NO_POSITION (-1), which
        // getAdapterPosition can return while a row is not laid out.
        return index >= 0 && index < rows.size() ? rows.get(index) : null;
    }

    @Override
    public int getItemCount() {
        // Three accounts give four rows, the fourth being the add row.
        return rows.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BalanceBankItemView view = new BalanceBankItemView(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        BalanceBankItemView view = (BalanceBankItemView) holder.itemView;
        BalanceBankRow row = getItem(position);
        if (row == null) {
            view.setItemName("新增銀行帳戶");
            view.setItemVal("");
        } else {
            view.setItemName("1".equals(row.getPriority()) ? row.getBankName() + "(預設)" : row.getBankName());
            view.setItemVal(row.getLast4Code());
            view.setBankRow(row);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not when the row is bound, so it stays right
                // after rows move.
                listener.onBankClick(holder.getAdapterPosition());
            }
        });
    }
}
