/*
 * Shows recent transactions in a RecyclerView with sticky headers, grouped by month text, or an
 * empty view when there are none. Each onResume starts a background load, and so does each
 * transaction-updated local broadcast received between onResume and onPause. reloadTransactions
 * cancels the previous load so only the newest one posts its groups to the adapter. After a resume
 * it can open one pending transaction's detail. A detail opened by a row click that returns OK
 * hands its result to the host TransactionHistoryActivity and closes it.
 */
package app.payment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

import tw.com.quavazo.android.pi.rows.DateRow;
import tw.com.quavazo.android.pi.rows.TransactionRow;

public final class TransactionListFragment extends Fragment implements TransactionListAdapter.OnTransactionClickListener {

    private TransactionUpdateReceiver transactionReceiver;

    /**
     * Created in onCreateView; a load that finishes while it is null posts nothing.
     */
    TransactionListAdapter adapter;
    RecyclerView recyclerView;

    View emptyView;

    /**
     * When pendingTransId is non-empty and shouldOpenDetail is set, onResume opens that detail.
     * skipDetailOpen stops it from reopening after the detail returns any result.
     */
    public String pendingTransId = "";
    public boolean shouldOpenDetail = false;
    private boolean skipDetailOpen = false;

    /**
     * The running load, if any; replaced on each reloadTransactions call.
     */
    private AsyncTask<Void, Void, ArrayList<DailyTotals>> loadTask;

    final class LoadTransactionsTask extends AsyncTask<Void, Void, ArrayList<DailyTotals>> {
        private TransactionListFragment fragment;

        private LoadTransactionsTask() {
            super();
            fragment = TransactionListFragment.this;
        }

        @Override protected final ArrayList<DailyTotals> doInBackground(Void... params) {
            return buildDateGroups();
        }

        /**
         * Runs on the main thread and only if the task was not cancelled. An empty result hides
         * the list and shows the empty view, leaving the adapter's old items in place. Otherwise
         * the items are replaced, the sections are rebuilt and the view is notified, and then the
         * section and position caches are cleared.
         */
        @Override protected final void onPostExecute(ArrayList<DailyTotals> items) {
            super.onPostExecute(items);
            if (fragment.adapter != null) {
                if(items.size() == 0) {
                    fragment.recyclerView.setVisibility(View.GONE);
                    fragment.emptyView.setVisibility(View.VISIBLE);
                    return;
                }
                fragment.emptyView.setVisibility(View.GONE);
                fragment.recyclerView.setVisibility(View.VISIBLE);
                TransactionListAdapter listAdapter = fragment.adapter;
                listAdapter.items.clear();
                if (items != null) {
                    listAdapter.items.addAll(items);
                    listAdapter.rebuildSections();
                    listAdapter.notifyDataSetChanged();
                    listAdapter.sectionCache.clear();
                    listAdapter.positionCache.clear();
                }
            }
        }

        /**
         * Groups transactions in the order getRecentTransactions returns them, starting a new
         * group whenever the month text differs from that of the current group's first
         * transaction. For example, rows created in March, March and February give two groups, of
         * two and one; a month that reappears later starts another group rather than joining the
         * earlier one.
         */
        private ArrayList<DailyTotals> buildDateGroups() {

            final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date maxUpdatedAt = new Date();
            ArrayList<DailyTotals> result = new ArrayList<>();

            try {
                AppUtil appUtil = AppUtil.getInstance();
                // Starts from the stored A2 time, or the fixed default when none is stored; if
                // parsing throws, it stays at the current time.
                maxUpdatedAt = dateFormat.parse(appUtil.new EncryptedPrefs().getString("A2", "2001-01-01 00:00:00"));

                DateRow previousDate = null;
                DailyTotals dailyData = null;

                for (TransactionRow tran : TransactionDao.getInstance().getRecentTransactions()) {
                    // Overwritten on each pass, so after the loop it holds the update time of the
                    // last transaction handled.
                    maxUpdatedAt = tran.getUpdatedAt();

                    DateRow tranDate = new DateRow(tran.getCreatedAt());

                    // The first transaction opens the first group; the month check below then
                    // matches, so no second group is added for it.
                    if (previousDate == null) {
                        previousDate = new DateRow(tran.getCreatedAt());

                        dailyData = new DailyTotals(tranDate); // daily totals is a group
                        result.add(dailyData);
                    }

                    if (!previousDate.getMonthText().equals(tranDate.getMonthText())) {
                        previousDate = new DateRow(tran.getCreatedAt());

                        dailyData = new DailyTotals(tranDate);
                        result.add(dailyData);
                    }

                    //noinspection ConstantConditions
                    if(tran != null) {
                        //noinspection ConstantConditions
                        dailyData.transactions.add(tran);
                    }
                }

                // Totals are computed only once every transaction has been placed in a group.
                for (DailyTotals d : result) {
                    d.calculateTotals();
                }
            } catch (Exception e) {

                // After any failure the partly built list is still returned, and some groups may
                // lack totals. The last seen update time minus two seconds is stored as A2, for
                // example 10:15:30 becomes 10:15:28, and a sync is queued.
                AppUtil.reportException(e);

                // store the last processed update time, two seconds earlier
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(maxUpdatedAt);
                calendar.add(Calendar.SECOND, -2);
                AppUtil appUtil = AppUtil.getInstance();
                AppUtil.EncryptedPrefs prefs = appUtil.new EncryptedPrefs();
                prefs.putString("A2", dateFormat.format(calendar.getTime()));
                if (prefs.editor != null) {
                    prefs.editor.apply();
                }

                TransactionSyncService.enqueueSync(fragment.getContext());
            }

            return result;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final int layout = R.layout.fragment_transaction_list;
        final View root = inflater.inflate(layout, container, false);
        recyclerView = (RecyclerView) root.findViewById(R.id.list_transactions);
        final StickyHeaderLayoutManager manager = new StickyHeaderLayoutManager();
        recyclerView.setLayoutManager(manager);

        // Raises a header to elevation 8 while it is stuck at the top and sets it back to 0
        // otherwise; setElevation exists only from Lollipop on, hence the version check.
        manager.headerPositionChangedCallback = new StickyHeaderLayoutManager.HeaderPositionChangedCallback() {
            @Override public final void onHeaderPositionChanged(View header, StickyHeaderLayoutManager.HeaderPosition state) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    boolean sticky = state == StickyHeaderLayoutManager.HeaderPosition.STICKY;
                    header.setElevation(sticky ? 8.0f : 0.0f);
                }
            }
        };

