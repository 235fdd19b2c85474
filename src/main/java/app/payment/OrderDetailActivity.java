/*
 * Shows one order's details. onResume posts the order's txn_id to the order-info API, and
 * responseListener turns the reply into expandable list groups, one JSON string per product, each
 * with its child rows. It also fills the status, delivery or pickup, and price footer views, and
 * wires the bottom button. A local broadcast of an order update reruns the same load through
 * OrderUpdateReceiver, so the screen refreshes in place: the adapter is created once and then
 * handed new lists, and the footer is replaced. When opened with is_from_pay_success, leaving
 * through the button or the back key returns RESULT_OK.
 */
package app.payment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.ComboItemRow;
import tw.com.quavazo.android.pi.rows.GoodsRow;

public class OrderDetailActivity extends BaseActivity {

    /**
     * 訂單狀態異動通知receiver
     */
    public final class OrderUpdateReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {

            // Only the order-updated action reloads; calling onResume re-reads the intent extras
            // and sends a fresh getOrderInfo request, while the null check in onResume keeps the
            // receiver from being registered a second time.
            if ("tw.com.quavazo.android.pi.services.action.BCAST_POS_ORDER_UPDATED".equals(intent.getAction())) {
                onResume();
            }
        }
    }

    // 訂單品項 json 字串 (group)
    List<String> productIds;
    // result diaply product/combo
    HashMap<String, List<Object>> productRows;
    // result assign product/combo
    OrderItemAdapter adapter;
    // footer view in the list
    View footerView;
    // outlets
    ExpandableListView productList;
    BottomButtonBar checkoutButton;
    RelativeLayout containerLayout, discountInfoLayout, discountLayout;
    LinearLayout infoLayout, deliveryLayout;
    /**
     * The footer text views are looked up again from each newly inflated footer on every reply, so
     * references from an earlier reply point at a footer that has already been removed.
     */
    TextView statusLayout, deliveryAddressText, timeLabelText, timeText,
            statusText, statusHintText, orderNumberText,
            // footer view of the list
            totalPriceText, totalPriceTextCopy, discountTitleText,
            discountMoneyText, specialPriceText, footerHiddenText;
    ImageView statusImage;
    // receiver for status change notification
    private OrderUpdateReceiver orderUpdateReceiver;
    // 是否從付款成功頁進入
    boolean fromPaySuccess;
    // 訂單編號
    private String txnId;

    /**
     * Adds each product's total_charge, parsed from a string; "120" and "80" give 200. On a JSON
     * or parse error the loop stops, the error is reported and the sum so far is returned, so a
     * bad second entry after "120" gives 120; an empty array gives 0.
     */
    static int sumTotalCharge(JSONArray array) {
        int totalPrice = 0;
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject product = array.getJSONObject(i);
                totalPrice += Integer.valueOf(product.getString("total_charge"));
            }

        } catch (Exception e) {
            // 回報非預期例外
            AppUtil.reportException(e);

        }

        return totalPrice;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        themeResId = R.string.screen_order_detail;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        setupViews();

        setToolbarTitle(R.string.order_detail);

        // init views
        productList = (ExpandableListView) findViewById(R.id.orderDetailList);
        checkoutButton = (BottomButtonBar) findViewById(R.id.checkoutButton);
        containerLayout = (RelativeLayout) findViewById(R.id.container);
        deliveryLayout = (LinearLayout) findViewById(R.id.deliveryLayout);
        statusLayout = (TextView) findViewById(R.id.statusLayout);
        deliveryAddressText = (TextView) findViewById(R.id.deliveryAddress);
        timeText = (TextView) findViewById(R.id.time);
        statusImage = (ImageView) findViewById(R.id.statusIcon);
        statusText = (TextView) findViewById(R.id.statusText);
        statusHintText = (TextView) findViewById(R.id.statusHintText);
        orderNumberText = (TextView) findViewById(R.id.orderNumberText);
        infoLayout = (LinearLayout) findViewById(R.id.infoLayout);
        timeLabelText = (TextView) findViewById(R.id.timeTag);

        // Everything except the list stays hidden until a successful reply that has a products
        // array, so a failed or empty reply leaves these parts of the screen blank.
        checkoutButton.setVisibility(View.GONE);
        containerLayout.setVisibility(View.GONE);
        deliveryLayout.setVisibility(View.GONE);
        statusLayout.setVisibility(View.GONE);
        infoLayout.setVisibility(View.GONE);
    }

    /**
     * Runs for each getOrderInfo reply. The body's "response" field is itself a JSON string that
     * is parsed again. Only result "success" with a products array updates the screen and
     * "failure" shows a dialog; any other result, or a JSON error reported by the outer catch,
     * leaves the views as they were.
     */
    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        // response data,list json array to the expand list
        @Override
        public void onResponse(JSONObject response) {
            try {
                JSONObject result = new JSONObject(response.getString("response"));

                if ("success".equals(result.getString("result"))) {

                    JSONObject responerData = result.getJSONObject("data");

                    if (responerData.has("products")) {
                        // 訂單品項
                        JSONArray productArray = responerData.getJSONArray("products");
                        // Fresh collections are built for each reply instead of clearing the
                        // adapter's current ones in place; they are handed to the adapter further
                        // down.
                        productIds = new ArrayList<>();
                        productRows = new LinkedHashMap<>();
                        for (int i = 0, d = 1; i < productArray.length(); i++, d++) {

                            JSONObject holder = productArray.getJSONObject(i);
                            // item is a separate copy made by reparsing the product's text, so the
                            // added product_id goes only into the group key and not into holder,
                            // from which the child rows are built.
                            JSONObject item = new JSONObject(productArray.get(i).toString());
                            // put fake product_id value to product json object
                            // product1 product2 ...
                            item.put("product_id", responerData.getString("id") + "product" + d);

                            productIds.add(item.toString());
                            List<Object> children = new ArrayList<Object>();

                            // A combo's children are its combo_sub entries, stored as a JSON
                            // string and parsed again, with one ComboItemRow each; a combo without
                            // combo_sub gets a group in productIds but no entry in productRows.
                            if ("Y".equals(holder.getString("is_combo"))) {
                                if (holder.has("combo_sub")) {
                                    // list included items
                                    JSONArray family = new JSONArray(holder.getString("combo_sub"));

                                    for (int f = 0; f < family.length(); f++) {
                                        JSONObject subProduct = family.getJSONObject(f);
                                        ComboItemRow row = new ComboItemRow(subProduct, true);
                                        children.add(row);
                                    }
                                    productRows.put(item.toString(), children);
                                }
                            } else {
                                // A plain product has exactly one child, a GoodsRow built from the
                                // product object itself.
                                GoodsRow row = new GoodsRow(holder, false, true);
                                children.add(row);
                                productRows.put(item.toString(), children);
                            }
                        } // end product for loop

                        // visible the container layout
                        checkoutButton.setVisibility(View.VISIBLE);
                        containerLayout.setVisibility(View.VISIBLE);
                        statusLayout.setVisibility(View.VISIBLE);
                        infoLayout.setVisibility(View.VISIBLE);

                        // 外送或取餐
                        if (!"TP".equals(responerData.getString("order_type"))) {
                            // Any order_type other than "TP" is treated as delivery: the address
                            // is city, area and street joined with no separator, and delivery_time
                            // is shown as the deadline. "TP" is pickup, which shows arrived_time,
                            // or an empty time when that field is empty.
                            deliveryLayout.setVisibility(View.VISIBLE);
                            deliveryAddressText.setText(responerData.getString("buyer_city")
                                    + responerData.getString("buyer_area")
                                    + responerData.getString("buyer_address"));
                            timeLabelText.setText("送達時間");
                            timeText.setText(responerData.getString("delivery_time") + "前送達");

                        } else {
                            timeLabelText.setText("取餐時間");
                            if (!"".equals(responerData.getString("arrived_time"))) {
                                timeText.setText(responerData.getString("arrived_time") + " 取餐");

                            } else {
                                timeText.setText("");
                            }
                        }

                        // Picks the icon, the status text and the order number display by status
                        // letter; a status outside C, F, A, R and E changes none of these views. F
                        // and A hide statusText and show order_from_number in black, while E keeps
                        // the text and shows the number in a different color.
                        switch (responerData.getString("status")) {

                            case "C":
                                ((ImageRequestBuilder) BitmapUtil.loader(getApplicationContext()).from(String.class).load(""))
                                        .placeholder(R.drawable.ic_bill_waiting).into(statusImage);
                                statusText.setText("您的訂單已送往商店\n商家將在訂單收到後5分鐘內回覆您");
                                break;

                            case "F":
                                statusText.setVisibility(View.GONE);
                                ((ImageRequestBuilder) BitmapUtil.loader(getApplicationContext()).from(String.class).load(""))
                                        .placeholder(R.drawable.ic_bill_number_after).into(statusImage);
                                orderNumberText.setVisibility(View.VISIBLE);
                                orderNumberText.setText(Html.fromHtml("<font color=\"#000000\"><small>NO</small></font>" +
                                        "<font color=\"#000000\"><b><big>" + responerData.getString("order_from_number") + "</big></b></font>"));
                                break;

                            case "A":
                                statusText.setVisibility(View.GONE);
                                statusHintText.setVisibility(View.VISIBLE);
                                statusHintText.setText("請出示您的編號給服務人員");
                                ((ImageRequestBuilder) BitmapUtil.loader(getApplicationContext()).from(String.class).load(""))
                                        .placeholder(R.drawable.ic_bill_number_before).into(statusImage);

                                orderNumberText.setVisibility(View.VISIBLE);
                                orderNumberText.setText(Html.fromHtml("<font color=\"#000000\"><small>NO</small></font>" +
                                        "<font color=\"#000000\"><b><big>" + responerData.getString("order_from_number") + "</big></b></font>"));
                                break;

                            case "R":
                                statusText.setText("店家已拒絕您的訂單，可能是過於忙碌或外送距離太遠，還請見諒。");
                                ((ImageRequestBuilder) BitmapUtil.loader(getApplicationContext()).from(String.class).load(""))
                                        .placeholder(R.drawable.ic_bill_cancel).into(statusImage);
                                break;

                            case "E":
                                statusText.setText("這筆訂單已完成退款");
                                ((ImageRequestBuilder) BitmapUtil.loader(getApplicationContext()).from(String.class).load(""))
                                        .placeholder(R.drawable.ic_bill_refund).into(statusImage);
                                orderNumberText.setVisibility(View.VISIBLE);
                                orderNumberText.setText(Html.fromHtml("<font color=\"#ff60656e\"><small>NO</small></font>" +
                                        "<font color=\"#ff60656e\"><b><big>" + responerData.getString("order_from_number") + "</big></b></font>"));
                                break;
                        }

                        // The first response creates the adapter. Later reloads hand it the new
                        // lists created for this response and notify it.
                        if (adapter == null) {
                            adapter = new OrderItemAdapter(getApplicationContext(), productIds, productRows, null);
                            adapter.editMode = false;
                            productList.setAdapter(adapter);

                        } else {
                            adapter.groups = productIds;
                            adapter.childrenMap = productRows;
                            adapter.notifyDataSetChanged();
                        }

                        // 移除舊的 footer
                        if (productList.getFooterViewsCount() > 0) {
                            // Footers added to the list stay across adapter updates, so the
                            // previous reply's footer is removed first; without this, each reload
                            // would stack another price block under the list.
                            productList.removeFooterView(footerView);
                        }

                        footerView = getLayoutInflater().inflate(R.layout.template_pos_checkout_special_prices, productList, false);

                        productList.addFooterView(footerView);
                        discountInfoLayout = (RelativeLayout) footerView.findViewById(R.id.discountInfoLayout);
                        discountLayout = (RelativeLayout) footerView.findViewById(R.id.discountLayout);
                        footerHiddenText = (TextView) footerView.findViewById(R.id.specialPriceRegion);
                        footerHiddenText.setVisibility(View.GONE);

                        totalPriceText = (TextView) footerView.findViewById(R.id.productTotalPriceText);
                        totalPriceTextCopy = (TextView) footerView.findViewById(R.id.totalDelivery);
                        discountTitleText = (TextView) footerView.findViewById(R.id.discountTitle);
                        discountMoneyText = (TextView) footerView.findViewById(R.id.discountText);
                        specialPriceText = (TextView) footerView.findViewById(R.id.special_price);

                        // Both total fields show the same sum of the products' total_charge
                        // values; products of 120 and 80 show "$200" in each.
                        totalPriceText.setText("$" + sumTotalCharge(productArray));
                        totalPriceTextCopy.setText("$" + sumTotalCharge(productArray));
                        // The discount step has its own try, so a missing or non-numeric field is
                        // reported without skipping the click listener set below.
                        try {
                            // 有折扣才顯示特價資訊
                            if ("Y".equals(responerData.getString("is_discount"))) {

                                // 特價與原價相同時不顯示
                                if (Integer.parseInt(responerData.getString("special_price")) != Integer.parseInt(responerData.getString("money"))) {
                                    // Runs only when is_discount is "Y" and special_price differs
                                    // from money as integers: money 100 and special_price 90 show
                                    // discount_title, "-$" plus discount_money, and "$90". Equal
                                    // values leave these rows untouched.
                                    discountInfoLayout.setVisibility(View.VISIBLE);
                                    discountLayout.setVisibility(View.VISIBLE);
                                    discountTitleText.setText(responerData.getString("discount_title"));
                                    discountMoneyText.setText("-$" + responerData.getString("discount_money"));
                                    specialPriceText.setText("$" + responerData.getString("special_price"));
                                }
                            }

                        } catch (Exception e) {
                            // 回報非預期例外
                            AppUtil.reportException(e);
                        }

                        // A new listener is set on each reply. It closes the screen and, when
                        // opened from the payment success page, sets RESULT_OK first, the same as
                        // onBackPressed.
                        checkoutButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (fromPaySuccess) {
                                    Intent intent = new Intent();
                                    setResult(RESULT_OK, intent);
                                    finish();
                                    return;
                                }
                                finish();
                            }
                        });
                    }

                } else if ("failure".equals(result.getString("result"))) {
                    new ConfirmDialog(OrderDetailActivity.this, R.string.msg_request_failed)
                            .show();
                }
            } catch (Exception e) {
                // 回報非預期例外
                AppUtil.reportException(e);
            }
        }
    };

    /**
     * Runs on each return to the screen and on each update broadcast. It re-reads txn_id and
     * is_from_pay_success from the launching intent, registers the receiver once, and queues a
     * getOrderInfo request whose reply goes to responseListener or errorListener.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Only the field references are replaced here; the adapter keeps the lists it was given,
        // so the old rows stay on screen until a successful reply hands it new ones.
        productIds = new ArrayList<>();
        productRows = new LinkedHashMap<>();

        txnId = getIntent().getStringExtra("txn_id");
        fromPaySuccess = getIntent().getBooleanExtra("is_from_pay_success", false);

        // The null check keeps repeated onResume calls from registering more than one receiver; it
        // stays registered while the screen is paused and is removed only in onDestroy.
        if (orderUpdateReceiver == null) {
            orderUpdateReceiver = new OrderUpdateReceiver();
            IntentFilter orderUpdatedFilter = new IntentFilter();
            orderUpdatedFilter.addAction("tw.com.quavazo.android.pi.services.action.BCAST_POS_ORDER_UPDATED");

            LocalBroadcastManager.getInstance(this).registerReceiver(
                    orderUpdateReceiver, orderUpdatedFilter);
        }

        JSONObject request = new JSONObject();
        try {

            request.put("txn_id", txnId);

            ApiRequest2 apiRequest = new ApiRequest2(
                    AppUtil.getSecureApiUrl("/api/mpos/user/mobile/getOrderInfo"),
                    request, responseListener, errorListener);
            apiRequest.contextRef = new WeakReference<>(this);
            AppUtil.getInstance().addToRequestQueue(apiRequest, false);

        } catch (Exception e) {
            // 回報非預期例外
            AppUtil.reportException(e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters and clears the receiver, so a later broadcast cannot trigger a reload on a
        // destroyed screen.
        if (orderUpdateReceiver != null) {
            LocalBroadcastManager.getInstance(this)
                    .unregisterReceiver(orderUpdateReceiver);
            orderUpdateReceiver = null;
        }

        // 大量圖片顯示後，立刻釋放圖片資源
        BitmapUtil bitmapUtil = BitmapUtil.get(this);
        ImageCacheCleaner.clean();
        bitmapUtil.memoryCache.clearMemory();
        bitmapUtil.bitmapPool.clearMemory();

        unbindDrawables(statusImage);
        System.gc();

    }

    @Override
    public void onBackPressed() {
        // Only a launch from the payment success page sets RESULT_OK; otherwise the screen
        // finishes without setting a result.
        if (fromPaySuccess) {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
        }

        finish();
    }
}
