/*
 * Lists recent transaction fee settlements in a vertical RecyclerView. The rows are loaded once,
 * in onCreateView, from TransactionFeeRepository.getRecentSettlements into the adapter's rows
 * list, and the adapter's placeholder flag is set to match. The fragment itself is the adapter's
 * row-click listener, and a click opens SettlementDetailActivity for that settlement.
 */
package app.payment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.CopyOnWriteArrayList;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.TransactionFeeSettlementRow;

public final class SettlementListFragment extends Fragment implements TransactionFeeAdapter.OnRowClickListener {
  private TransactionFeeAdapter adapter;
  private RecyclerView recyclerView;

  @Override
  public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
    View inflate = layoutInflater.inflate(R.layout.fragment_settlement_list, viewGroup, false);
    this.recyclerView = (RecyclerView) inflate.findViewById(R.id.recycler_view);
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
    linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    this.recyclerView.setLayoutManager(linearLayoutManager);
    this.recyclerView.setItemAnimator(new DefaultItemAnimator());
    // Passing this fragment makes onItemClick receive each tapped row.
    this.adapter = new TransactionFeeAdapter(this, getActivity());
    this.recyclerView.setAdapter(this.adapter);
    TransactionFeeRepository.getInstance();
    CopyOnWriteArrayList<TransactionFeeSettlementRow> recentSettlements = TransactionFeeRepository.getRecentSettlements();
    // Clearing first means a recreated view replaces the rows instead of adding duplicates.
    this.adapter.rows.clear();
    this.adapter.rows.addAll(recentSettlements);
    // An empty list turns on the placeholder; any rows turn it off.
    if (this.adapter.rows.size() == 0) {
      this.adapter.showEmptyPlaceholder = true;
    } else {
      this.adapter.showEmptyPlaceholder = false;
    }
    // Called after both the rows and the flag are set, so a single refresh reflects both.
    this.adapter.notifyDataSetChanged();
    return inflate;
  }

  @Override
  public final void onItemClick(TransactionFeeSettlementRow transactionFeeSettlementRow) {
    Intent intent = new Intent(getActivity(), SettlementDetailActivity.class);
    // The settlement is passed to the detail screen only by its id, under "settlement_id".
    intent.putExtra("settlement_id", transactionFeeSettlementRow.getId());
    getActivity().startActivity(intent);
    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
  }
}