        adapter = new TransactionListAdapter(this);
        recyclerView.setAdapter(adapter);
        emptyView = root.findViewById(R.id.empty_tran);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        return root;
    }


    @Override public final void onPause() {
        super.onPause();
        // Unregisters and clears the receiver so the next onResume registers a new one; broadcasts
        // sent while paused start no load, and onResume reloads anyway.
        if(transactionReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(transactionReceiver);
            transactionReceiver = null;
        }
    }

    @Override public final void onResume() {
        super.onResume();
        if(transactionReceiver == null) {
            transactionReceiver = new TransactionUpdateReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("tw.com.quavazo.android.pi.services.action.BCAST_TRANS_UPDATED");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(transactionReceiver, filter);
        }

        // Reloads on every resume, including returns from a detail screen.
        reloadTransactions();

        // open the detail of the pending transaction
        if(pendingTransId != null && pendingTransId.length() > 0 && shouldOpenDetail && !skipDetailOpen) {
            Intent intent = new Intent(getActivity(), TransactionDetailActivity3.class);
            intent.putExtra("trans_id", pendingTransId);
            intent.putExtra("is_order", true);
            intent.putExtra("is_from_pay_success", true);
            // Request code 1. Any result sets skipDetailOpen so this detail is not opened again.
            startActivityForResult(intent, 1);
            ((Activity)getContext()).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    /**
     * Request code 228 lets onActivityResult tell a row-click detail apart from the pending
     * detail, which uses 1.
     */
    @Override public final void onTransactionClick(TransactionRow tran) {
        Intent intent = new Intent(getContext(), TransactionDetailActivity3.class);
        intent.putExtra("trans_id", tran.getId());
        startActivityForResult(intent, 228);
        ((Activity)getContext()).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Cancels any running load with interruption before starting a new one. A cancelled AsyncTask
     * does not run onPostExecute, so an older, slower load cannot overwrite newer data. The pool
     * executor lets the new load start without waiting for the old one to end.
     */
    final void reloadTransactions() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new LoadTransactionsTask();
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    final class TransactionUpdateReceiver extends BroadcastReceiver {
        private TransactionListFragment fragment;
        private TransactionUpdateReceiver() {
            super();
            fragment = TransactionListFragment.this;
        }

        @Override public final void onReceive(Context context, Intent intent) {
            // The action is checked again, although the filter admits only this action.
            if("tw.com.quavazo.android.pi.services.action.BCAST_TRANS_UPDATED".equals(intent.getAction())) {
                fragment.reloadTransactions();
            }
        }
    }

    @Override public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case 1:
                switch(resultCode) {
                    case Activity.RESULT_OK:
                        skipDetailOpen = true;
                        // Calls onResume directly to reload the list; skipDetailOpen is set first
                        // so the pending detail is not opened again.
                        onResume();
                        break;
                    default:
                        skipDetailOpen = true;
                        break;
                }
                break;
            case 228:
                if(resultCode == Activity.RESULT_OK) {
                    // Requires the host to be a TransactionHistoryActivity, or the cast throws;
                    // the detail's data becomes the host's OK result, and then the host is closed.
                    TransactionHistoryActivity act = (TransactionHistoryActivity) getActivity();
                    act.setResult(Activity.RESULT_OK, data);
                    act.finish();
                }
                break;
            default:
                break;
        }
    }
}
