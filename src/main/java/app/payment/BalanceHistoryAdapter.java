/*
 * Shows a list of BalanceWithdrawRow entries grouped under DateGroup headers, each header giving a
 * month label and a total. The base adapter asks for group and child counts, creates holders from
 * two layouts and binds them by group and child position, all read straight from items. Child
 * binding looks up the row's bank record to show the bank name and last four digits, cutting the
 * name to the width left on the display. Tapping a bound child passes its row to the listener
 * given at construction.
 */
package app.payment;

import android.content.Context;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.BalanceBankRow;
import tw.com.quavazo.android.pi.rows.BalanceWithdrawRow;

public final class BalanceHistoryAdapter extends GroupedRecyclerAdapter {
    private Context context;
    /**
     * Package-private so ChildViewHolder.onClick can reach it through its adapter reference.
     */
    BalanceHistoryAdapter.OnRowClickListener listener;
    /**
     * Filled by callers; each DateGroup supplies date for the header month, total for the header
     * amount and rows for the children, and group positions index straight into this list.
     */
    public ArrayList<DateGroup> items = new ArrayList();

    public BalanceHistoryAdapter(Context c, BalanceHistoryAdapter.OnRowClickListener l) {
        this.listener = l;
        this.context = c;
    }

    @Override
    public final int getGroupCount() {
        return this.items.size();
    }

    @Override
    public final int getChildCount(int groupPosition) {
        // A group position past the end gives zero children instead of throwing.
        return this.items != null && groupPosition < this.items.size() ? this.items.get(groupPosition).rows.size() : 0;
    }

    @Override
    public final boolean isGroupValid(int groupPosition) {
        return this.items != null && groupPosition < this.items.size();
    }

