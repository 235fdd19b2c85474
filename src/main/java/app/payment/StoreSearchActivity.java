/*
 * Searches stores by name and pages through the server's results in a RecyclerView. A tap on the
 * search row, a pull to refresh or the adapter's footer each call searchStores, which posts the
 * name, the page and a page size of 50. The response handler appends that page to fetchedStores,
 * re-splits it into sorted open and closed lists, and rebuilds displayStores as open stores
 * followed by closed ones before updateList redraws. currentPage and totalPages decide whether the
 * next-page footer appears. Tapping a store opens its detail screen, and an OK result from that
 * screen is passed back and closes this one.
 */
package app.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.StoreRow;

public class StoreSearchActivity extends BaseActivity
        implements StoreListAdapter.StoreViewHolder.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    private FormInputView searchBar;
    private TextView addressView;
    private TextView emptyView;
    private LinearLayout searchLayout;
    private SwipeRefreshLayout refreshLayout;
    private InputMethodManager inputMethodManager;

    private String address;

    /**
     * Only the adapter's first item list; the rows shown later come from displayStores.
     */
    private ArrayList<StoreRow> allStores = new ArrayList<>();
    private ArrayList<StoreRow> openStores = new ArrayList<>();
    private ArrayList<StoreRow> closedStores = new ArrayList<>();
    private ArrayList<StoreRow> displayStores = new ArrayList<>();
    /**
     * Holds every store from every page loaded since the last clear; the other three lists are
     * rebuilt from it after each page.
     */
    private ArrayList<StoreRow> fetchedStores = new ArrayList<>();

    private Location location;
    private RecyclerView recyclerView;
    private StoreListAdapter adapter;

    /**
     * Last page loaded with success, or 0 before any; the next page requested is currentPage + 1.
     */
    private int currentPage = 0;
    private int totalPages = 0;
    private final int count = 50;
    /**
     * True until the first searchStores call, which keeps the request's default options; later
     * calls change them.
     */
    private boolean firstLoad = true;
    /**
     * Copied from showError on each searchStores call and read by errorListener, so it follows the
     * most recent request sent.
     */
    private boolean showLoadErrors = false;

    private TextWatcher searchTextWatcher;

    /**
     * Hides the keyboard, then shows the empty view when displayStores has no rows, or else points
     * the adapter at displayStores and redraws. The footer appears only after a successful load
     * with pages left: totalPages 3 and currentPage 1 show it, but totalPages 1 and currentPage 1
     * do not.
     */
    private void updateList(boolean loadComplete){

        inputMethodManager.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);

        if (displayStores.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            adapter.hasFooter = false;
            adapter.isLoading = false;
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);

            adapter.mItems = displayStores;
            adapter.location = location;

            if (loadComplete) {

                if (totalPages > currentPage) {
                    adapter.hasFooter = true;
                    adapter.isLoading = false;
                }
                else {
                    adapter.hasFooter = false;
                    adapter.isLoading = false;
                }

            } else {
                adapter.hasFooter = false;
                adapter.isLoading = false;
            }

            adapter.notifyDataSetChanged();
        }
    }

    /** Starts with no stores found and no page loaded; the first search asks for page 1. */
    private void initStores() {
        openStores.clear();
        closedStores.clear();
        displayStores.clear();
        fetchedStores.clear();
        currentPage = 0;
        totalPages = 0;
    }

    public StoreSearchActivity() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        themeResId = R.string.title_store_search;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_search);

        searchBar = (FormInputView) findViewById(R.id.search_bar);
        searchLayout = (LinearLayout) findViewById(R.id.search_layout);
        addressView = (TextView) findViewById(R.id.header_address);
        emptyView = (TextView)findViewById(R.id.store_empty_view);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.header_layout);

        // Optional extra; when it is absent the header text is left unchanged.
        address = getIntent().getStringExtra("address");

        AppUtil appUtil = AppUtil.getInstance();
        AppUtil.EncryptedPrefs encryptor = appUtil.new EncryptedPrefs();
        // The stored values must parse as doubles, because Double.valueOf below throws on anything
        // else. The "0.0" defaults place the location at 0,0 when nothing is stored.
        String lat = encryptor.getString("LAT", "0.0");
        String lng = encryptor.getString("LNG", "0.0");

        if (address != null)
            addressView.setText(address);

        if (lat != null && lng != null) {
            Location location = new Location("LOCATION");
            location.setLatitude(Double.valueOf(lat));
            location.setLongitude(Double.valueOf(lng));
            this.location = location;
        }

        allStores = new ArrayList<>();

        initStores();

        inputMethodManager = (InputMethodManager) AppUtil.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);

        searchBar.setKeyboardVisible(true);

        searchTextWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // The search row shows only while the field holds text and hides once the
                    // field is cleared. A failure here is reported rather than thrown out of the
                    // watcher.
                    if (s.toString().length() != 0 && searchBar.editText.getText().length()!= 0) {
                        searchLayout.setVisibility(View.VISIBLE);
                    }
                    else {
                        searchLayout.setVisibility(View.GONE);
                    }
                }
                catch (Exception e) {
                    AppUtil.reportException(e);
                }
            }
        };

        searchBar.mTextWatcher = searchTextWatcher;

        recyclerView = (RecyclerView)findViewById(R.id.my_recycler_view);
        adapter = new StoreListAdapter(this, allStores, location, this);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this);

        final StoreSearchActivity activity = this;
        // The adapter calls this to fetch the next page. It asks for currentPage + 1 with the
        // current text and keeps the loaded rows, because clear is false. A network error shows a
        // dialog only when enabled is true.
        adapter.loadingListener = new StoreListAdapter.LoadingListener() {
            @Override
            public void setLoading(boolean enabled) {
                activity.searchStores(currentPage + 1, searchBar.editText.getText().toString(), false, enabled);
            }
        };

        firstLoad = true;

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(layoutManager);

        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A search from the search row starts again at page 1 and shows no dialog on
                // network errors.
                activity.searchStores(1, searchBar.editText.getText().toString(), true, false);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        refreshLayout.setRefreshing(false);

        // Each list is replaced by a new copy holding the same rows. The adapter keeps its
        // reference to the earlier displayStores until updateList assigns it again.
        fetchedStores = new ArrayList<>(fetchedStores);
        openStores = new ArrayList<>(openStores);
        closedStores = new ArrayList<>(closedStores);
        displayStores = new ArrayList<>(displayStores);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            refreshLayout.destroyDrawingCache();
            refreshLayout.clearAnimation();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * page counts from 1. When clear is set, a successful response drops all earlier rows before
     * adding this page.
     */
    private void searchStores(final int page, final String name, final boolean clear, final boolean showError){
        showLoadErrors = showError;

        try {
            JSONObject paramsJson = new JSONObject();
            paramsJson.put("name", name);
            paramsJson.put("page", page);
            paramsJson.put("count", count);
            paramsJson.put("start_time", "");
            paramsJson.put("end_time", "");

            final StoreSearchActivity activity = this;
            ApiRequest2 request = new ApiRequest2(AppUtil.getSecureApiUrl("/api/mpos/user/mobile/searchStore"),
                    paramsJson,
                    new Response.Listener() {
                        @Override
                        public void onResponse(Object obj) {
                            boolean loadComplete = false;
                            JSONObject result = (JSONObject) obj;
                            ArrayList<StoreRow> stores = new ArrayList<>();

                            try {
                                JSONObject response = new JSONObject(result.getString("response"));
                                if ("success".equals(response.getString("result"))) {
                                    // Clearing happens only on success, so a failed refresh keeps
                                    // the old rows. Setting currentPage to page - 1 makes the
                                    // increment below land on page: a refresh of page 1 goes from
                                    // 0 to 1.
                                    if (clear) {
                                        fetchedStores.clear();
                                        openStores.clear();
                                        closedStores.clear();
                                        displayStores.clear();
                                        currentPage = page - 1;
                                    }

                                    JSONObject dataJson = response.getJSONObject("data");
                                    // total_page arrives as a string. A value that is not a number
                                    // throws, which skips the rest and leaves loadComplete false.
                                    totalPages = Integer.valueOf(dataJson.getString("total_page"));

                                    // Without a "store" entry the lists stay as they were, but the
                                    // page still counts as loaded.
                                    if (dataJson.has("store")) {
                                        JSONArray storesArray = new JSONArray(dataJson.getString("store"));

                                        for (int i = 0; i < storesArray.length(); i++) {
                                            JSONObject storeData = storesArray.getJSONObject(i);
                                            StoreRow store = new StoreRow(storeData, true);
                                            fetchedStores.add(store);
                                        }

                                        // The split starts from the whole of fetchedStores each
                                        // time, so rows from all pages are reordered together
                                        // rather than appended.
                                        openStores.clear();
                                        closedStores.clear();
                                        displayStores.clear();

                                        for (StoreRow store : fetchedStores) {
                                            if (store.isOpen()) {
                                                openStores.add(store);
                                            } else {
                                                closedStores.add(store);
                                            }
                                        }

                                        // Each group is sorted by StoreRow's own ordering, and in
                                        // displayStores every open store comes before every closed
                                        // one.
                                        Collections.sort(openStores);
                                        Collections.sort(closedStores);

                                        if (openStores.size() > 0) {
                                            for (StoreRow store : openStores) {
                                                displayStores.add(store);
                                            }
                                        }

                                        if (closedStores.size() > 0) {
                                            for (StoreRow store : closedStores) {
                                                displayStores.add(store);
                                            }
                                        }
                                    }

                                    // Reached only on a "success" result; currentPage then moves
                                    // up by one, from 2 to 3 once the third page arrives.
                                    loadComplete = true;
                                    currentPage++;
                                } else if ("failure".equals(response.getString("result"))) {
                                    // show error
                                    new ConfirmDialog(activity, R.string.alert_store_list_error).show();
                                }

                            } catch (Exception e) {
                                AppUtil.reportException(e);
                            }

                            // Runs for every response, including failure results and parse errors,
                            // so the refresh spinner always stops.
                            updateList(loadComplete);
                            refreshLayout.setRefreshing(false);
                        }
                    },
                    errorListener
            );

            // The first request keeps its defaults. Every later one sets notifyOnNoConnection,
            // clears showMessage and gets a weak reference to this activity.
            if (firstLoad) {
                firstLoad = false;
            } else {
                request.notifyOnNoConnection = true;
                request.showMessage = false;
                request.contextRef = new WeakReference<Context>(this);
            }

            AppUtil.getInstance().addToRequestQueue(request, false);
        }
        catch (Exception e) {
            AppUtil.reportException(e);
        }
    }

    /**
     * Shared by every search request. It stops the spinner, sets the adapter's isLoading flag,
     * redraws, and shows a dialog only when the most recent searchStores call asked for errors.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (null != StoreSearchActivity.this) {
                refreshLayout.setRefreshing(false);

                if (adapter != null) {
                    adapter.isLoading = true;
                    adapter.notifyDataSetChanged();
                }
            }

            if (showLoadErrors) {
                ConfirmDialog dialog = new ConfirmDialog(StoreSearchActivity.this, R.string.error_message_network_not_available);
                dialog.show();
            }

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 41 is the request code that onItemClick uses. Only an OK result from that screen is
        // passed on, with its data, and closes this activity.
        switch (requestCode) {
            case 41:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        setResult(Activity.RESULT_OK, data);
                        finish();
                        break;
                }
                break;
        }
    }

    @Override
    public void onItemClick(int position) {
        // A position out of range puts a null store into the intent instead of failing.
        StoreRow store = (position < 0 || position >= adapter.mItems.size() ? null : adapter.mItems.get(position));

        Intent intent = new Intent(StoreSearchActivity.this, StoreDetailActivity.class);
        intent.putExtra("store", store);
        startActivityForResult(intent, 41);

        overridePendingTransition(R.anim.slide_bottom_in, R.anim.hold);
    }

    @Override
    public void onRefresh() {
        // Pull to refresh reloads page 1 for the current text, clears old rows on success and
        // shows no error dialog.
        searchStores(1, searchBar.editText.getText().toString(), true, false);
    }
}
