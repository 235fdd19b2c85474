package app.payment;

import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.TransactionRow;

/**
 * Adapter to display transaction records grouped by month.
 */
public final class TransactionListAdapter extends GroupedRecyclerAdapter {

    public ArrayList<DailyTotals> items = new ArrayList<>();
    OnTransactionClickListener listener;

    public TransactionListAdapter(OnTransactionClickListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public final int getGroupCount() {
        return items.size();
    }


    @Override
    public final int getChildCount(int section) {
        // A null list or a section past the end counts as empty, not as an error.
        if(items == null || section >= items.size()) return 0;
        return items.get(section).transactions.size();
    }

    @Override
    public final boolean isGroupValid(int groupPosition) {
        return !(items == null || groupPosition >= items.size());
    }

    /**
     * Creates the GroupViewHolder for a month header.
     *
     * @param parent The parent ViewGroup for the group that will be bound to this ViewHolder.
     * @return A new GroupViewHolder that holds the month header view.
     */
    @Override
    public final GroupViewHolder onCreateGroupViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.transaction_flexsection_section, parent, false);
        return new MonthHeaderViewHolder(view);
    }

    /**
     * Creates the ChildViewHolder for a transaction row.
     *
     * @param parent The ViewGroup into which the new View will be added after it is bound to
     *               an adapter position.
     * @return A new ChildViewHolder that holds the transaction row view.
     */
    @Override
    public final ChildViewHolder onCreateChildViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.transaction_flexsection_transaction, parent, false);
        return new TransactionViewHolder(view);
    }

    /**
     * Implementations should update the contents of the GroupViewHolder to
     * reflect the new group at the specified section.
     *
     * @param holder     The GroupViewHolder to be updated to represent the new group.
     * @param groupIndex The position of the section in the data set that needs to be updated.
     */
    @Override
    public final void onBindGroupViewHolder(GroupViewHolder holder, int groupIndex) {
        MonthHeaderViewHolder viewHolder = (MonthHeaderViewHolder) holder;
        if (groupIndex < 0 || groupIndex >= items.size()) return;
        DailyTotals daily = items.get(groupIndex);

        // Both month and year are compared, so only a group from the current month of the current
        // year is labeled "本月".
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(daily.dateRow.getDate());
        int month = calendar.get(Calendar.MONTH);

        int currentMonth = Calendar.getInstance().get(Calendar.MONTH);
        if (currentMonth == month && Calendar.getInstance().get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {
            AppUtil.getInstance();
            viewHolder.monthView.setText("本月");
        } else {
            // Calendar.MONTH is zero-based, so 0 is shown as "1月".
            viewHolder.monthView.setText((month + 1) + "月");
        }
        // "%,d" groups thousands in the default locale, for example 1234567 becomes "$1,234,567".
        // It needs an integral total.
        viewHolder.incomeView.setText("$" + String.format("%,d", daily.incomeTotal));
        viewHolder.expenseView.setText("$" + String.format("%,d", daily.paymentTotal));
    }

    /**
     * Implementations should update the contents of the ChildViewHolder to
     * reflect the item
     * within the given group at the specified child position.
     *
     * @param holder        The ChildViewHolder to be updated to represent the child
     *                      at childPosition within the group at groupIndex
     * @param groupIndex    The section index.
     * @param childPosition The position of the child within the group at groupIndex that needs to be updated.
     */
    @Override
    public final void onBindChildViewHolder(ChildViewHolder holder, int groupIndex, int childPosition) {
        // Out-of-range indexes leave the holder as it is instead of throwing.
        if (groupIndex < 0 || groupIndex >= items.size()) return;
        DailyTotals daily = items.get(groupIndex);
        if (childPosition < 0 || childPosition >= daily.transactions.size()) return;
        TransactionRow transaction = daily.transactions.get(childPosition);

        TransactionViewHolder viewHolder = (TransactionViewHolder) holder;
        // The row is kept on the holder so a click reports the row bound most recently.
        viewHolder.transaction = transaction;
        String title = transaction.getTraderNameOrAccount();

        // Type "2" titles drop everything up to the first space, so "X Y" shows "Y". A title with
        // no space, or whose only space is at the end, is shown whole. getTransType() must be
        // non-null here.
        if (transaction.getTransType().equals("2")) {
            int index = title.indexOf(" ");
            if (index == -1 || index == title.length() - 1) {
                viewHolder.titleView.setText(title);
            } else {
                title = title.substring(index + 1);
                viewHolder.titleView.setText(title);
            }

        } else {
            viewHolder.titleView.setText(title);
        }

        // Rows from source "MPO" show the payment amount rather than the general amount.
        if("MPO".equals(transaction.getSource())){
            viewHolder.amountView.setText(transaction.getPaymentMoneyDollar());
        }else{
            viewHolder.amountView.setText(transaction.getMoneyDollar());
        }


        viewHolder.dateView.setText(transaction.getCreatedDateText());
        // The badge shows for created or paid rows that have not expired. INVISIBLE keeps its
        // space, so the row layout does not shift.
        boolean isStatusCreated = (transaction.isCreated() && !transaction.isExpired()) || (transaction.isPaied() && !transaction.isExpired());
        if (isStatusCreated) {
            viewHolder.statusBadge.setVisibility(View.VISIBLE);
        } else {
            viewHolder.statusBadge.setVisibility(View.INVISIBLE);
        }

        if (transaction.isCanceled() || transaction.isReject() || transaction.isExpired() || transaction.isRefunded()) {
            // 付款項目為已取消/已拒絕/已過期/已退款
            viewHolder.titleView.setTextColor(ContextCompat.getColor(AppUtil.getInstance(), R.color.text_color_disabled));
            viewHolder.amountView.setTextColor(ContextCompat.getColor(AppUtil.getInstance(), R.color.text_color_disabled));
            // Holders are reused, so strike-through is set here and cleared in the other branch by
            // masking the flag.
            viewHolder.amountView.setPaintFlags(viewHolder.amountView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            viewHolder.dateView.setTextColor(ContextCompat.getColor(AppUtil.getInstance(), R.color.text_color_disabled));
        } else {
            viewHolder.titleView.setTextColor(ContextCompat.getColor(AppUtil.getInstance(), R.color.blue_text));
            viewHolder.amountView.setTextColor(ContextCompat.getColor(AppUtil.getInstance(), R.color.blue_text));
            viewHolder.amountView.setPaintFlags(viewHolder.amountView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            viewHolder.dateView.setTextColor(viewHolder.dateDefaultColors);
        }

        // A row matching neither pair of types leaves both icons as they were.
        if (transaction.isPaymentToType() || transaction.isReceiveFromType()) {
            // 付款目的：支出
            viewHolder.typeIcon.setImageResource(R.drawable.ic_tradelist_minus);
            viewHolder.categoryIcon.setImageResource(R.drawable.ic_tradelist_expenses);
        } else if(transaction.isPaymentFromType() || transaction.isReceiveToType()){
            // 付款目的：收入
            viewHolder.typeIcon.setImageResource(R.drawable.ic_tradelist_plus);
            viewHolder.categoryIcon.setImageResource(R.drawable.ic_tradelist_revenue);
        }
    }

    public interface OnTransactionClickListener {
        void onTransactionClick(TransactionRow transaction);
    }

    /**
     * Inner class so clicks can reach the adapter's listener through owner.
     */
    public final class TransactionViewHolder extends ChildViewHolder implements View.OnClickListener {
        private TransactionListAdapter owner;

        public TextView titleView;
        public TextView amountView;
        public TextView dateView;
        private ColorStateList dateDefaultColors;
        public ImageView typeIcon;
        public ImageView categoryIcon;
        public LinearLayout statusBadge;
        public TransactionRow transaction;

        public TransactionViewHolder(View itemView) {
            super(itemView);
            owner = TransactionListAdapter.this;
            titleView = (TextView) itemView.findViewById(R.id.titleView);
            amountView = (TextView) itemView.findViewById(R.id.amountView);
            dateView = (TextView) itemView.findViewById(R.id.dateView);
            dateDefaultColors = dateView.getTextColors();
            typeIcon = (ImageView) itemView.findViewById(R.id.typeIcon);
            categoryIcon = (ImageView) itemView.findViewById(R.id.categoryIcon);
            statusBadge = (LinearLayout) itemView.findViewById(R.id.statusBadge);
            itemView.setOnClickListener(this);
        }

        /**
         * Called when a view has been clicked.
         *
         * @param v The view that was clicked.
         */
        @Override
        public final void onClick(View v) {
            // Clicks before the first bind are ignored. After that, listener must be non-null.
            if (transaction != null) {
                owner.listener.onTransactionClick(transaction);
            }
        }
    }

    public final class MonthHeaderViewHolder extends GroupViewHolder {
        private TransactionListAdapter owner;

        public TextView monthView;
        public TextView incomeView;
        public TextView expenseView;

        public MonthHeaderViewHolder(View itemView) {
            super(itemView);
            owner = TransactionListAdapter.this;
            monthView = (TextView) itemView.findViewById(R.id.month_textview);
            incomeView = (TextView) itemView.findViewById(R.id.in_value);
            expenseView = (TextView) itemView.findViewById(R.id.out_value);
        }
    }
}
