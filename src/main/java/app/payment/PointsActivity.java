/*
 * Shows a user's point history in one RecyclerView with a received tab and a spent tab, keeping
 * records in PiPointRepository and adding to them from a server endpoint through Volley. onCreate
 * shows the stored rows, then requests both kinds. Each response listener parses the JSON with
 * Gson, saveRecords writes new rows and the balance, and updateRecordRows reloads the lists and
 * sets the adapter's paging flags. Two per-tab sequence cursors carry paging state between
 * updateRecordRows and fetchRecords, and pull-to-refresh resets the current tab's cursor to zero.
 * A connectivity receiver controls requests through networkAvailable, and a local broadcast
 * receiver refreshes the balance header.
 */
package app.payment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.netdata.response.point.BothItem;
import tw.com.quavazo.android.pi.netdata.response.point.BothResponse;
import tw.com.quavazo.android.pi.netdata.response.point.PointsReceived;
import tw.com.quavazo.android.pi.netdata.response.point.PointsSpent;
import tw.com.quavazo.android.pi.rows.BalanceRow;
import tw.com.quavazo.android.pi.rows.PiPointRow;
import tw.com.quavazo.android.pi.rows.ProfileRow;

/**
 * Serves as its own ColorCallback, where only setColor switches tabs, and as the refresh listener
 * of its SwipeRefreshLayout.
 */
public class PointsActivity extends BaseActivity implements ColorCallback, SwipeRefreshLayout.OnRefreshListener {


    /**
     * The pager and autoplay callbacks are empty here; this screen reacts only to setColor.
     */
    @Override
    public void setPager(ViewPager viewPager, BannerDotIndicator dotIndicator) {

    }

    @Override
    public void reset() {

    }

    @Override
    public void startAutoPlay() {

    }

    @Override
    public void stopAutoPlay() {

    }

    private SwipeRefreshLayout refreshLayout;
    /**
     * Package-private so PagingListener can set its flags and trigger redraws.
     */
    PointHistoryAdapter adapter;
    /**
     * updateRecordRows replaces both lists rather than filling them, and hands the new references
     * to the adapter; these initial empty lists only serve the adapter's constructor.
     */
    private ArrayList<PiPointRow> receivedRows = new ArrayList<>();
    private ArrayList<PiPointRow> spentRows = new ArrayList<>();

    /**
     * Parses the leading yyyy-MM-dd of server timestamps, so trailing text such as a time is
     * ignored; a string that does not start with such a date throws ParseException out of
     * saveRecords.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    /**
     * Starts true so the first fetch in onCreate goes out before the connectivity receiver
     * reports; NetworkStateReceiver keeps it current afterwards.
     */
    private boolean networkAvailable = true;
    private NetworkStateReceiver networkReceiver;
    private BalanceUpdateReceiver balanceReceiver;

    /**
     * Copies the stored BalanceRow's texts into the adapter header when the balance-update local
     * broadcast arrives.
     */
    final class BalanceUpdateReceiver extends BroadcastReceiver {

        private PointsActivity outerActivity;

