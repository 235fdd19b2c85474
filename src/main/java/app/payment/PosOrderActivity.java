/*
 * Builds a POS order from the cart stored on the device, sends it to the server, and opens the
 * transaction page when the order succeeds. onCreate reads the store and cart details from the
 * launching intent and wires up the order button. A tap gathers location, delivery address, buyer
 * profile and the stored products into one JSON body, then queues a request built with
 * responseListener. A successful reply becomes a TransactionRow that is handed to the dashboard,
 * and this screen then finishes; a failed reply shows an error dialog. onDestroy empties the image
 * loader's memory caches.
 */
package app.payment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Response;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.newui.activities.NewDashboardActivity;
import tw.com.quavazo.android.pi.rows.DeliveryAddressRow;
import tw.com.quavazo.android.pi.rows.ProfileRow;
import tw.com.quavazo.android.pi.rows.TempProductRow;
import tw.com.quavazo.android.pi.rows.TransactionRow;
import app.ErrorCodeHelper;

/**
 * Confirms a POS order and submits it to the server.
 */
public class PosOrderActivity extends BaseActivity {

    /**
     * Built only in responseListener from a successful reply, then passed to the dashboard as the
     * txn extra.
     */
    private TransactionRow transaction;

    //store_id
    private String storeId;

    //store_name
    private String storeName;

    //memo
    private String memo;

    private String categoryId;
    //category_name
    private String categoryName;


    private BottomButtonBar orderButton;

