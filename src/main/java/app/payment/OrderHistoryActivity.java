/*
 * Lists the stores from the user's order history. onCreate wires a RecyclerView to a
 * StoreListAdapter over the stores list, then sends one request to the secure API for page 1, 20
 * items, with empty start and end times. The response handler fills and sorts that same list and
 * switches between the list and an empty-state text. Tapping a store opens StoreDetailActivity,
 * and when that screen returns RESULT_OK this one passes the result on and closes.
 */
package app.payment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.StoreRow;

public class OrderHistoryActivity extends BaseActivity implements StoreListAdapter.StoreViewHolder.OnItemClickListener {

    private RecyclerView recyclerView;
    private StoreListAdapter adapter;
    private ArrayList<StoreRow> stores;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        themeResId = R.style.AppTheme;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_orderhistory);

        // actionbar
        setActionBarTitle("曾經消費");
        setupToolbar();

        // 初始化成員變數
        recyclerView = (RecyclerView)findViewById(R.id.list);
        emptyView = (TextView)findViewById(R.id.tv_empty);
        stores = new ArrayList<StoreRow>();
        // The adapter holds this same ArrayList, so rows added in the response handler appear once
        // notifyDataSetChanged runs.
        adapter = new StoreListAdapter(this, stores, null, this);

        // recyclerview
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        try {
            JSONObject params = new JSONObject();
            params.put("start_time", "");
            params.put("end_time", "");
            params.put("page", "1");
            params.put("count", "20");

            // 取得stories
            ApiRequest2 apiRequest = new ApiRequest2(AppUtil.getSecureApiUrl("/api/mpos/user/mobile/getOrderFromHistory"), params, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // The body's "response" field is a JSON string parsed a second time;
                        // inside it, "data.stories" is again a string holding a JSON array.
                        JSONObject json = new JSONObject(response.getString("response"));
                        if ("success".equals(json.getString("result"))) {
                            JSONObject _data = json.getJSONObject("data");
                            if (_data.has("stories")) {
                                // Each element becomes a StoreRow, and the list is then sorted by
                                // StoreRow's own compareTo.
                                JSONArray storiesData = new JSONArray(_data.getString("stories"));
                                // 放好資料
                                for (int i = 0; i < storiesData.length(); i++) {
                                    JSONObject shopData = storiesData.getJSONObject(i);
                                    StoreRow store = new StoreRow(shopData, false);
                                    stores.add(store);
                                }
                                // sort
                                Collections.sort(stores);
                            }
                        } else if ("failure".equals(json.getString("result"))) {
                            // A "failure" result shows the request-failed dialog; any other result
                            // value shows nothing and falls through to the empty check below.
                            ConfirmDialog dialog = new ConfirmDialog(OrderHistoryActivity.this, R.string.msg_request_failed);
                            dialog.show();
                        }
                    }catch(Exception e){
                        // A parse error midway keeps the rows already added, unsorted, and the
                        // code still goes on to show them.
                        AppUtil.reportException(e);
                    }

                    // Runs after every response, success or not; with no rows the list is hidden
                    // and the empty text shown. Example: a "failure" response leaves stores empty,
                    // so both the dialog and the empty text appear.
                    if (stores.size() == 0) {
                        recyclerView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        return;
                    }
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);

                    // 把先前的變數加入adapter
                    adapter.mItems = stores;
                    // mItems is set to the list it already holds and location cleared before the
                    // redraw.
                    adapter.location = null;

                    // 更新畫面
                    adapter.notifyDataSetChanged();

                }

            }, this.errorListener);
            // The request holds this activity only through a weak reference, so that reference
            // alone does not keep a closed screen in memory.
            apiRequest.contextRef = new WeakReference<>(this);

            // 排程請求
            AppUtil.getInstance().addToRequestQueue(apiRequest, false);

        }catch(Exception e){
            // Only errors while building the parameters or the request land here; response errors
            // are handled inside the listener or by errorListener.
            AppUtil.reportException(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(int position) {
        StoreRow store = adapter.getItem(position);
        Intent intent = new Intent(this, StoreDetailActivity.class);
        intent.putExtra("store", store);
        // Request code 41 ties this launch to the case in onActivityResult; the chosen StoreRow
        // travels as the "store" extra.
        startActivityForResult(intent, 41);
        overridePendingTransition(R.anim.no_animate, R.anim.hold);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only RESULT_OK from the store detail screen acts: its intent is handed back unchanged as
        // this screen's result and the screen closes, while other results leave it open.
        switch (requestCode) {
            case 41:
                switch (resultCode) {
                    case RESULT_OK:
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                    default:
                        break;
                }
                break;
        }
    }

}