        private BalanceUpdateReceiver() {
            outerActivity = PointsActivity.this;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {

            // check action
            final String action = intent.getAction();

            // Its filter also holds the connectivity action; any action other than the balance
            // update is ignored.
            if ("tw.com.quavazo.android.pi.services.action.BCAST_BALANCE_UPDATE".equals(action)) {
                // get new balance
                if (BalanceRowHolder.instance == null) {
                    BalanceRowHolder.instance = new BalanceRowHolder();
                }
                BalanceRow dataRow = BalanceRow.getInstance();
                outerActivity.adapter.headerLeftText = dataRow.getPointsAmoutText();
                outerActivity.adapter.headerRightText = dataRow.getPointExpireIn30Days_text();
                outerActivity.adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Int constants that select which records to request; BOTH drives the initial load.
     */
    static final class RecordType {

        public static final int RECEIVED = 1;

        public static final int SPENT = 2;

        public static final int BOTH = 3;

        private static final int[] ALL_TYPES = {RECEIVED, SPENT, BOTH};

        /**
         * Returns a copy so callers cannot change the shared array.
         */
        public static int[] values() {
            return ALL_TYPES.clone();
        }

        protected RecordType() {
        }
    }

    //default
    int currentType = RecordType.RECEIVED;

    //paging
    int pageSize = 30;
    /**
     * Per-tab paging cursors: fetchRecords sends them as since_sequence, updateRecordRows advances
     * them to the sequence of the last stored row, and onRefresh resets them to 0.
     */
    private int lastReceivedSequence = 0;
    private int lastSpentSequence = 0;

    /**
     * The adapter and its load-more listener must exist before updateRecordRows and fetchRecords
     * run, because both methods write to the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_point_history);
        setToolbarTitle("P幣帳戶");
        initToolbar();
        RecyclerView allPointsRV = findViewById(R.id.recycler_id);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        allPointsRV.setLayoutManager(layoutManager);
        allPointsRV.setItemAnimator(new DefaultItemAnimator());

        // set on swipe listener
        refreshLayout = findViewById(R.id.swipe_refresh_layout_id);
        refreshLayout.setOnRefreshListener(this);

        adapter = new PointHistoryAdapter(this,
                this,
                receivedRows,
                spentRows);
        allPointsRV.setAdapter(adapter);


        // add loading logic
        adapter.loadMoreListener = new PagingListener(this);
        // show stored point records, then ask the server for updates
        updateRecordRows(RecordType.BOTH);
        // For BOTH, fetchRecords sends an empty since_sequence rather than a cursor.
        fetchRecords(RecordType.BOTH, pageSize);
        // check network state
        if (networkReceiver == null) {
            // The null checks keep each receiver registered once; onDestroy unregisters them and
            // clears the fields.
            networkReceiver = new NetworkStateReceiver();
            IntentFilter networkIF = new IntentFilter();
            networkIF.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
            // Registered with the system for connectivity broadcasts, so onDestroy unregisters it
            // through the activity, not LocalBroadcastManager.
            registerReceiver(networkReceiver, networkIF);
        }
        // register balance update receiver
        if (balanceReceiver == null) {
            balanceReceiver = new BalanceUpdateReceiver();
            IntentFilter balanceIF = new IntentFilter();
            balanceIF.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
            balanceIF.addAction("tw.com.quavazo.android.pi.services.action.BCAST_BALANCE_UPDATE");
            // Registered through LocalBroadcastManager, which delivers only broadcasts sent within
            // this app through the same manager.
            LocalBroadcastManager.getInstance(this).registerReceiver(balanceReceiver, balanceIF);
        }
        // Seeds the received cursor from the first row getLatestPoint returns; if the repository
        // has none, get(0) throws and the cursor stays 0.
        try {
            lastReceivedSequence = PiPointRepository.getInstance().getLatestPoint("points_received").get(0).getSequence();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            lastSpentSequence = PiPointRepository.getInstance().getLatestPoint("points_spent").get(0).getSequence();
        } catch (Exception e) {
            e.printStackTrace();
        }
        PaymentVerifier.trackScreen(PointsActivity.this, R.string.screen_name_points_activity);


    }

    /**
     * Index 1 selects received and index 2 spent; any other index leaves the tab unchanged. The
     * adapter's selectedTab uses strings counted from zero, so index 1 maps to "0".
     */
    @Override
    public void setColor(int index) {
        switch (index) {
            case 1:
                currentType = RecordType.RECEIVED;
                adapter.selectedTab = "0";
                adapter.notifyDataSetChanged();
                break;
            case 2:
                currentType = RecordType.SPENT;
                adapter.selectedTab = "1";
                adapter.notifyDataSetChanged();
                break;
        }
    }


    /**
     * Sends one page request for the given record type or, when offline, ends the loading state.
     * The body always starts at index 0 and pages by since_sequence: with lastReceivedSequence 87,
     * a RECEIVED fetch sends since_sequence "87", record_type "received" and size listSize. The
     * activity itself is the lock.
     */
    final void fetchRecords(int recordType, final int listSize) {
        synchronized (this) {

            if (networkAvailable) {

                Response.Listener<JSONObject> responseListener = null;
                String recordTypeName = "";
                String sinceSequence = "";
                switch (recordType) {
                    case RecordType.BOTH:
                        responseListener = bothListener;
                        recordTypeName = "both";
                        sinceSequence = "";
                        break;
                    case RecordType.RECEIVED:
                        responseListener = receivedListener;
                        recordTypeName = "received";
                        sinceSequence = String.valueOf(lastReceivedSequence);
                        break;
                    case RecordType.SPENT:
                        responseListener = spentListener;
                        recordTypeName = "spent";
                        sinceSequence = String.valueOf(lastSpentSequence);
                        break;
                }
                JSONObject tokenJSON = new JSONObject();
                try {

                    String apiUrl = AppUtil.getApiUrl("/api/pipoints/get-records");
                    // construct request body
                    tokenJSON.put("user_id", ProfileRow.getInstance().getId());
                    tokenJSON.put("start_index", "0");
                    tokenJSON.put("since_sequence", sinceSequence);
                    tokenJSON.put("record_type", recordTypeName);
                    tokenJSON.put("size", listSize);

                    ApiRequest2 jsObjRequest = new ApiRequest2(apiUrl, tokenJSON, responseListener, errorListener, null, null);
                    // The request runs asynchronously; the chosen listener or errorListener later
                    // stops the spinner and updates the rows.
                    AppUtil.getInstance().addToRequestQueue(jsObjRequest, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Every failure path, here and in the listeners, sets isLoading to true, while
                // updateRecordRows sets it to false on success.
                if (adapter != null) {
                    adapter.isLoading = true;
                    // The redraw is posted to the Looper of the calling thread, so it runs after
                    // the current call returns.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
                refreshLayout.setRefreshing(false);
                // Shows the same network warning text that NetworkStateReceiver shows.
                Toast.makeText(PointsActivity.this, "網路異常，請檢查網路設定", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Handles a Volley failure the same way for all three request types: it marks the adapter as
     * loading and stops the refresh spinner.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (null != PointsActivity.this) {
                if (adapter != null) {
                    adapter.isLoading = true;
                    adapter.notifyDataSetChanged();
                }
                refreshLayout.setRefreshing(false);
            }
        }
    };


    /**
     * Handles the initial BOTH request: it saves each kind that is not empty, then reloads both
     * lists. A status other than success skips all of this, and a result of failure only stops the
     * spinner.
     */
    private Response.Listener<JSONObject> bothListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject jsonObject) {
            try {
                // Gson leaves missing fields null, so an absent status or response field raises a
                // NullPointerException here that falls into the catch below.
                BothItem bothItem = new Gson().fromJson(jsonObject.toString(), BothItem.class);
                if (bothItem.status.equals("success")) {
                    BothResponse response = bothItem.response;
                    if (!response.result.equals("failure")) {
                        // store the new record rows
                        if (response.pointsReceived.size() > 0) {
                            // Each saveRecords call also overwrites and saves the balance, so when
                            // both kinds are present it is written twice from the same response.
                            saveRecords(response, "points_received");
                        }
                        if (response.pointsSpent.size() > 0) {
                            saveRecords(response, "points_spent");
                        }
                        // update user interface
                        updateRecordRows(RecordType.BOTH);
                        refreshLayout.setRefreshing(false);
                    } else {
                        refreshLayout.setRefreshing(false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppUtil.logError(e.toString());
                if (adapter != null) {
                    adapter.isLoading = true;
                    adapter.notifyDataSetChanged();
                }
                refreshLayout.setRefreshing(false);
            }
        }
    };

    /**
     * Same flow as bothListener for one kind; updateRecordRows(RECEIVED) then decides from the
     * stored rows whether more received pages exist.
     */
    private Response.Listener<JSONObject> receivedListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject jsonObject) {
            try {
                BothItem bothItem = new Gson().fromJson(jsonObject.toString(), BothItem.class);
                if (bothItem.status.equals("success")) {
                    BothResponse response = bothItem.response;
                    if (!response.result.equals("failure")) {
                        if (response.pointsReceived.size() > 0) {
                            saveRecords(response, "points_received");
                        }
                        updateRecordRows(RecordType.RECEIVED);
                        refreshLayout.setRefreshing(false);
                    } else {
                        refreshLayout.setRefreshing(false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppUtil.logError(e.toString());
                if (adapter != null) {
                    adapter.isLoading = true;
                    adapter.notifyDataSetChanged();
                }
                refreshLayout.setRefreshing(false);
            }
        }
    };

    /**
     * Mirror of receivedListener for spent records, ending in updateRecordRows(SPENT).
     */
    private Response.Listener<JSONObject> spentListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject jsonObject) {
            try {
                BothItem bothItem = new Gson().fromJson(jsonObject.toString(), BothItem.class);
                if (bothItem.status.equals("success")) {
                    BothResponse response = bothItem.response;
                    if (!response.result.equals("failure")) {
                        if (response.pointsSpent.size() > 0) {
                            saveRecords(response, "points_spent");
                        }
                        updateRecordRows(RecordType.SPENT);
                        refreshLayout.setRefreshing(false);
                    } else {
                        refreshLayout.setRefreshing(false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppUtil.logError(e.toString());
                if (adapter != null) {
                    adapter.isLoading = true;
                    adapter.notifyDataSetChanged();
                }
                refreshLayout.setRefreshing(false);
            }
        }
    };

    // converts the records of one kind from the response into rows, stores them and updates the balance
    private void saveRecords(BothResponse response, String kind) throws ParseException {
        // Rows are collected first and written in one savePoints call at the end, after the
        // balance.
        ArrayList<PiPointRow> rows = new ArrayList<>();
        if (kind.equals("points_received")) {
            // latestSequence stays 0 when nothing is stored, so every received record is kept
            // unless one has sequence 0.
            int latestSequence = 0;
            try {
                latestSequence = PiPointRepository.getInstance().getLatestPoint(kind).get(0).getSequence();
            } catch (Exception e) {
                e.printStackTrace();
            }
            AppUtil.ensureInitialized();
            // records arrive newest first; stop at the one already stored
            for (PointsReceived received : response.pointsReceived) {
                // Example: a stored latest of 120 and response sequences 125, 124, 120, 119 give
                // rows for 125 and 124 only.
                if (latestSequence == received.sequence) {
                    break;
                }
                PiPointRow row = new PiPointRow();
                row.setId(received.id);
                row.setSequence(received.sequence);
                row.setTitle(received.title);
                row.setMoney(received.money.toString());
                // The three dates keep only their yyyy-MM-dd part.
                row.setPaid_at(dateFormat.parse(received.paidAt));
                row.setExpired_at(dateFormat.parse(received.expiredAt));
                row.setCreated_at(dateFormat.parse(received.createdAt));
                row.setType(received.type);
                row.setTotal_points(received.totalPoints);
                row.setKind(kind);
                rows.add(row);
            }
        } else if (kind.equals("points_spent")) {
            try {
                PiPointRepository.getInstance().getLatestPoint(kind).get(0).getSequence();
            } catch (Exception e) {
                e.printStackTrace();
            }
            AppUtil.ensureInitialized();
            for (PointsSpent spent : response.pointsSpent) {
                // Stops at the first record whose sequence is 0, and records after it are not
                // saved; if no record has sequence 0, every spent record in the page becomes a
                // row.
                if (spent.sequence == 0) {
                    break;
                }
                PiPointRow row = new PiPointRow();
                row.setId(spent.id);
                row.setSequence(spent.sequence);
                row.setTitle(spent.title);
                row.setCreated_at(dateFormat.parse(spent.createdAt));
                row.setType(spent.type);
                row.setTotal_points(spent.totalPoints);
                row.setKind(kind);
                rows.add(row);
            }
        }
        if (BalanceRowHolder.instance == null) {
            BalanceRowHolder.instance = new BalanceRowHolder();
        }
        BalanceRow balance = BalanceRow.getInstance();
        // The balance comes from the response's points stats; intValue truncates totals that are
        // not whole numbers.
        balance.setPointID(response.points.points_stats_id);
        balance.setPointAmount(response.points.total_points.intValue());
        balance.setPointExpireIn30Days(response.points.expire_in_30_days.intValue());
        balance.save();
        // An empty page still updates the balance but skips savePoints.
        if (rows.size() != 0) {
            PiPointRepository.getInstance().savePoints(rows);
        }
    }

    /**
     * Reloads both kinds from the repository into new lists, passes them to the adapter, sets the
     * paging flags for the given type and refreshes the balance header. For RECEIVED and SPENT,
     * more pages are assumed only while the sequence of the last stored row keeps changing.
     */
    private void updateRecordRows(int recordType) {
        // reload all stored records

        receivedRows = PiPointRepository.getInstance().getPointsByKind("points_received");
        spentRows = PiPointRepository.getInstance().getPointsByKind("points_spent");

        PiPointRow firstRow;
        // update adapter content
        adapter.earnedRows = receivedRows;
        adapter.usedRows = spentRows;
        // BOTH marks both tabs as having more pages without checking the cursors.
        if (recordType == RecordType.BOTH) {
            adapter.hasMorePoints = true;
            adapter.isLoading = false;
            adapter.hasMoreUsed = true;
            adapter.isLoading = false;
        } else if (recordType == RecordType.RECEIVED) {
            if (receivedRows.size() == 0) {
                adapter.hasMorePoints = false;
                adapter.isLoading = false;
            } else {
                //有資料如果有回傳新增過來在為true
                firstRow = receivedRows.get(receivedRows.size() - 1);
                // Example: after a refresh the cursor is 0; if the last stored row has sequence
                // 87, hasMorePoints becomes true and the cursor becomes 87. The next page sends
                // since_sequence 87, and if nothing new is stored the last row is still 87, so
                // paging stops.
                if (lastReceivedSequence == firstRow.getSequence()) {
                    adapter.hasMorePoints = false;
                    adapter.isLoading = false;
                } else {
                    adapter.hasMorePoints = true;
                    adapter.isLoading = false;
                    lastReceivedSequence = firstRow.getSequence();
                }
            }
        } else {
            // Same cursor rule for the spent tab, using lastSpentSequence and hasMoreUsed.
            if (spentRows.size() == 0) {
                adapter.hasMoreUsed = false;
                adapter.isLoading = false;
            } else {
                //有資料如果有回傳新增過來在為true
                firstRow = spentRows.get(spentRows.size() - 1);
                if (lastSpentSequence == firstRow.getSequence()) {
                    adapter.hasMoreUsed = false;
                    adapter.isLoading = false;
                } else {
                    adapter.hasMoreUsed = true;
                    adapter.isLoading = false;
                    lastSpentSequence = firstRow.getSequence();
                }
            }
        }
        // refresh balance
        if (BalanceRowHolder.instance == null) {
            BalanceRowHolder.instance = new BalanceRowHolder();
        }
        // Header texts come from the stored BalanceRow, which saveRecords has just written when
        // this runs from a response listener.
        BalanceRow dataRow = BalanceRow.getInstance();
        adapter.headerLeftText = dataRow.getPointsAmoutText();
        adapter.headerRightText = dataRow.getPointExpireIn30Days_text();
        adapter.notifyDataSetChanged();
        adapter.notifyDataSetChanged();
    }

    /**
     * Clears any spinner still showing when the activity returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshLayout.setRefreshing(false);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops the spinner and its animation while the activity is not in the foreground.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            refreshLayout.destroyDrawingCache();
            refreshLayout.clearAnimation();
        }
    }

    /**
     * Each receiver is unregistered through the same manager that registered it, and its field is
     * cleared so a second pass does nothing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // destroy
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
        if (balanceReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(balanceReceiver);
            balanceReceiver = null;
        }
    }

    /**
     * Resetting the cursor to 0 makes fetchRecords send since_sequence "0" and makes
     * updateRecordRows treat any stored last sequence as new, which turns hasMore back on for that
     * tab.
     */
    @Override
    public void onRefresh() {
        // reload the current tab from the beginning
        if (currentType == RecordType.RECEIVED) {
            lastReceivedSequence = 0;
            fetchRecords(RecordType.RECEIVED, pageSize);
        } else {
            lastSpentSequence = 0;
            fetchRecords(RecordType.SPENT, pageSize);
        }
        RefreshHelper.onRefreshed(this);
    }


    /**
     * Tracks connectivity for fetchRecords: each connectivity broadcast sets networkAvailable from
     * the active network.
     */
    final class NetworkStateReceiver extends BroadcastReceiver {

        private PointsActivity outerActivity;

        private NetworkStateReceiver() {
            outerActivity = PointsActivity.this;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = null;

            if (null != cm) {
                activeNetwork = cm.getActiveNetworkInfo();
            }
            // A missing ConnectivityManager or a missing or unavailable active network counts as
            // offline, and each offline broadcast shows the toast again.
            if (null == activeNetwork || !activeNetwork.isAvailable()) {
                outerActivity.networkAvailable = false;
                Toast.makeText(outerActivity, "網路異常，請檢查網路設定", Toast.LENGTH_SHORT).show();
            } else {
                outerActivity.networkAvailable = true;
            }
        }
    }
}
