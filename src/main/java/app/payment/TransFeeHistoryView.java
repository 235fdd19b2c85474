/*
 * List screen of paid transactions grouped by month, with each month headed by a card showing that
 * month's fee total. onLoadStart builds row views into cachedRows from TransactionDao's paid
 * transactions. onLoadFinished copies them into rows, gives them to the adapter and shows the
 * list, using one no-transactions row when the result is empty. The constructor wires the adapter,
 * a pinned header view and a click handler that opens transaction details.
 */
package app.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import tw.com.quavazo.android.pi.rows.DateRow;
import tw.com.quavazo.android.pi.rows.NoTransRow;
import tw.com.quavazo.android.pi.rows.TransactionRow;

public class TransFeeHistoryView extends AsyncLoadView {

    private ArrayList<BaseRowView> rows = new ArrayList<BaseRowView>();
    /**
     * onLoadStart fills this list, and onLoadFinished copies it into rows, so the adapter's list
     * is swapped only after building finishes.
     */
    private ArrayList<BaseRowView> cachedRows = new ArrayList<BaseRowView>();
    private HistoryAdapter adapter;
    private RefreshListView listView;
    private View headerView;

    @Override
    protected final void loadInBackground() {
        onLoadStart();
    }

    public TransFeeHistoryView(final Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.trans_fee_history_fragment);
        final TransFeeHistoryView self = this;

        adapter = new HistoryAdapter(context, rows);
        listView = (RefreshListView) rootLayout.findViewById(R.id.listview);

        headerView = LayoutInflater.from(this.context).inflate(R.layout.trans_fee_header_row, listView, false);
        // The zero size keeps the header hidden until onLoadFinished finds rows and gives it full
        // width.
        headerView.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
        headerView.setTag("TransFeeHistoryHeaderView");

        listView.setOnScrollListener(adapter);
        listView.setPinnedHeaderView(headerView);
        listView.setAdapter(this.adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks on any other row type are ignored.
                if (view instanceof TransactionRowView) {
                    TransactionRowView row = (TransactionRowView) view;
                    Intent trans = new Intent(context, TransactionDetailActivity3.class);
                    // The row's id goes to the detail screen as the trans_id extra.
                    trans.putExtra("trans_id", row.getRow().getId());
                    context.startActivity(trans);
                    ((Activity) self.getContext()).overridePendingTransition(R.anim.slide_in_from_right, R.anim.scale_out_back);
                }
            }
        });
        listView.setOnRefreshListener(new RefreshListView.RefreshListener() {
        });
    }

    @Override
    protected final void onLoadStart() {
        // Clearing first makes a reload start fresh instead of appending to the previous build.
        this.cachedRows.clear();

        TransactionDao dao = TransactionDao.getInstance();
        CopyOnWriteArrayList<TransactionRow> dataRows = dao.getPaidTransactions();

        DateRow previousDate = null;
        DateRow currentDate;

        // Each month gets a header row carrying the summed fees of its transactions
        MonthCardView monthView = null;
        int monthAmount = 0;
        // Grouping follows the order of dataRows, because each row is compared only with the
        // previous month. For example, rows from March, March, April, March give three cards, and
        // the last March card is separate.
        for (TransactionRow row : dataRows) {
            currentDate = new DateRow(row.getCreatedAt());
            // The first row opens the first card; previousDate then has the same month, so the
            // check below does not fire.
            if (previousDate == null) {
                previousDate = new DateRow(row.getCreatedAt());
                monthView = new MonthCardView(this.context, currentDate);
                this.cachedRows.add(monthView);
            }

            // A change of month closes the running card with its total, then starts a new card and
            // resets the sum.
            if (!previousDate.getMonthText().equals(currentDate.getMonthText())) {
                if (monthView != null) {
                    monthView.setAmount(monthAmount);
                }
                previousDate = new DateRow(row.getCreatedAt());
                monthAmount = 0;
                monthView = new MonthCardView(this.context, currentDate);
                this.cachedRows.add(monthView);
            }
            // The fee is added after any card switch, so it counts toward its own month. For
            // example, March fees of 10 and 20 give the March card 30.
            monthAmount += row.getFee();
            this.cachedRows.add(new TransactionRowView(this.context, row));
        }
        // No change inside the loop ever closes the last month, so its total is set here; with no
        // rows monthView stays null.
        if (monthView != null) {
            monthView.setAmount(monthAmount);
        }
    }

    @Override
    protected final void onLoadFinished() {
        try {

            listView.completeRefresh();
            listView.setVisibility(View.GONE);

            // clone gives a shallow copy, so a later onLoadStart that clears cachedRows leaves the
            // rows on screen untouched.
            rows = (ArrayList<BaseRowView>) this.cachedRows.clone();

            // An empty result shows one placeholder row with no divider and a transparent
            // selector.
            if (rows.size() == 0) {
                TransactionFeeItemView noTransRow = new TransactionFeeItemView(context, new NoTransRow());
                rows.add(noTransRow);

                listView.setDividerHeight(0);
                listView.setSelector(R.color.transparent);
            }
            else {
                headerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            adapter.items = rows;
            adapter.notifyDataSetChanged();
            // set header
            adapter.bindView(headerView, 1);

            listView.setDividerHeight(0);
            listView.setVisibility(View.VISIBLE);
        }
        catch (Exception e) {
            AppUtil.reportException(e);
        }
    }
}
