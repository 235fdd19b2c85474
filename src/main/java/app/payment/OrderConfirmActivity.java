/*
 * Shows the cart held in TempProductStore as an expandable list, lets the user toggle an edit
 * mode, and submits the cart as an order. onCreate reads the store and category extras and shows
 * the delivery address when the encrypted prefs flag is_store_delivery is "true". It then builds
 * the list through loadProducts, while onResume and product-update broadcasts refresh the
 * displayed total. The checkout button checks the cached total, asks for confirmation, then
 * submitOrder posts the cart to the createPOSOrder API. A successful reply becomes a
 * TransactionRow handed to ParkingFeePaymentActivity, and an OK result from that screen closes
 * this one with RESULT_OK.
 */
package app.payment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.ComboItemRow;
import tw.com.quavazo.android.pi.rows.DeliveryAddressRow;
import tw.com.quavazo.android.pi.rows.GoodsRow;
import tw.com.quavazo.android.pi.rows.ProfileRow;
import tw.com.quavazo.android.pi.rows.StoreRow;
import tw.com.quavazo.android.pi.rows.TempProductRow;
import tw.com.quavazo.android.pi.rows.TransactionRow;
import app.ErrorCodeHelper;

public class OrderConfirmActivity extends BaseActivity {

    private LinearLayout addressLayout, editButton;
    private TextView totalPriceTop, totalPriceBottom, addressText, finishEditButton;
    private ExpandableListView productList;
    private BottomButtonBar checkoutButton;

    /**
     * Store from the "store" extra; its id goes into the order request and its name becomes the
     * transaction's receiver nickname.
     */
    private StoreRow store;
    private String categoryId, categoryName;
    /**
     * editMode mirrors which of editButton and finishEditButton is visible and is pushed to the
     * adapter on each tap; fromCategory decides whether add-more finishes with or without a
     * result.
     */
    private boolean editMode = false, fromCategory = false;
    /**
     * Footer holding the two total labels and the add-more button; loadProducts looks up the total
     * labels inside it, so it must be inflated and added first.
     */
    private View footerView;

    private OrderItemAdapter adapter;
    /**
     * Maps each product JSON string (with product_id added) to its child rows: ComboItemRow
     * entries for a combo, a single GoodsRow otherwise. A combo lacking combo_sub gets no entry.
     */
    private HashMap<String, List<Object>> comboItemsByJson;
    /**
     * One JSON string per cart row, in store order; these strings are the group keys looked up in
     * comboItemsByJson.
     */
    private List<String> productJsons;
    /**
     * Built from the createPOSOrder reply and passed to the payment screen.
     */
    private TransactionRow transaction;