    @Override
    public final GroupedRecyclerAdapter.GroupViewHolder onCreateGroupViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_withdrew_history_group, parent, false);
        // The inner holder needs the enclosing adapter instance, which it keeps so child holders
        // made the same way can reach listener.
        return this.new GroupViewHolder(view);
    }

    @Override
    public final GroupedRecyclerAdapter.ChildViewHolder onCreateChildViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_withdraw_history, parent, false);
        return this.new ChildViewHolder(view);
    }

    @Override
    public final void onBindGroupViewHolder(GroupedRecyclerAdapter.GroupViewHolder holder, int groupPosition) {
        BalanceHistoryAdapter.GroupViewHolder vh;
        DateGroup dg;
        String month;
        // An out-of-range position leaves the holder showing whatever it held before.
        if (groupPosition >= 0 && groupPosition < this.items.size()) {
            dg = this.items.get(groupPosition);
            // The cast holds because onCreateGroupViewHolder only creates this class's
            // GroupViewHolder.
            vh = (BalanceHistoryAdapter.GroupViewHolder) holder;
            TextView monthTextView = vh.monthText;
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dg.date.getDate());
            // Field 2 is Calendar.MONTH, which is zero-based, hence the +1 below. Both the month
            // and the year are compared.
            int monthNumber = calendar.get(Calendar.MONTH);
            Calendar nowCal = Calendar.getInstance();
            // Only a date in the current month of the current year gets the fixed label; the same
            // month in another year takes the numbered branch.
            if (nowCal.get(Calendar.MONTH) == monthNumber && nowCal.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {
                AppUtil.getInstance();
                month = "本月";
            } else {
                // Evaluated left to right, so monthNumber + 1 is added as numbers before the
                // suffix is appended: MONTH 11 gives 12, not "111".
                month = monthNumber + 1 + "月";
            }

            monthTextView.setText(month);
            // %,d groups digits by the default locale, e.g. a total of 1234567 shows as $1,234,567
            // where the separator is a comma; total must be an integer type or format throws.
            vh.amountText.setText("$" + String.format("%,d", dg.total));
        }
    }

    @Override
    public final void onBindChildViewHolder(GroupedRecyclerAdapter.ChildViewHolder holder, int groupPosition, int childPosition) {
        if (groupPosition >= 0 && groupPosition < this.items.size()) {
            DateGroup dg = this.items.get(groupPosition);
            if (childPosition >= 0 && childPosition < dg.rows.size()) {
                BalanceHistoryAdapter.ChildViewHolder vh = (BalanceHistoryAdapter.ChildViewHolder) holder;
                BalanceWithdrawRow data = dg.rows.get(childPosition);
                // Stored so onClick can hand this row to the listener; a holder that was never
                // bound keeps null and ignores taps.
                vh.row = data;
                vh.amountText.setText(data.getMoneyDollar());
                vh.dateText.setText(data.getCreatedDateText());
                BankRowRepository.getInstance();
                // With no matching bank row, the name and last-4 views are cleared and only
                // the status colors are set.
                BalanceBankRow bankRow = BankRowRepository.getById(data.getBalanceBankId());
                if (null != bankRow) {
                    // The dots prefix survives only when the name below gets cut, and it is part
                    // of the width measured for last4Text at 113.
                    vh.last4Text.setText("..." + bankRow.getLast4Code());
                    // Null and empty names both take the branch that hides the name view.
                    if (bankRow.getBankName() != null && !bankRow.getBankName().equals("")) {
                        vh.bankNameText.setVisibility(View.VISIBLE);
                        DisplayMetrics metrics = new DisplayMetrics();
                        WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
                        // This is the full display width in pixels, not the width of the list
                        // itself.
                        wm.getDefaultDisplay().getMetrics(metrics);
                        TextView measuredView = vh.amountText;
                        // Both specs are unspecified (0 is an unspecified spec of size 0), so each
                        // measure yields the view's natural width for the text it holds right now.
                        measuredView.measure(0, View.MeasureSpec.UNSPECIFIED);
                        float amountTextWidth = (float) measuredView.getMeasuredWidth();
                        float viewWidth = (float) metrics.widthPixels - amountTextWidth;
                        measuredView = vh.bankNameText;
                        measuredView.measure(0, View.MeasureSpec.UNSPECIFIED);
                        float bankNameWidth = (float) measuredView.getMeasuredWidth();
                        measuredView = vh.last4Text;
                        measuredView.measure(0, View.MeasureSpec.UNSPECIFIED);
                        float bankLast4Width = (float) measuredView.getMeasuredWidth();
                        // Width left for the name is display width minus amount, name and last-4
                        // widths, e.g. 1080 - 300 - 200 - 150 = 430 px.
                        viewWidth = viewWidth - bankNameWidth - bankLast4Width;
                        Paint ttP = vh.bankNameText.getPaint();
                        ttP.setSubpixelText(true);
                        // Counts how many leading characters of the name fit in viewWidth when
                        // measured forward with the name view's own paint.
                        int subLength = ttP.breakText(bankRow.getBankName(), 0, bankRow.getBankName().length(), true, viewWidth, null);
                        String sub = bankRow.getBankName().substring(0, subLength);
                        // When the whole name fits, or none of it, the dots prefix is dropped;
                        // e.g. an 8-character name with 5 fitting shows those 5 then the prefixed
                        // last four, while all 8 fitting shows the full name and the bare last
                        // four.
                        if (sub.length() == bankRow.getBankName().length() || subLength == 0 || subLength > bankRow.getBankName().length()) {
                            vh.last4Text.setText(bankRow.getLast4Code());
                        }

                        vh.bankNameText.setText(sub);
                    } else {
                        // INVISIBLE keeps the view's space in the row, unlike GONE.
                        vh.bankNameText.setVisibility(View.INVISIBLE);
                        vh.last4Text.setText(bankRow.getLast4Code());
                        // Falls through, so the status colors below are applied for this row too.
                    }
                } else {
                    vh.bankNameText.setText("");
                    vh.last4Text.setText("");
                }

                // Constant first, so a null status takes this branch instead of throwing; only
                // status "5" gets the second color pair.
                if (!"5".equals(data.getStatus())) {
                    vh.last4Text.setTextColor(-7038303);
                    vh.amountText.setTextColor(-7038303);
                } else {
                    vh.last4Text.setTextColor(-13878457);
                    vh.amountText.setTextColor(-13878457);
                }
            }
        }
    }

    /**
     * Called with the bound row of whichever child was tapped.
     */
    public interface OnRowClickListener {
        void onRowClick(BalanceWithdrawRow row);
    }

    /**
     * Header holder; its month and total views are looked up once per inflated view and reused on
     * each bind.
     */
    public final class GroupViewHolder extends GroupedRecyclerAdapter.GroupViewHolder {
        private BalanceHistoryAdapter adapter;
        public TextView monthText;
        public TextView amountText;

        public GroupViewHolder(View view) {
            super(view);
            this.adapter = BalanceHistoryAdapter.this;
            this.monthText = (TextView) view.findViewById(R.id.month_text);
            this.amountText = (TextView) view.findViewById(R.id.total_text);
        }
    }

    /**
     * Row holder that handles clicks on its whole item view, registered in its constructor.
     */
    public final class ChildViewHolder extends GroupedRecyclerAdapter.ChildViewHolder implements View.OnClickListener {
        private BalanceHistoryAdapter adapter;
        public BalanceWithdrawRow row;
        public TextView last4Text;
        public TextView bankNameText;
        public TextView amountText;
        public TextView dateText;

        public ChildViewHolder(View view) {
            super(view);
            this.adapter = BalanceHistoryAdapter.this;
            this.last4Text = (TextView) view.findViewById(R.id.bank_last4_text);
            this.bankNameText = (TextView) view.findViewById(R.id.bank_name_text);
            this.amountText = (TextView) view.findViewById(R.id.amount_text);
            this.dateText = (TextView) view.findViewById(R.id.date_text);
            view.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            if (this.row != null) {
                this.adapter.listener.onRowClick(this.row);
            }

        }
    }
}
