/*
 * Shows one store category's goods and combos in a paged, swipe-refreshable list, with a cart
 * button that shows the running cart total. onCreate reads the store and category from the
 * launching intent, wires up the adapter and asks loadGoods for page 1. GoodsListListener receives
 * each response and writes into this activity's items, goods, combos and counters, which is why
 * those fields are package-visible. When the adapter binds its footer row, the next page is
 * requested and appended. onResume registers a local broadcast receiver once and recomputes the
 * cart label from TempProductStore; item taps and the cart button open follow-up screens whose OK
 * results close this one.
 */
package app.payment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.ComboRow;
import tw.com.quavazo.android.pi.rows.GoodsRow;
import tw.com.quavazo.android.pi.rows.StoreRow;
import tw.com.quavazo.android.pi.rows.TempProductRow;

public class CategoryGoodsActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, GoodsComboAdapter.GoodsViewHolder.OnItemClickListener {

    private StoreRow					store;
    private String						categoryId;
    String								categoryName;

    private RecyclerView 				recyclerView;
    GoodsComboAdapter					goodsAdapter;
    private SwipeRefreshLayout			refreshLayout;
    /**
     * Page size, sent as count in every getGoodsList request.
     */
    private int							count = 50;
    /**
     * Page currently requested; it starts at 1, is bumped by the footer listener and is reset to 1
     * by onRefresh. GoodsListListener compares it with totalPages to decide whether to show the
     * footer.
     */
    int									page = 1;
    int									totalCount = 0;
    int									totalPages = 0;
    /**
     * Number of hidden products and combos skipped since the last refresh; GoodsListListener
     * resets it on refresh and subtracts it from totalCount.
     */
    int									hiddenCount = 0;

    /**
     * Combined list shared with the adapter, filled page after page with each page's goods
     * followed by its combos. goods and combos hold only the latest page's visible rows before
     * those rows are appended here.
     */
    ArrayList<Object>					items;
    ArrayList<GoodsRow>					goods;
    ArrayList<ComboRow>					combos;