    /**
     * Created and registered at most once in onResume, unregistered in onDestroy; null means not
     * registered.
     */
    private ProductUpdateReceiver productUpdateReceiver;
    /**
     * Sum of total_charge over the cart, rewritten by each calculateTotal run and read by the
     * checkout click for the 10000 limit.
     */
    private int total = 0;
    /**
     * Position of the group last expanded, -1 before any expansion; used so that expanding one
     * group collapses the previous one.
     */
    private int lastExpandedGroup = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the theme id is already set when the base class's
        // onCreate runs.
        themeResId = R.style.TopUpTheme;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_confirm);
        setToolbarTitle(R.string.confirm_order);
        setupToolbar();

        store = (StoreRow) getIntent().getSerializableExtra("store");
        // The flag arrives as a string extra; Boolean.valueOf yields true only for "true" ignoring
        // case, so a missing extra gives false.
        fromCategory = Boolean.valueOf(getIntent().getStringExtra("isFromCategory"));
        categoryId = getIntent().getStringExtra("category_id");
        categoryName = getIntent().getStringExtra("category_name");

        productList = (ExpandableListView) findViewById(R.id.product);
        finishEditButton = (TextView) findViewById(R.id.finish_edit_button);
        checkoutButton = (BottomButtonBar) findViewById(R.id.checkout_button);
        addressLayout = (LinearLayout) findViewById(R.id.address_btn);
        editButton = (LinearLayout) findViewById(R.id.edit_button);
        addressText = (TextView) findViewById(R.id.address);

        AppUtil.EncryptedPrefs encryptor =  AppUtil.getInstance().new EncryptedPrefs();
        String isStoreDelivery = encryptor.getString("is_store_delivery", "");
        if ("true".equals(isStoreDelivery)) {
            addressLayout.setVisibility(View.VISIBLE);

            // The address id is stored under key "SA"; the DAO singleton is created on first use
            // before the static lookup.
            String deliveryAddrId = encryptor.getString("SA", "");
            if (DeliveryAddressDao.instance == null) {
                DeliveryAddressDao.instance = new DeliveryAddressDao();
            }
            DeliveryAddressRow deliveryAddressRow = DeliveryAddressDao.getById(deliveryAddrId);
            // City, area and street are joined with no separator, e.g. city "X", area "Y", address
            // "Z" display as "XYZ".
            String addressString = deliveryAddressRow.getCity() + deliveryAddressRow.getArea() + deliveryAddressRow.getAddress();
            addressText.setText(addressString);
        } else {
            addressLayout.setVisibility(View.GONE);
        }

        final Activity activity = this;
        addressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the address editor with is_from_cart set to true, using a bottom-out
                // transition.
                Intent intent = new Intent(activity, AddressEditActivity.class);
                intent.putExtra("is_from_cart", true);
                startActivity(intent);
                overridePendingTransition(R.anim.no_transition, R.anim.to_bottom_out);
            }
        });

        // Inflated against productList without attaching, then added as a footer; loadProducts
        // below reads the total labels from it, so this order matters.
        footerView = getLayoutInflater().inflate(R.layout.order_confirm_total, productList, false);
        productList.addFooterView(footerView);

        loadProducts();

        // From a category, add-more just finishes; otherwise it finishes with RESULT_OK and an
        // empty intent, which differs from the RESULT_CANCELED sent on back.
        TextView addMoreButton = (TextView) footerView.findViewById(R.id.add_more_button);
        TextView recommendText = (TextView) footerView.findViewById(R.id.recommend_order);
        recommendText.setVisibility(View.VISIBLE);
        addMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fromCategory) {
                    finish();
                } else {
                    Intent data = new Intent();
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            }
        });

        // Local listener that handles the checkout tap and also receives the confirm dialog's
        // callbacks; it keeps the activity so it can call submitOrder.
        final class CheckoutClickListener implements View.OnClickListener, BaseDialog.BaseDialogCallback {
            private OrderConfirmActivity activity;

            CheckoutClickListener(OrderConfirmActivity activity) {
                this.activity = activity;
            }

            public final void onClick(View v) {
                // total holds the value from the last calculateTotal run (loadProducts or
                // onResume); e.g. 10000 proceeds to confirmation, while 10001 only shows the
                // overflow message.
                if (total > 10000) {
                    ConfirmDialog overflowDialog = new ConfirmDialog(activity, R.string.message_cart_overflow);
                    overflowDialog.show();
                } else {
                    // Confirmation dialog with custom confirm and cancel labels; setting this
                    // object as its listener routes a confirm to onConfirm.
                    MessageDialog confirmDialog = new MessageDialog(activity, R.string.message_confirm_order);
                    confirmDialog.confirmText("送出");
                    confirmDialog.cancelText("返回");
                    confirmDialog.listener = this;
                    confirmDialog.show();
                }
            }

            @Override
            public void onConfirm() {
                activity.submitOrder();
            }

            @Override
            public void onCancel2() {

            }

        }
        checkoutButton.setOnClickListener(new CheckoutClickListener(this));

        // Expanding a different group collapses the previously expanded one, so at most one group
        // stays open.
        productList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            public final void onGroupExpand(int groupPosition) {
                if (lastExpandedGroup != -1 && groupPosition != lastExpandedGroup) {
                    productList.collapseGroup(lastExpandedGroup);
                }
                lastExpandedGroup = groupPosition;
            }
        });

        productList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            // Returning false reports the child click as unhandled by this listener.
            public final boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                //Do nothing
                return false;
            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                // Entering edit mode swaps the edit button for the finish-edit button; the adapter
                // is then told the mode and redraws its rows.
                if (!editMode) {
                    editMode = true;

                    editButton.setVisibility(View.GONE);
                    finishEditButton.setVisibility(View.VISIBLE);
                    finishEditButton.setText("完成編輯");
                }

                adapter.setEditMode(editMode);
                adapter.notifyDataSetChanged();
            }
        });

        finishEditButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                // Leaving edit mode restores the edit button; the adapter is refreshed the same
                // way as when entering.
                if (editMode) {
                    editMode = false;

                    editButton.setVisibility(View.VISIBLE);
                    finishEditButton.setVisibility(View.GONE);
                }

                adapter.setEditMode(editMode);
                adapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check keeps registration to one, since onResume also runs on every
        // product-update broadcast; onDestroy undoes it.
        if(productUpdateReceiver == null) {
            productUpdateReceiver = new ProductUpdateReceiver();
            IntentFilter broadcastFilter = new IntentFilter();
            broadcastFilter.addAction("tw.com.quavazo.android.pi.services.action.BCAST_PRODUCT_UPDATE");
            LocalBroadcastManager.getInstance(this).registerReceiver(productUpdateReceiver, broadcastFilter);
        }


        // Only the totals are recomputed from the current cart here; the list and its adapter stay
        // as built in loadProducts.
        CopyOnWriteArrayList<TempProductRow> tempProductRows = TempProductStore.getInstance().getAllTempProducts();
        updateTotalDisplay(tempProductRows);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only if registered, and clears the field so a later check sees it as gone.
        if(productUpdateReceiver!=null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(productUpdateReceiver);
            productUpdateReceiver = null;
        }
    }

    /**
     * Rebuilds productJsons and comboItemsByJson from TempProductStore, creates the adapter and
     * refreshes the totals. Any parse error is reported and hides the edit button, because edit
     * mode needs the adapter, which is assigned only after the loop.
     */
    private void loadProducts() {
        // Reset to new lists
        productJsons = new ArrayList<>();
        comboItemsByJson = new LinkedHashMap<>();

        CopyOnWriteArrayList<TempProductRow> tempProductRows = TempProductStore.getInstance().getAllTempProducts();
        // onResume's updateTotalDisplay depends on these labels being assigned here first.
        totalPriceTop = (TextView) footerView.findViewById(R.id.total_price_top);
        totalPriceBottom = (TextView) footerView.findViewById(R.id.total_price);

        try {
            for(TempProductRow tempProductRow : tempProductRows) {

                final String productJsonString = tempProductRow.getJsonProduct();
                final JSONObject productJson = new JSONObject(productJsonString);
                // Adds the cart row id so each JSON string handed to the adapter carries its
                // product_id.
                productJson.put("product_id", tempProductRow.getId());
                productJsons.add(productJson.toString());

                List<Object> comboItems = new ArrayList<>();

                // A combo expands to its combo_sub items; a plain product becomes its own single
                // child row.
                final boolean isCombo = "Y".equals(productJson.getString("is_combo"));
                if (isCombo) {

                    if (productJson.has("combo_sub")) {
                        // combo_sub holds a JSON array encoded as a string, so it is read as a
                        // string and parsed separately.
                        final JSONArray comboJsons = new JSONArray(productJson.getString("combo_sub"));

                        for (int j = 0; j < comboJsons.length(); j++) {
                            final JSONObject combo = comboJsons.getJSONObject(j);
                            comboItems.add(new ComboItemRow(combo, true));
                        }

                        // Keyed by the same string added to productJsons; two rows with identical
                        // JSON would share one map entry.
                        comboItemsByJson.put(productJson.toString(), comboItems);
                    }
                } else {
                    comboItems.add(new GoodsRow(productJson, false, true));
                    comboItemsByJson.put(productJson.toString(), comboItems);
                }
            }

            adapter = new OrderItemAdapter(this, productJsons, comboItemsByJson, store);
            productList.setAdapter(adapter);

            updateTotalDisplay(tempProductRows);

        } catch (Exception e) {
            AppUtil.reportException(e);
            editButton.setVisibility(View.GONE);
        }
    }

    /**
     * Writes the same total into the top and bottom labels; calculateTotal runs once for each, and
     * each run also resets the total field.
     */
    private void updateTotalDisplay(CopyOnWriteArrayList<TempProductRow> tempProductRows) {
        totalPriceTop.setText(calculateTotal(tempProductRows) + "元");
        totalPriceBottom.setText(calculateTotal(tempProductRows) + "元");
    }

    /**
     * Sums total_charge, stored as a string, across cart rows, e.g. "120" and "45" give 165. A
     * parse failure is reported and the sum reached so far is returned.
     */
    private int calculateTotal(CopyOnWriteArrayList<TempProductRow> tempProductRows) {
        total = 0;
        try {
            for(TempProductRow row : tempProductRows) {
                final String productJsonString = row.getJsonProduct();
                final JSONObject productJson = new JSONObject(productJsonString);
                final int productTotal = Integer.valueOf(productJson.getString("total_charge"));
                total = total + productTotal;
            }
        } catch (Exception e) {
            AppUtil.reportException(e);
        }
        return total;
    }

    @Override
    public void onBackPressed() {
        // Back finishes with RESULT_CANCELED and an empty intent, unlike the RESULT_OK sent by
        // add-more.
        Intent data = new Intent();
        setResult(Activity.RESULT_CANCELED, data);
        finish();
    }

    /**
     * Builds the createPOSOrder request from store, profile, delivery address and cart, then
     * queues it; the reply goes to responseListener or errorListener. Any exception while building
     * is reported and nothing is queued.
     */
    private void submitOrder() {

        // Address fields stay empty for non-delivery orders or when no saved address exists.
        String buyer_zip_code = "";
        String buyer_city = "";
        String buyer_area = "";
        String buyer_address = "";
        String address_memo = "";

        try {
            final AppUtil appUtil = AppUtil.getInstance();
            final AppUtil.EncryptedPrefs encryptor =  appUtil.new EncryptedPrefs();
            String latitude = "";
            String longitude = "";
            String isStoreDelivery = encryptor.getString("is_store_delivery", "");

            if ("true".equals(isStoreDelivery)) {
                if (DeliveryAddressDao.instance == null) {
                    DeliveryAddressDao.instance = new DeliveryAddressDao();
                }

                // Takes the first row returned by getAll; latitude and longitude are converted to
                // strings.
                List<DeliveryAddressRow> deliveryAddressRows = DeliveryAddressDao.getAll();
                if (deliveryAddressRows.size() > 0) {
                    buyer_city = deliveryAddressRows.get(0).getCity();
                    buyer_area = deliveryAddressRows.get(0).getArea();
                    buyer_zip_code = deliveryAddressRows.get(0).getZipCode();
                    buyer_address = deliveryAddressRows.get(0).getAddress();
                    address_memo = deliveryAddressRows.get(0).getMemo();
                    latitude = String.valueOf(deliveryAddressRows.get(0).getLatitude());
                    longitude = String.valueOf(deliveryAddressRows.get(0).getLongitude());
                }
            }

            // Prepare request
            final JSONObject postData = new JSONObject();
            postData.put("store_id", store.getId());
            // Request timestamp in epoch milliseconds.
            postData.put("time", System.currentTimeMillis());

            int orderTotal = 0;

            final JSONObject orderInfo = new JSONObject();
            final ProfileRow profileRow = ProfileRow.getInstance();
            // Store delivery is sent as TD, anything else as TP.
            orderInfo.put("order_type",  "true".equals(isStoreDelivery) ? "TD" : "TP");
            orderInfo.put("buyer_name", profileRow.getRealname());
            orderInfo.put("buyer_phone_number", profileRow.getMobilePhone());
            orderInfo.put("buyer_zip_code", buyer_zip_code);
            orderInfo.put("buyer_city", buyer_city);
            orderInfo.put("buyer_area", buyer_area);
            orderInfo.put("buyer_address", buyer_address);
            orderInfo.put("latitude", latitude);
            orderInfo.put("longitude", longitude);
            orderInfo.put("address_memo", address_memo);

            // Memo
            orderInfo.put("memo", "");

            // A non-empty reservation_order pref turns the order into a reservation carrying
            // arrived_time and booking_type R.
            String reserveTime = AppUtil.getInstance().new EncryptedPrefs().getString("reservation_order", "");

            if (!TextUtils.isEmpty(reserveTime)){
                orderInfo.put("arrived_time", reserveTime);
                orderInfo.put("booking_type", "R");
            }



            JSONArray products = new JSONArray();

            CopyOnWriteArrayList<TempProductRow> tempProductRows = TempProductStore.getInstance().getAllTempProducts();

            // Each product JSON is sent as stored, without the product_id that loadProducts adds
            // for display, and its total_charge is added to the order total.
            for(TempProductRow tempProductRow : tempProductRows) {
                final JSONObject product = new JSONObject(tempProductRow.getJsonProduct());
                products.put(product);
                orderTotal = orderTotal + Integer.valueOf(product.getString("total_charge"));
            }

            orderInfo.put("products", products);
            // Order total is recomputed here from the cart, separately from the total field used
            // for the 10000 check.
            orderInfo.put("total_charge", orderTotal);

            postData.put("order_info", orderInfo);

            // Prepare url
            AppUtil.prepareRequest();
            String apiUrl = AppUtil.getSecureApiUrl("/api/mpos/user/mobile/createPOSOrder");

            // Send request
            ApiRequest2 request = new ApiRequest2(apiUrl, postData, responseListener, errorListener);
            // The weak reference gives the request the activity without keeping it alive after it
            // is destroyed.
            request.contextRef = new WeakReference<>(this);
            AppUtil.getInstance().addToRequestQueue(request, false);

        } catch (Exception e) {
            AppUtil.reportException(e);
        }
    }

    /**
     * Handles the createPOSOrder reply; the actual payload is a JSON string under "response", so
     * it is parsed a second time.
     */
    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        public final void onResponse(JSONObject response) {
            try {
                final JSONObject responseData = new JSONObject(response.getString("response"));
                if ("success".equals(responseData.getString("result"))) {
                    // Only a success with a data object moves on to payment; a success without
                    // data does nothing.
                    if (responseData.has("data")) {
                        JSONObject data = responseData.getJSONObject("data");
                        if(data != null) {

                            transaction = new TransactionRow();
                            transaction.setOrderId(data.getString("order_id"));

                            // The transaction id is the current profile's id; the order id is set
                            // separately above.
                            transaction.setId(ProfileRow.getInstance().getId());

                            // Optional discount fields are copied only when present in the reply.
                            if (data.has("is_discount")) {
                                transaction.setIsDiscount(data.getString("is_discount"));
                            }

                            if (data.has("is_taishi")) {
                                transaction.setIsTaishi(data.getString("is_taishi"));
                            }

                            if (data.has("discount_money")) {
                                transaction.setDiscount(data.getInt("discount_money"));
                            }


                            if (data.has("discount_title")) {
                                transaction.setDiscountTitle(data.getString("discount_title"));
                            }



                            if (data.has("special_price")) {
                                transaction.setSpecialPrice(data.getInt("special_price"));
                            }


                            // money is required; if it is missing, getInt throws, the error is
                            // reported and no payment screen opens.
                            transaction.setMoney(data.getInt("money"));
                            transaction.setReceiverNickname(store.getStoreName());

                            // Pay to store
                            transaction.setTransType("2");

                            final OrderConfirmActivity activity = OrderConfirmActivity.this;
                            final Intent intent = new Intent(activity, ParkingFeePaymentActivity.class);
                            intent.putExtra("source", "mpos_order");
                            intent.putExtra("txn", transaction);

                            // Request code 41 links the payment result back to onActivityResult.
                            startActivityForResult(intent, 41);
                            overridePendingTransition(R.anim.no_transition, R.anim.to_bottom_out);
                        }
                    }
                } else {
                    // Failures show the server's message for a known err_code and a generic
                    // message otherwise.
                    final String err_code = responseData.getString("err_code");
                    if (ErrorCodeHelper.isKnownErrorCode(err_code)) {
                        final ErrorCodeHelper helpMessenger = ErrorCodeHelper.getInstance().withErrorMessage(responseData);
                        final ConfirmDialog errorDialog = new ConfirmDialog(OrderConfirmActivity.this, helpMessenger.getErrorMessage(err_code));
                        errorDialog.show();
                    } else {
                        final ConfirmDialog errorDialog = new ConfirmDialog(OrderConfirmActivity.this, R.string.error_msg_unknown);
                        errorDialog.show();
                    }
                }
            } catch (Exception e) {
                AppUtil.reportException(e);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For 41, a RESULT_OK from payment is passed up with its data and this screen closes. For
        // 122, an OK result that carries data sends the order again. All other results are
        // ignored.
        switch (requestCode) {
            case 41: {
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        setResult(Activity.RESULT_OK, data);
                        finish();
                        break;
                }
            }
            break;
            case 122:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        if(data != null){
                            submitOrder();
                        }
                        break;
                }

            break;
        }
    }

    /**
     * Reacts to local product-update broadcasts by rerunning onResume, which refreshes the totals;
     * the action is checked again before acting.
     */
    public final class ProductUpdateReceiver extends BroadcastReceiver {
        private OrderConfirmActivity activity;
        public ProductUpdateReceiver() {
            super();
            this.activity = OrderConfirmActivity.this;
        }
        public final void onReceive(Context context, Intent intent) {
            if("tw.com.quavazo.android.pi.services.action.BCAST_PRODUCT_UPDATE".equals(intent.getAction())) {
                // Update list if it is resumed
                activity.onResume();
            }
        }
    }


}
