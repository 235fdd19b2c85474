/*
 * Shows received transactions in a refreshable list with a pinned section header. A load fills
 * newRows with one TransactionRowView2 per row from TransactionDao. onLoadFinished then copies
 * that list into the adapter and refreshes it, so onLoadStart must run first for anything to
 * appear. Tapping a transaction row opens its detail screen.
 */
package app.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.TransactionRow;

public class TransHistoryView extends AsyncLoadView {
	private RefreshListView listView = null;
	private HistoryAdapter adapter = null;
	private View headerView = null;

	private ArrayList<BaseRowView> rows = new ArrayList<>();
	private ArrayList<BaseRowView> newRows = new ArrayList<>();

	public TransHistoryView(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.fragment_history);
        adapter = new HistoryAdapter(context, rows);

		listView = (RefreshListView) rootLayout.findViewById(R.id.list_view);
		//固定標題用的 headerView，大小設為 0
		headerView = LayoutInflater.from(this.context).inflate(R.layout.pined_section_row_view, listView, false);
		headerView.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
		headerView.setTag("TransHistoryHeaderView");

		listView.setOnScrollListener(adapter);
		listView.setPinnedHeaderView(headerView);
		listView.setAdapter(adapter);

		final Context finalContext = context;
		final TransHistoryView self = this;

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only TransactionRowView2 items respond to taps. Other item views are ignored.
				if(view instanceof TransactionRowView2) {
					TransactionRowView2 transactionView = (TransactionRowView2) view;
					Intent intent = new Intent(finalContext, TransactionDetailActivity3.class);
					intent.putExtra("trans_id", transactionView.getRow().getId());
					((Activity) self.getContext()).startActivityForResult(intent, 228);
					((Activity) self.getContext()).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				}
			}
		});

		listView.setOnRefreshListener(new RefreshListView.RefreshListener() {
		});
	}

	@Override
	protected final void loadInBackground() {
		onLoadStart();
	}

	@Override
	protected final void onLoadStart() {
        // Clearing first makes a repeated load replace the rows instead of appending to them.
        newRows.clear();

        TransactionDao transactionStore = TransactionDao.getInstance();
        for(TransactionRow transactionRow : transactionStore.getReceivedTransactions()) {
            TransactionRowView2 row = new TransactionRowView2(context, transactionRow);
            newRows.add(row);
        }
	}

	@Override
	protected final void onLoadFinished() {
		try {
			listView.completeRefresh();
			// The list is hidden while its data is swapped and shown again at the end. An
			// exception in between is reported and leaves the list hidden.
			listView.setVisibility(View.GONE);

			// A shallow copy goes to the adapter, so the next load clearing newRows does not empty
			// the displayed list.
			rows = (ArrayList<BaseRowView>) newRows.clone();
			rows.size();
			adapter.items = rows;
			adapter.notifyDataSetChanged();
			adapter.bindView(headerView, 1);

			listView.setDividerHeight(0);
			listView.setVisibility(View.VISIBLE);
		}
		catch (Exception e) {
			AppUtil.reportException(e);
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
}
