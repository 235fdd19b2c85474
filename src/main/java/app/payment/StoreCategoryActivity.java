/*
 * Shows a store's product categories and a cart button, and hands finished results back to its
 * caller. onCreate reads the store from the intent and posts the category-list request, whose
 * reply CategoriesResponseListener turns into rows in categoryContainer. It also wires the cart
 * button to OrderConfirmActivity. Each onResume registers a local product-update receiver once and
 * refreshes the cart total from TempProductStore; the receiver re-runs onResume on each broadcast.
 * Child screens opened with request codes 1 and 41 close this one when they return RESULT_OK.
 */
package app.payment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.Response;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.CategoryRow;
import tw.com.quavazo.android.pi.rows.StoreRow;
import tw.com.quavazo.android.pi.rows.TempProductRow;

public class StoreCategoryActivity extends BaseActivity {

    /**
     * Filled and possibly sorted by CategoriesResponseListener; it holds only categories that are
     * not hidden.
     */
    List<CategoryRow> categories = new ArrayList<>();
    LinearLayout categoryContainer;

    /**
     * Read from the "store" extra; when it is null, onCreate sends no request and sets no cart
     * click handler.
     */
    StoreRow store;
    private BottomButtonBar cartButton;

    private ProductUpdateReceiver productUpdateReceiver;
    private Response.Listener<JSONObject> categoriesListener = new CategoriesResponseListener(this);

    public final class ProductUpdateReceiver
        extends BroadcastReceiver
    {

        /**
         * Captures the enclosing activity when the receiver is created.
         */
        private StoreCategoryActivity activity = StoreCategoryActivity.this;

        public void onReceive(Context context, Intent intent)
        {
            if ("tw.com.quavazo.android.pi.services.action.BCAST_PRODUCT_UPDATE".equals(intent.getAction())) {
                // Calls onResume directly to refresh the cart count; the receiver is not
                // registered again because the field is already set.
                activity.onResume();
            }
        }
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        // Assigned before super.onCreate, so it is already set while the base class runs its own
        // onCreate.
        themeResId = R.string.screen_store_category;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_store_category);
        setToolbarTitle(R.string.title_store_category);

        store = (StoreRow)getIntent().getSerializableExtra("store");
        initViews();

        // Without a store, categoryContainer stays null and the cart button gets no click handler.
        if (store == null) {
            cartButton = (BottomButtonBar)findViewById(R.id.btnCart);
            return;
        }

        categoryContainer = (LinearLayout) findViewById(R.id.linear_categories);
        categoryContainer.removeAllViews();

        try {
            JSONObject jsonObject = new JSONObject();

            // Asks for the first page of up to 20 categories, with empty category and time
            // filters.
            jsonObject.put("store_id", store.getId());
            jsonObject.put("category_id", "");
            jsonObject.put("count", 20);
            jsonObject.put("page", 1);
            jsonObject.put("start_time", "");
            jsonObject.put("end_time", "");

            ApiRequest2 request = new ApiRequest2(AppUtil.getSecureApiUrl("/api/mpos/store/goods/getCategoryList"), jsonObject
                    , categoriesListener, errorListener);
            // Held through a WeakReference, so the pending request's link to the activity does not
            // by itself keep the activity reachable.
            request.contextRef = new WeakReference<>(this);

            AppUtil.getInstance().addToRequestQueue(request, false);
        } catch(Exception e) {
            // A failure while building or queueing the request is only reported, and the screen
            // stays without categories.
            AppUtil.reportException(e);
        }
        cartButton = (BottomButtonBar)findViewById(R.id.btnCart);
        final StoreCategoryActivity activity = this;
        cartButton.setOnClickListener(new View.OnClickListener()
        {
            public final void onClick(View view) {
                Intent intent = new Intent(activity, OrderConfirmActivity.class);
                intent.putExtra("store", activity.store);
                intent.putExtra("isFromCategory", "true");
                // Request code 41 is handled in onActivityResult, which passes the returned data
                // up on RESULT_OK.
                startActivityForResult(intent, 41);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });


    }

    protected void onResume() {
        super.onResume();

        // Registered only once per instance and kept while the activity is paused; onDestroy
        // unregisters it and clears the field.
        if (productUpdateReceiver == null) {
            productUpdateReceiver = new ProductUpdateReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("tw.com.quavazo.android.pi.services.action.BCAST_PRODUCT_UPDATE");
            LocalBroadcastManager.getInstance(this).registerReceiver(productUpdateReceiver, intentFilter);
        }

        updateCartCount(TempProductStore.getInstance().getAllTempProducts());
    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (productUpdateReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(productUpdateReceiver);
            productUpdateReceiver = null;
        }
    }

    /**
     * Sums each product's total_charge; a product whose JSON or amount fails to parse adds nothing
     * to the sum but is still counted. Example: charges "120" and "80" show a count of 2 and a
     * total of 200. With a null or empty list, the button is left as it was.
     */
    private void updateCartCount(List<TempProductRow> products) {
        int totalCharges = 0;
        if (products != null && products.size() > 0) {
            for(TempProductRow tempProduct:products) {
                String jsonProduct = tempProduct.getJsonProduct();
                try {
                    JSONObject productOut = new JSONObject(jsonProduct);
                    // Integer.valueOf rejects decimal strings such as "12.5", which end up in the
                    // catch.
                    totalCharges += Integer.valueOf(productOut.getString("total_charge")).intValue();
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            cartButton.setText("購物車(" + products.size() + ") $" + totalCharges);
            cartButton.setVisibility(View.VISIBLE);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or result code is ignored, so a cancelled child screen leaves
        // this one open.
        switch (requestCode) {
            case 41:
                switch (resultCode) {
                    case RESULT_OK:
                        // Forwards the order screen's data to this activity's caller.
                        setResult(RESULT_OK, data);
                        finish();
                        break;
                }
                break;
            case 1:
                switch (resultCode) {
                    case RESULT_OK:
                        // The category screen's reply is not forwarded; only RESULT_OK is passed
                        // up.
                        setResult(RESULT_OK);
                        finish();
                        break;
                }
                break;
        }

    }
}
