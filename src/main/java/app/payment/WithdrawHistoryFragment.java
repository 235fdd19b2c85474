/*
 * Shows the withdrawal history as month-grouped sections with sticky headers. Each onResume starts
 * a GroupRowsTask that reads BalanceWithdrawStore on a pool thread, groups the rows by month text
 * and sorts each group. It then hands the groups to BalanceHistoryAdapter on the main thread and
 * switches between the list and the empty view. Only one task is kept, because a new resume
 * cancels the previous one. Tapping a row opens its withdrawal detail page.
 */
package app.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

import tw.com.quavazo.android.pi.rows.BalanceWithdrawRow;
import tw.com.quavazo.android.pi.rows.DateRow;

/**
 * 餘額 tab 的提領歷史紀錄
 *
 */
public final class WithdrawHistoryFragment extends Fragment
    implements BalanceHistoryAdapter.OnRowClickListener {
    RecyclerView recyclerView;
    View emptyView;

    BalanceHistoryAdapter adapter;

    /**
     * The most recent grouping task, or null before the first resume.
     */
    private GroupRowsTask loadTask;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View rootView = layoutInflater.inflate(R.layout.fragment_balance_history_list, viewGroup, false);

        // bind view
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        StickyHeaderLayoutManager layoutManager = new StickyHeaderLayoutManager();
        recyclerView.setLayoutManager(layoutManager);

        WithdrawHistoryFragment activity = this;
        layoutManager.headerPositionChangedCallback = new StickyHeaderLayoutManager.HeaderPositionChangedCallback() {
            @Override
            public final void onHeaderPositionChanged(View view, StickyHeaderLayoutManager.HeaderPosition position) {
                // setElevation exists only from API 21, so older devices keep flat headers.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // increase elevation when pinned
                    boolean elevated = position == StickyHeaderLayoutManager.HeaderPosition.STICKY;
                    // 8 while the header is pinned at the top, and 0 once it scrolls with the
                    // content.
                    view.setElevation(elevated ? 8.0F : 0.0F);
                }
            }
        };

        // Created empty here; its items are filled only when a GroupRowsTask finishes.
        adapter = new BalanceHistoryAdapter(this.getActivity(), this);
        recyclerView.setAdapter(adapter);

        emptyView = rootView.findViewById(R.id.emptyView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        return rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();

        // data
        if (loadTask != null) {
            // A cancelled AsyncTask does not run onPostExecute, so an older, slower load cannot
            // overwrite the newer result.
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new GroupRowsTask();
        // The thread pool executor lets this run without waiting behind other AsyncTasks on the
        // default serial executor.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @Override
    public final void onRowClick(BalanceWithdrawRow balanceWithdrawRow) {
        Intent intent = new Intent(getContext(), WithdrawDetailActivity.class);
        intent.putExtra("withdraw_id", balanceWithdrawRow.getId());
        startActivity(intent);
        ((Activity) getContext()).overridePendingTransition(R.anim.stay, R.anim.slide_out_down);
    }

    /**
     * 群組化
     *
     */
    final class GroupRowsTask extends AsyncTask {
        /**
         * The enclosing fragment, used to reach its views and adapter after the background work.
         */
        private WithdrawHistoryFragment owner;

        private GroupRowsTask() {
            owner = WithdrawHistoryFragment.this;
        }

        @Override
        protected final Object doInBackground(Object[] voids) {
            // load saved data
            BalanceWithdrawStore.load();

            // load saved rows
            CopyOnWriteArrayList<BalanceWithdrawRow> balanceWithdrawRows = BalanceWithdrawStore.getRows();

            ArrayList<DateGroup> groups = new ArrayList<>();
            DateGroup group = null;
            DateRow current = null;
            // go through rows
            for (BalanceWithdrawRow row : balanceWithdrawRows) {
                DateRow dateRow = new DateRow(row.getCreatedAt());

                // create group
                if (current == null) {
                    // The first row always opens a group, and the comparison below then finds the
                    // same month and adds no second one.
                    current = new DateRow(row.getCreatedAt());
                    group = new DateGroup(current);
                    groups.add(group);
                }

                if (!current.getMonthText().equals(dateRow.getMonthText())) {
                    current = new DateRow(row.getCreatedAt());
                    group = new DateGroup(current);
                    groups.add(group);
                }

                // add row to current group
                if (row != null) {
                    group.rows.add(row);
                }
            }

            // sort each group
            for (DateGroup g : groups) {
                // Sorting happens only within each group; the order of the groups themselves stays
                // the store order.
                g.sort();
            }

            // commit data
            return groups;
        }

        @Override
        protected final void onPostExecute(Object result) {
            // cast argument
            ArrayList groups = (ArrayList) result;

            // Skipped when the adapter was never created, meaning onCreateView has not run.
            if (owner.adapter == null) {
                return;
            }

            // set empty view when no data
            if (groups.size() == 0) {
                owner.recyclerView.setVisibility(View.GONE);
                owner.emptyView.setVisibility(View.VISIBLE);
            } else {
                owner.emptyView.setVisibility(View.GONE);
                owner.recyclerView.setVisibility(View.VISIBLE);

                BalanceHistoryAdapter adapter = owner.adapter;
                // clear old items
                adapter.items.clear();

                if (groups == null) {
                    // do nothing
                } else {
                    adapter.items.addAll(groups);
                    // Sections are rebuilt after the items change and before notifyDataSetChanged,
                    // so the redraw sees the new sections.
                    adapter.rebuildSections();
                    adapter.notifyDataSetChanged();

                    adapter.sectionCache.clear();
                    adapter.positionCache.clear();
                }
            }
        }
    }
}