    private ImageView iconView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        themeResId = R.string.screen_pos_order;

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pos_order);

        setToolbarTitle(R.string.title_pos_order);
        initToolbar();


       // Captured for the click listener, which sets the request's contextRef to a WeakReference
       // of it.
       final PosOrderActivity activity = this;


        // getStringExtra gives null for a missing extra, and org.json's put drops a key whose
        // value is null. So a missing store_id leaves the key out of the request body instead of
        // failing.
        storeId = getIntent().getStringExtra("store_id");
        // Used later as the transaction's receiver nickname rather than anything taken from the
        // reply.
        storeName = getIntent().getStringExtra("store_name");

        // The cart memo; the click handler declares a local memo that shadows it, which is why the
        // request reads PosOrderActivity.this.memo.
        memo = getIntent().getStringExtra("cart_memo");
        categoryId = getIntent().getStringExtra("category_id");
        categoryName = getIntent().getStringExtra("category_name");

        orderButton = (BottomButtonBar) findViewById(R.id.order);
        iconView = (ImageView) findViewById(R.id.icon);
        BitmapUtil.with(this).from(String.class).load("")
                .placeholder(R.drawable.ic_preferential)
                .into(iconView);

        orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any exception below, from preferences, the database, JSON or number parsing, is
                // reported and ends the tap before a request is queued.
                try {
                    AppUtil plf = AppUtil.getInstance();
                    AppUtil.EncryptedPrefs sp = plf.new EncryptedPrefs();
                    String latitude = sp.getString("LAT", "");
                    String longitude = sp.getString("LNG", "");

                    // Only the exact string "true" turns on delivery; a missing value reads as ""
                    // and gives a pickup order.
                    final String is_store_delivery = sp.getString("is_store_delivery", "");
                    String city = "", area = ""
                            , zip = "", address = "", memo = "";

                    if ("true".equals(is_store_delivery)) {
                        // The shared DAO instance is created here if nothing has set it yet,
                        // because getAll reads from it next.
                        if (DeliveryAddressDao.instance == null) {
                            DeliveryAddressDao.instance = new DeliveryAddressDao();
                        }

                        List<DeliveryAddressRow> addresses = DeliveryAddressDao.getAll();
                        // Only the first saved address is used. With none saved, every address
                        // field stays "" and is still sent.
                        if (addresses.size() > 0) {
                            city = addresses.get(0).getCity();
                            area = addresses.get(0).getArea();
                            zip = addresses.get(0).getZipCode();
                            address = addresses.get(0).getAddress();
                            memo = addresses.get(0).getMemo();
                        }
                    }

                    JSONObject object = new JSONObject();
                    object.put("store_id", storeId);
                    // Time of the tap in milliseconds since the epoch, not the time of the reply.
                    long mctime = System.currentTimeMillis();
                    object.put("time", mctime);

                    JSONObject orderInfo = new JSONObject();
                    ProfileRow mProfile = ProfileRow.getInstance();
                    // TD when delivery is on and TP otherwise, following the same test that filled
                    // the address fields.
                    orderInfo.put("order_type", "true".equals(is_store_delivery) ? "TD" : "TP");
                    orderInfo.put("buyer_name", mProfile.getRealname());
                    orderInfo.put("buyer_phone_number", mProfile.getMobilePhone());
                    orderInfo.put("buyer_zip_code", zip);
                    orderInfo.put("buyer_city", city);
                    orderInfo.put("buyer_area", area);
                    orderInfo.put("buyer_address", address);
                    orderInfo.put("latitude", latitude);
                    orderInfo.put("longitude", longitude);
                    // address_memo comes from the saved address, while memo is the cart memo
                    // passed in by the intent.
                    orderInfo.put("address_memo", memo);
                    orderInfo.put("memo", PosOrderActivity.this.memo);

                    JSONArray products = new JSONArray();
                    // initializes the cipher used to read the stored products
                    TempProductStore.getInstance();

                    final CopyOnWriteArrayList<TempProductRow> tempProducts =
                            TempProductStore.getAllTempProducts();
                   // Sum of each product's total_charge read from its stored JSON; e.g. products
                   // charging "120" and "80" give 200. A charge that is not an integer throws and
                   // aborts the tap, and the int sum wraps on overflow.
                   int total_amount = 0;
                    for (TempProductRow row : tempProducts) {
                        // Each row's JSON text has already been through protectProduct in
                        // getAllTempProducts before it is parsed here.
                        JSONObject jsonProduct = new JSONObject(row.getJsonProduct());
                        products.put(jsonProduct);

                        String price = jsonProduct.getString("total_charge");
                        total_amount += Integer.valueOf(price);
                    }

                    orderInfo.put("products", products);
                    orderInfo.put("total_charge", total_amount);
                    object.put("order_info", orderInfo);

                    AppUtil.initAnalytics();
                    ApiRequest2 apiRequest2 = new ApiRequest2(
                            AppUtil.getSecureApiUrl("/api/mpos/user/mobile/createPOSOrder"), object, responseListener, errorListener);
                    apiRequest2.contextRef = new WeakReference<>(activity);
                    AppUtil.getInstance().addToRequestQueue(apiRequest2, false);
                } catch (Exception ex) {
                    AppUtil.reportException(ex);
                }
            }
        });


    }

    /**
     * Initialized as a field when the activity is constructed, so it exists before the button can
     * be tapped. The reply's response field holds a JSON string that is parsed a second time to
     * reach result, data and err_code.
     */
    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {
            try {
                String innerResponse = response.getString("response");
                JSONObject obj = new JSONObject(innerResponse);
                String result = obj.getString("result");
                // Only a result of exactly "success" leads to navigation; a success with no data
                // field does nothing.
                if ("success".equals(result)) {
                    if (obj.has("data")) {
                        JSONObject data = obj.getJSONObject("data");

                        if (data != null) {

                            transaction = new TransactionRow();
                            // order_id and money are required: if either is missing, getString or
                            // getInt throws, the exception is reported and the screen stays. The
                            // other fields are optional.
                            transaction.setOrderId(data.getString("order_id"));
                            transaction.setId(ProfileRow.getInstance().getId());

                            //discount
                            if (data.has("is_discount")) {
                                String isDiscount = data.getString("is_discount");
                                transaction.setIsDiscount(isDiscount);
                            }

                            if (data.has("is_taishi")) {
                                String isTaishi = data.getString("is_taishi");
                                transaction.setIsTaishi(isTaishi);
                            }

                            //discount_money
                            if (data.has("discount_money")) {
                                transaction.setDiscount(data.getInt("discount_money"));
                            }

                            //discount_title
                            if (data.has("discount_title")) {
                                transaction.setDiscountTitle(data.getString("discount_title"));
                            }

                            //special_price
                            if (data.has("special_price")) {
                                transaction.setSpecialPrice(data.getInt("special_price"));
                            }

                            //money
                            transaction.setMoney(data.getInt("money"));


                            transaction.setReceiverNickname(storeName);

                            Intent intent = new Intent(PosOrderActivity.this, NewDashboardActivity.class);
                            intent.putExtra("pager", "trans");
                            intent.putExtra("order_id",data.getString("order_id"));
                            intent.putExtra("txn", transaction);
                            startActivity(intent);
                            // Finishing removes this screen from the back stack, so going back
                            // from the dashboard does not land on an order that was already
                            // submitted.
                            finish();
                            // Called after startActivity and finish to set the slide animation for
                            // this switch.
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        }
                    }
                } else {
                    // err_code is required in this branch too; without it a JSONException is
                    // reported and no dialog appears. Known codes show the message the helper
                    // derives from the reply, and any other code shows a generic failure.
                    if (ErrorCodeHelper.isKnownErrorCode(obj.getString("err_code"))) {
                        new ConfirmDialog(PosOrderActivity.this, ErrorCodeHelper.getInstance().withErrorMessage(obj).getErrorMessage(obj.getString("err_code"))).show();
                    } else {
                        new ConfirmDialog(PosOrderActivity.this, R.string.msg_request_failed).show();
                    }
                }
            } catch (Exception ex) {
                AppUtil.reportException(ex);
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();

        BitmapUtil imageLoader = BitmapUtil.get(this);
        MainThreadUtil.assertMainThread();
        // clear memory caches
        imageLoader.memoryCache.clearMemory();
        imageLoader.bitmapPool.clearMemory();

        unbindDrawables(iconView);

        // Force a garbage collection
        System.gc();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
