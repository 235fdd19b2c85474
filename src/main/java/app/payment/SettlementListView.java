/*
 * Lists the transaction fees of one settlement in a ListView, using the load steps of
 * AsyncLoadView. Loading fills loadedItems from TransactionFeeRepository by the settlement's id.
 * onLoadFinished copies them into the adapter's list, showing a single placeholder row when there
 * are none. setSettlement must be called before a load runs.
 */
package app.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import tw.com.quavazo.android.pi.rows.NoTransRow;
import tw.com.quavazo.android.pi.rows.TransactionFeeRow;
import tw.com.quavazo.android.pi.rows.TransactionFeeSettlementRow;

public class SettlementListView extends AsyncLoadView

{
	private ArrayList<BaseRowView> loadedItems = new ArrayList<BaseRowView>(), items = new ArrayList<BaseRowView>();

	private ListView listView;
	private ItemAdapter adapter;
	private TransactionFeeSettlementRow settlement;

	public SettlementListView(Context context, AttributeSet attributeSet)
	{
		super(context, attributeSet, R.layout.worlder_view_list);
		adapter = new ItemAdapter(context, items);

		listView = (ListView) rootLayout.findViewById(R.id.list_view);

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Only TransactionRowView rows open the detail screen, passing the row id as
				// trans_id; other row views ignore the click.
				if (view instanceof TransactionRowView)
				{
					TransactionRowView trv = (TransactionRowView) view;
					Intent intent = new Intent(context, TransactionDetailActivity3.class);
					intent.putExtra("trans_id", trv.getRow().getId());
					context.startActivity(intent);
					((Activity)getContext()).overridePendingTransition(R.anim.fade_in_quick, R.anim.fade_out_quick);
				}
			}
		});
	}


	@Override
	protected void loadInBackground()
	{
		onLoadStart();
	}


	@Override
	protected void onLoadStart()
	{
		loadedItems.clear();

		TransactionFeeRepository.getInstance();
		// Reads settlement.getId(), so a null settlement throws here.
		for (TransactionFeeRow transactionRow : TransactionFeeRepository.getFeesBySettlementId(settlement.getId()))
		{
			loadedItems.add(new TransactionFeeItemView(context, transactionRow));
		}
	}


	@Override
	protected void onLoadFinished()
	{
		try
		{
			listView.setVisibility(View.GONE);

			// A shallow copy, so clearing loadedItems on the next load does not empty the list the
			// adapter holds.
			items = (ArrayList<BaseRowView>) this.loadedItems.clone();

			if (items.size() == 0)
			{
				// A NoTransRow placeholder keeps the list non-empty; dividers and the selector are
				// turned off for it.
				TransactionFeeItemView itemView = new TransactionFeeItemView(context, new NoTransRow());
				items.add(itemView);
				listView.setDividerHeight(0);
				listView.setSelector(R.drawable.master_selector_solid_transparent);
			}
			adapter.mItems = items;
			adapter.notifyDataSetChanged();

			listView.setDividerHeight(0);
			listView.setVisibility(View.VISIBLE);

		} catch (Exception e)
		{
			// Any failure while swapping the data is reported rather than thrown, which can leave
			// the list hidden.
			AppUtil.reportException(e);
		}
	}

	public void setSettlement(TransactionFeeSettlementRow settlement)
	{
		this.settlement = settlement;
	}
}
