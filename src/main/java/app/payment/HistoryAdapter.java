/*
 * A list adapter whose items are already-built row views, some of which act as section headers
 * (SummaryRowView, MonthCardView or WithdrawHeaderView). getHeaderState tells the list which
 * positions hold header rows, and onScroll passes the first visible position to a
 * RefreshListView's updateHeader. bindView fills a header view, supplied by the list, from the
 * latest header row before the given position. lastHeaderPosition remembers the position last
 * bound so that repeat calls do nothing, and notifyDataSetChanged clears it.
 */
package app.payment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.DateRow;

public final class HistoryAdapter extends BaseAdapter implements AbsListView.OnScrollListener, RefreshListView.Listener {

    /**
     * Each element is itself the View shown at its position.
     */
    public ArrayList<? extends BaseRowView> items;
    private Context context;

    /**
     * -1 means nothing has been bound since creation or since the last data change.
     */
    private int lastHeaderPosition = -1;

    @Override
    public final Object getItem(int i) {
        return this.items.get(i);
    }

    public HistoryAdapter(Context context, ArrayList<? extends BaseRowView> list) {
        this.context = context;
        this.items = list;
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final long getItemId(int i) {
        return (long) i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        // convertView is ignored and the stored view is returned as it is, so a position always
        // shows the same View object.
        return this.items.get(i);
    }

    @Override
    public final int getHeaderState(int i) {
        // Returns 2 for a header-type row and 1 otherwise, including a position past the end or
        // any exception.
        try {
            if (this.items.size() <= i) {
                return 1;
            }
            View view = this.items.get(i);
            if ((view instanceof SummaryRowView) || (view instanceof MonthCardView) || (view instanceof WithdrawHeaderView)) {
                return 2;
            }
            return 1;
        } catch (Exception e) {
            AppUtil.reportException(e);
            return 1;
        }
    }

    /**
     * Walks the list, keeping the last header seen, and returns it once index i - 1 is reached, so
     * the result is the latest header at i - 1 or earlier. With items [H, a, b, H2, c], i = 3
     * checks indexes 0 to 2 and returns H, while i = 5 returns H2. i = 0, i above the size, or no
     * header up to i - 1 all give null.
     */
    private View findHeaderView(int i) {
        View view = null;
        int i2 = 0;
        for (View view2 : this.items) {
            if ((view2 instanceof SummaryRowView) || (view2 instanceof MonthCardView) || (view2 instanceof WithdrawHeaderView)) {
                view = view2;
            }
            if (i2 == i - 1) {
                return view;
            }
            i2++;
        }
        return null;
    }

    @Override
    public final void bindView(View view, int i) {

        // A position that is already bound is skipped. The field is set only after a header row
        // was found, so a miss is retried on the next call.
        if (lastHeaderPosition != i) {
            // The header view's tag selects which header type the found row is cast to and which
            // child views are filled.
            if (view.getTag().equals("TransHistoryHeaderView")) {
                SummaryRowView summaryRowView = (SummaryRowView) findHeaderView(i);
                if (summaryRowView != null) {
                    TextView textView = (TextView) view.findViewById(R.id.date_month);
                    // getMonthText is parsed as a 1-based month, while Calendar.MONTH is 0-based.
                    // For the text "3" during March of the row's own year, MONTH is 2, which
                    // equals 3 - 1, so the fixed current-month label is used. Otherwise the number
                    // is followed by a fixed suffix.
                    int intValue = Integer.parseInt(((DateRow) summaryRowView.getRow()).getMonthText());
                    String monthText;
                    Calendar rowCal = Calendar.getInstance();
                    rowCal.setTime(((DateRow) summaryRowView.getRow()).getDate());
                    if (Calendar.getInstance().get(Calendar.MONTH) == intValue - 1
                            && Calendar.getInstance().get(Calendar.YEAR) == rowCal.get(Calendar.YEAR)) {
                        AppUtil.getInstance();
                        monthText = "本月";
                    } else {
                        monthText = intValue + "月";
                    }
                    // The amounts below use %,d, which groups digits with the default locale's
                    // separator, e.g. 1234567 becomes $1,234,567 in an English locale.
                    textView.setText(monthText);
                    ((TextView) view.findViewById(R.id.receive_value_text)).setText("$" + String.format("%,d", summaryRowView.receiveAmount));
                    ((TextView) view.findViewById(R.id.payment_value_text)).setText("$" + String.format("%,d", summaryRowView.paymentAmount));
                    this.lastHeaderPosition = i;
                }
            } else if (view.getTag().equals("TransFeeHistoryHeaderView")) {
                MonthCardView MonthcardView = (MonthCardView) findHeaderView(i);
                // The amount below is appended as it is, without the digit grouping used for the
                // summary header.
                if (MonthcardView != null) {
                    ((TextView) view.findViewById(R.id.date_month)).setText(MonthcardView.getMonthText());
                    ((TextView) view.findViewById(R.id.trans_value_text)).setText("$" + MonthcardView.amount);
                    this.lastHeaderPosition = i;
                }
            } else if (view.getTag().equals("WithdrawHistoryHeaderView")) {
                WithdrawHeaderView withdrawHeaderView = (WithdrawHeaderView) findHeaderView(i);
                if (withdrawHeaderView != null) {
                    TextView textView = (TextView) view.findViewById(R.id.date_month);
                    // Same month check as for the summary header, applied to the withdraw header's
                    // DateRow.
                    int intValue = Integer.parseInt(((DateRow) withdrawHeaderView.getRow()).getMonthText());
                    String monthText;
                    Calendar rowCal = Calendar.getInstance();
                    rowCal.setTime(((DateRow) withdrawHeaderView.getRow()).getDate());
                    if (Calendar.getInstance().get(Calendar.MONTH) == intValue - 1
                            && Calendar.getInstance().get(Calendar.YEAR) == rowCal.get(Calendar.YEAR)) {
                        AppUtil.getInstance();
                        monthText = "本月";
                    } else {
                        monthText = intValue + "月";
                    }
                    textView.setText(monthText);
                    ((TextView) view.findViewById(R.id.trans_value_text)).setText("$" + withdrawHeaderView.amount);
                    this.lastHeaderPosition = i;
                }
            }
        }
    }

    @Override
    public final void onScroll(AbsListView absListView, int i, int i2, int i3) {
        // Only a RefreshListView receives the first visible position i; other lists are ignored.
        if (absListView instanceof RefreshListView) {
            ((RefreshListView) absListView).updateHeader(i);
        }
    }

    @Override
    public final void onScrollStateChanged(AbsListView absListView, int i) {
    }

    @Override
    public final void notifyDataSetChanged() {
        // Resetting before the super call makes the next bindView redraw the header even at the
        // same position, because its amounts may have changed.
        this.lastHeaderPosition = -1;
        super.notifyDataSetChanged();
    }
}