    private ProductUpdateReceiver		receiver;
    private BottomButtonBar				cartButton;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already in place while the base class
        // creates the activity.
        themeResId = R.string.activity_name_goods_list;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_goods_layout);
        initToolbar();
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        recyclerView = (RecyclerView) findViewById(R.id.goods_list);
        refreshLayout.setOnRefreshListener(this);

        items = new ArrayList<Object>();
        combos = new ArrayList<ComboRow>();
        goods = new ArrayList<GoodsRow>();

        // Receive category data
        this.store = (StoreRow) getIntent().getSerializableExtra("store");
        this.categoryName = getIntent().getStringExtra("category_name");
        this.categoryId = getIntent().getStringExtra("category_id");

        // Without a category name or id nothing is loaded: the adapter and cartButton stay null,
        // and the null check in showCartTotal then keeps onResume harmless.
        if (categoryName == null && categoryId == null) {
            return;
        }

        setActionBarTitle(categoryName);

        // Create data set and adapter
        goodsAdapter = new GoodsComboAdapter(this, items, "false", this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(goodsAdapter);
        LinearLayoutManager manager = new LinearLayoutManager(CategoryGoodsActivity.this);
        recyclerView.setLayoutManager(manager);
        // Called when the adapter binds its footer row, which GoodsListListener enables only while
        // more pages remain; it requests the next page with refresh false so the new rows are
        // appended.
        goodsAdapter.listener = new GoodsComboAdapter.OnFooterBindListener() {
            @Override
            public void onFooterBind() {
                page++;
               	loadGoods(categoryId, page, false);
            }
        };

        // The first load clears any items before filling them.
        loadGoods(categoryId, page, true);

        // Turn off refresh after load data
        refreshLayout.setRefreshing(false);

        cartButton = (BottomButtonBar) findViewById(R.id.add);
        cartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(CategoryGoodsActivity.this, OrderConfirmActivity.class);
                intent.putExtra("store", store);
                intent.putExtra("category_id", categoryId);
                intent.putExtra("category_name", categoryName);
                intent.putExtra("isFromCategory", "false");
                // Request code 2: onActivityResult passes RESULT_OK back to the caller and closes
                // this screen.
                startActivityForResult(intent, 2);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only once across repeated onResume calls; onDestroy unregisters it and resets
        // the field.
        if (receiver == null) {
            receiver = new ProductUpdateReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("tw.com.quavazo.android.pi.services.action.BCAST_PRODUCT_UPDATE");
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        }
        TempProductStore.getInstance();
        List<TempProductRow> products = TempProductStore.getAllTempProducts();
        // Recomputed on every resume and on every product-update broadcast, so the label follows
        // cart changes made on other screens.
        showCartTotal(products);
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
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            receiver = null;
        }
        unbindDrawables(recyclerView);
    }

    private void showCartTotal(List<TempProductRow> products) {
        // With no products the button is left as it was, so it only becomes visible once the cart
        // holds at least one item.
        if ((cartButton != null) && (products != null) && (products.size() > 0)) {
            int totalCharge = 0;
            for (TempProductRow product : products) {
                String json = product.getJsonProduct();
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // Each product's total_charge is stored as a string in its JSON; an entry that
                    // fails to parse adds nothing to the sum but is still counted in the item
                    // total.
                    totalCharge += Integer.valueOf(jsonObject.getString("total_charge"));
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            // Example: two products with total_charge 120 and 80 give the label followed by (2)
            // $200.
            cartButton.setText(new StringBuilder("購物車").append("(").append(products.size()).append(")").append(" $").append(totalCharge).toString());
            cartButton.setVisibility(View.VISIBLE);
        }
    }

    // Called when the user swipes to refresh.
    @Override
    public void onRefresh() {
        // A refresh restarts from page 1, and the listener clears the list before adding the new
        // rows.
        page = 1;
        loadGoods(categoryId, page, true);
        refreshLayout.setRefreshing(false);
    }

    /**
     * Load products and combos of a category
     * @param categoryId		Category id
     * @param page				Page to load
     * @param refresh			Whether to clear the loaded items first
     */
    private void loadGoods(String categoryId, int page, boolean refresh) {

        // The store must already be set from the intent; any failure while building or queueing
        // the request, including a missing store, is reported instead of thrown.
        try {
            // Setup response listener
            GoodsListListener listener = new GoodsListListener(this, refresh);
            JSONObject json = new JSONObject();
            json.put("store_id", store.getId());
            json.put("category_id", categoryId);
            json.put("goods_ids", new JSONArray());
            json.put("combo_group_ids", new JSONArray());
            json.put("count", count);
            json.put("page", page);
            // Paging is driven by page and count; start_index and end_index are sent as fixed
            // values.
            json.put("start_index", 0);
            json.put("end_index", "");
            ApiRequest2 request = new ApiRequest2(
                    AppUtil.getSecureApiUrl("/api/mpos/store/goods/getGoodsList"),
                    json, listener, errorListener);

            // The request holds the activity only through a weak reference, so the reference
            // itself does not keep a closed screen reachable.
            request.contextRef = new WeakReference(CategoryGoodsActivity.this);
            AppUtil.getInstance().addToRequestQueue(request, false);
        } catch (Exception e) {
            AppUtil.reportException(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 1 comes from GoodsOptionActivity: an OK result closes this screen
            // without setting a result.
            case (1) :
                switch (resultCode) {
                    case (RESULT_OK) :
                        finish();
                        break;
                    default :
                        break;
                }
                break;
            // Request code 2 comes from OrderConfirmActivity: an OK result is forwarded to this
            // activity's caller before finishing.
            case (2) :
                switch (resultCode) {
                    case (RESULT_OK) :
                        setResult(RESULT_OK);
                        finish();
                        break;
                    default :
                        break;
                }
        }
    }

    @Override
    public void onItemClick(int position) {

        Object obj = goodsAdapter.getItem(position);
        // A null item opens nothing.
        if (obj != null) {

            Intent intent = new Intent(CategoryGoodsActivity.this, GoodsOptionActivity.class);
            intent.putExtra("store", store);
            intent.putExtra("category_id", categoryId);
            intent.putExtra("category_name", categoryName);
            // The row is passed whole as a Serializable extra; an OK result from this screen
            // closes the list through request code 1.
            intent.putExtra("product", (Serializable)obj);
            startActivityForResult(intent, 1);
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        }
    }

    @Override
    public void onBackPressed() {
    	// Finishes without setting a result, so the caller receives RESULT_CANCELED.
    	finish();
    }

    public final class ProductUpdateReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if ("tw.com.quavazo.android.pi.services.action.BCAST_PRODUCT_UPDATE".equals(intent.getAction())) {
                // Re-runs onResume to recompute the cart label; the receiver field is already set,
                // so no second registration happens.
                onResume();
            }
        }
    }
}
