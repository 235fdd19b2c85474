/*
 * Shows one stored notification, found by the id in the launching intent, as HTML in a zoomable
 * web view, and turns its single bottom button into a shortcut chosen by the notification type and
 * by data attributes in that HTML. Opening the page also posts a read receipt to the server and
 * saves the returned status back into the notification repository. A button press parses the same
 * HTML again with Jsoup or a regex to pull ids. It then queries a bill API, opens a payment,
 * parking, card or transaction screen, or returns a result to the caller. Child screens are
 * started with request codes 11, 205 and 134, and onActivityResult either closes this page or
 * reruns the electricity query when they report RESULT_OK.
 */
package app.payment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import tw.com.quavazo.android.pi.netdata.request.PlatformQueryRequest;
import tw.com.quavazo.android.pi.netdata.response.platform.PlatformQueryInfo;
import tw.com.quavazo.android.pi.netdata.response.platform.PlatformQueryResponse;
import tw.com.quavazo.android.pi.netdata.response.platform.WaterFeeInfo;
import tw.com.quavazo.android.pi.netdata.response.platform.WaterFeeQueryInfo;
import tw.com.quavazo.android.pi.rows.CreditCardRow;
import tw.com.quavazo.android.pi.rows.NotificationRow;
import tw.com.quavazo.android.pi.rows.TaiPowerBillRow;
import tw.com.quavazo.android.pi.rows.TransactionRow;
import app.ErrorCodeHelper;

/**
 * Detail page for one notification; all type-specific behaviour lives in the button listener built
 * in onCreate and in the label and visibility rules applied right after it.
 */
public class NotificationDetailActivity extends BaseActivity {
    private ScrollWebView webView;
    private BottomButtonBar actionButton;
    private TextView titleText;
    private TextView createdAtText;
    private ImageView typeImage;
    /**
     * Loaded once in onCreate from the repository; every later branch and both helper methods read
     * its type and content, and the read-receipt callback updates its status.
     */
    private NotificationRow notification;
    /**
     * Holds at most one error dialog from the bill-query callbacks; each error path dismisses the
     * old one before creating a new one, so dialogs never stack.
     */
    ConfirmDialog messageDialog;
    /**
     * Starts empty and is only filled as a side effect of hasMatchingCard, which must therefore
     * run before cardId is put into the card-list intent.
     */
    private String cardId = "";

    /**
     * Returns the constant 2 for every instance; being final, subclasses cannot change it.
     */
    @Override
    protected final int getPageType() {
        return 2;
    }

    /**
     * Builds the whole page in one pass: look up the notification, fill the header, load the HTML,
     * wire the button, set its label and visibility, then send the read receipt and apply the
     * roadout check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already set when the superclass creation
        // code runs.
        themeResId = R.style.RegularActivity;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.notification_detail);
        setActionBarTitle(R.string.title_notification_detail);

        initToolbar();

        // The id extra is reused further down as ntfy_id in the read-receipt request.
        String id = getIntent().getStringExtra("notification_id");
        notification = NotificationRepository.getInstance().findById(id);

        // An unknown id closes the page at once with RESULT_OK and an empty intent, so none of the
        // view setup below runs.
        if (notification == null) {
            setResult(RESULT_OK, new Intent());
            finish();
            return;
        }

        typeImage = (ImageView) findViewById(R.id.notification_img);
        // A type image of 0 means no icon; the view is then made invisible rather than gone, so
        // the layout keeps its space.
        if(notification.getTypeImage() != 0)
            typeImage.setImageResource(notification.getTypeImage());
        else if(typeImage != null)
            typeImage.setVisibility(View.INVISIBLE);

        titleText = (TextView) findViewById(R.id.notification_title);
        titleText.setText(notification.getTitle());

        createdAtText = (TextView) findViewById(R.id.notification_time);
        createdAtText.setText(notification.getCreatedAtDateTimeText());

        // Splices a viewport meta tag in right after the first "<head>"; for example
        // "<head><title>" becomes "<head><meta name=\"viewport\" content=\"width=device-width\"
        // /><title>", and HTML without "<head>" is left unchanged.
        String pageHeader = "<head>";
        String viewPort = pageHeader + "<meta name=\"viewport\" content=\"width=device-width\" />";
        // Every literal "100%" is also rewritten, so "width=100%" in the content becomes
        // "width=100%25" in the loaded page.
        String htmlString = notification.getContent().replace("100%", "100%25").replace(pageHeader, viewPort);
        webView = (ScrollWebView) findViewById(R.id.webView);
        // Passing true clears disk-cached files as well as the in-memory cache before the new
        // content is loaded.
        webView.clearCache(true);
        // Zoom support, overview mode and a wide viewport let content wider than the screen be
        // zoomed out to fit, and narrow-column layout reflows text to the column width.
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        webView.setHorizontalScrollBarEnabled(false);
        // Starts the page at 25 percent scale.
        webView.setInitialScale(25);

        // A null base URL means the HTML has no origin to resolve relative links against; the
        // content is declared as UTF-8 HTML.
        webView.loadDataWithBaseURL(null, htmlString, "text/html", "UTF-8", null);

        actionButton = (BottomButtonBar) findViewById(R.id.go_page);
        // The listener branches on the type string; each branch re-reads notification content, and
        // any exception thrown synchronously inside it is caught at the bottom and only reported.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // Type 6 is a bill payment: it needs a bill number and an optional gov_source
                    // to pick the query path.
                    if (notification.getType().equals("6")) {
                        String gov_source = "";
                        // The first input element carrying data-gov_source wins; if none has it,
                        // gov_source stays empty.
                        Document doc = Jsoup.parse(notification.getContent());
                        Elements els = doc.select("input");
                        for(Element el:els){
                            if(el.hasAttr("data-gov_source")){
                                gov_source = el.attr("data-gov_source");
                                break;
                            }
                        }

                        String bill_id = "";
                        // Only the first single-quoted bill number made of uppercase letters and
                        // digits is taken: data-bill_no='AB12' yields AB12, while double quotes or
                        // lowercase letters give no match and leave bill_id empty.
                        Pattern pattern = Pattern.compile("data-bill_no='([A-Z0-9]*)'");
                        Matcher matcher = pattern.matcher(notification.getContent());
                        while (matcher.find()) {
                            bill_id = matcher.group(1);
                            break;
                        }

                        // An empty bill number, including an empty matched value '', makes the
                        // press do nothing.
                        if(bill_id.equals("")) return;
                        // Empty or "taipei" gov_source queries the server here; any other source
                        // hands gov_source and bill_id to ParkingFeeActivity2 instead.
                        if("".equals(gov_source) || "taipei".equals(gov_source)){
                            String serverUrl = AppUtil.getApiUrl("/api/payqrcode/gov/tpe/smartpay/order/query");
                            PlatformQueryRequest platformQueryRequest = new PlatformQueryRequest(2, 2);
                            platformQueryRequest.custom_id = bill_id;
                            final ApiRequest4<PlatformQueryRequest, PlatformQueryResponse> apiRequest = new ApiRequest4<>(
                                    platformQueryRequest,
                                    serverUrl,
                                    PlatformQueryResponse.class,
                                    new Response.Listener<PlatformQueryResponse>() {
                                        @Override
                                        public void onResponse(PlatformQueryResponse obj) {


                                            // Two levels of success: the outer response can fail
                                            // as a whole, and the inner query info can fail with
                                            // its own err_code and err_message.
                                            if(obj.isSuccess()) {
                                                final PlatformQueryInfo platformQueryInfo = obj.response;
                                                if(platformQueryInfo.isSuccess()) {

                                                    Intent intent = new Intent();
                                                    intent.setClass(NotificationDetailActivity.this, PaymentQueryActivity.class);
                                                    intent.putExtra("platform_query_info", platformQueryInfo);
                                                    intent.putExtra("source", "payment_scan_query");
                                                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                                                    // Request code 205 makes onActivityResult close this
                                                    // page when the payment screen returns RESULT_OK.
                                                    startActivityForResult(intent, 205);

                                                } else {
                                                    final int err_code = platformQueryInfo.err_code;
                                                    final String err_message = platformQueryInfo.err_message;

                                                    // Error codes that ErrorCodeHelper classifies as
                                                    // unpayable parking bills get their own error
                                                    // screen, also under request code 205; every other
                                                    // code gets the generic dialog.
                                                    if (ErrorCodeHelper.isUnpayableParkingBill(err_code)) {
                                                        Intent intent = new Intent(NotificationDetailActivity.this, BillErrorActivity.class);
                                                        intent.putExtra("error_type", 2);
                                                        intent.putExtra("err_code", String.valueOf(err_code));
                                                        intent.putExtra("err_message", err_message);
                                                        startActivityForResult(intent, 205);
                                                        overridePendingTransition(0, 0);

                                                    } else {
                                                        // Any dialog still showing is dismissed and its
                                                        // reference cleared before a new one replaces it.
                                                        if (messageDialog != null) {
                                                            if (messageDialog.dialog != null ? messageDialog.dialog.isShowing() : false) {
                                                                if (messageDialog.dialog != null && messageDialog.dialog.isShowing()) {
                                                                    messageDialog.dialog.dismiss();
                                                                    messageDialog.dialog = null;
                                                                }
                                                            }
                                                            messageDialog = null;
                                                        }
                                                        messageDialog = new ConfirmDialog(NotificationDetailActivity.this, "發生錯誤，請重新操作或與客服聯繫");
                                                        // The dialog is only shown while the activity is not
                                                        // finishing, since the callback can arrive after the
                                                        // page has begun to close.
                                                        if (!NotificationDetailActivity.this.isFinishing())
                                                            messageDialog.show();
                                                    }
                                                }

                                            } else {
                                                // An unsuccessful outer response shows the
                                                // data-processing failure dialog, whatever the inner
                                                // info holds.
                                                if (messageDialog != null) {
                                                    if (messageDialog.dialog != null ? messageDialog.dialog.isShowing() : false) {
                                                        if (messageDialog.dialog != null && messageDialog.dialog.isShowing()) {
                                                            messageDialog.dialog.dismiss();
                                                            messageDialog.dialog = null;
                                                        }
                                                    }
                                                    messageDialog = null;
                                                }
                                                messageDialog = new ConfirmDialog(NotificationDetailActivity.this, "資料處理失敗\n請重新操作或聯絡客服");
                                                if (!NotificationDetailActivity.this.isFinishing())
                                                    messageDialog.show();
                                            }
                                        }
                                    },
                                    new ApiRequest4.ErrorCallback() {
                                        @Override
                                        public void onError(int status) {
                                            // Status 3 shows the message asking the user to turn
                                            // on networking; every other status shows the same
                                            // data-processing failure text as a failed response.
                                            switch (status) {
                                                case 3:
                                                    if (messageDialog != null) {
                                                        if (messageDialog.dialog != null ? messageDialog.dialog.isShowing() : false) {
                                                            if (messageDialog.dialog != null && messageDialog.dialog.isShowing()) {
                                                                messageDialog.dialog.dismiss();
                                                                messageDialog.dialog = null;
                                                            }
                                                        }
                                                        messageDialog = null;
                                                    }
                                                    messageDialog = new ConfirmDialog(NotificationDetailActivity.this, "此功能需要網路連線操作\n請開啟您的網路設定");
                                                    if(!NotificationDetailActivity.this.isFinishing())
                                                        messageDialog.show();
                                                    break;
                                                default:
                                                    if (messageDialog != null) {
                                                        if (messageDialog.dialog != null ? messageDialog.dialog.isShowing() : false) {
                                                            if (messageDialog.dialog != null && messageDialog.dialog.isShowing()) {
                                                                messageDialog.dialog.dismiss();
                                                                messageDialog.dialog = null;
                                                            }
                                                        }
                                                        messageDialog = null;
                                                    }
                                                    messageDialog = new ConfirmDialog(NotificationDetailActivity.this, "資料處理失敗\n請重新操作或聯絡客服");
                                                    if(!NotificationDetailActivity.this.isFinishing())
                                                        messageDialog.show();
                                                    break;
                                            }
                                        }
                                    });
                            AppUtil.getInstance().addToRequestQueue(apiRequest, false);
                        }else{
                            Intent intent = new Intent(NotificationDetailActivity.this, ParkingFeeActivity2.class);
                            intent.putExtra("gov_source", gov_source);
                            intent.putExtra("bill_id", bill_id);
                            intent.putExtra("request_code", 11);
                            // Request code 11 is handled in onActivityResult, which closes this
                            // page on RESULT_OK.
                            startActivityForResult(intent, 11);
                            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                        }
                    }else if(notification.getType().equals("7")){
                        // Type 7 opens the parking-fee list; "vehicle_government_list" is tested
                        // first and carries vehicle filters, while a plain "vehicle_list" opens
                        // the list with no extras.
                        if(notification.getContent().contains("vehicle_government_list")){
                            Intent intent = new Intent(NotificationDetailActivity.this, ParkingFeeInfoActivity.class);

                            String vehicle_no = "";
                            String vehicle_type = "";
                            String gov_source = "";
                            // The td scan only runs if both attribute names appear in the raw
                            // text; otherwise all three extras are sent as empty strings.
                            if(notification.getContent().contains("vehicle_no") && notification.getContent().contains("vehicle_type")) {
                                Document doc = Jsoup.parse(notification.getContent());
                                Elements els = doc.select("td");
                                // No break here, so when several cells carry the same attribute
                                // the last one in document order wins.
                                for(Element el:els){
                                    if(el.hasAttr("data-vehicle_no")){
                                        vehicle_no = el.attr("data-vehicle_no");
                                    }
                                    if(el.hasAttr("data-vehicle_type")){
                                        vehicle_type = el.attr("data-vehicle_type");
                                    }
                                    if(el.hasAttr("data-gov_source")){
                                        gov_source = el.attr("data-gov_source");
                                    }
                                }
                            }
                            intent.putExtra("vehicle_no", vehicle_no);
                            intent.putExtra("vehicle_type", vehicle_type);
                            intent.putExtra("gov_source", gov_source);
                            startActivity(intent);
                            // The detail page closes right after starting the list, so pressing
                            // Back from the list skips it.
                            finish();
                            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                        }else if(notification.getContent().contains("vehicle_list")){
                            //車輛列表
                            Intent intent = new Intent(NotificationDetailActivity.this, ParkingFeeInfoActivity.class);
                            // Same target screen as above, but with no vehicle extras.
                            startActivity(intent);
                            finish();
                            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                        }
                    }else if(notification.getType().equals("8")) {
                        // Type 8 does not open a screen itself; it hands a transaction id back to
                        // the caller through the activity result.
                        if (notification.getContent().contains("txn_id")) {
                            String txn_id = "";

                            Document doc = Jsoup.parse(notification.getContent());
                            Elements els = doc.select("div");
                            // The last div carrying data-txn_id in document order supplies the id.
                            for (Element el : els) {
                                if (el.hasAttr("data-txn_id")) {
                                    txn_id = el.attr("data-txn_id");
                                }
                            }

                            // If the text contains "txn_id" but no div carries the attribute, the
                            // press does nothing and the page stays open.
                            if (!"".equals(txn_id)) {
                                Intent intent = new Intent();
                                intent.putExtra("txn_id", txn_id);
                                intent.putExtra("is_order", true);
                                intent.putExtra("trans_type", "transHistory");
                                // The caller receives txn_id with is_order true and trans_type
                                // "transHistory" under RESULT_OK.
                                setResult(RESULT_OK, intent);
                                finish();
                                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                            }
                        }

                    }else if(notification.getType().equals("9")){
                        // Type 9 runs the card check and electricity-bill query in
                        // queryElectricBill.
                        queryElectricBill();

                    }else if(notification.getType().equals("4") && hasMatchingCard()){
                        // Reached only when the notification is type 4 and hasMatchingCard has
                        // just set cardId to a non-deleted card's id.
                        Intent intent = new Intent(NotificationDetailActivity.this, CreditCardListActivity.class);
                        intent.putExtra("notificationin", true);
                        intent.putExtra("cardid", cardId);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                        finish();
                    }else if(notification.getType().equals("11")){
                        Document doc = Jsoup.parse(notification.getContent());
                        Elements els = doc.select("td");
                        for(Element el:els){
                            if(el.hasAttr("data-utility_no")) {
                                // Dashes are stripped here but case is kept: "ab-12" gives waterNo
                                // "ab12", which is sent uppercased as "AB12" while the lowercase
                                // "ab12" goes into the intent.
                                final String waterNo = el.attr("data-utility_no").replaceAll("-", "");
                                showLoading();
                                try{
                                    JSONObject postData = new JSONObject();
                                    postData.put("utility_no", waterNo.toUpperCase());

                                    String serverUrl = AppUtil.getApiUrl("/api/enterprise/taiwater/bill");
                                    // The loading indicator shown above is hidden as soon as any
                                    // response arrives, before it is parsed.
                                    ApiRequest2 apiRequest = new ApiRequest2(serverUrl, postData, new Response.Listener<JSONObject>() {
                                        @Override
                                        public void onResponse(JSONObject responseObject) {
                                            hideLoading();
                                            try{
                                                // The body's "response" field is itself a JSON
                                                // string and is parsed a second time to reach
                                                // result, data and err_code.
                                                JSONObject response = new JSONObject(responseObject.getString("response"));
                                                String result = response.getString("result");

                                                if ("success".equals(result)){

                                                    JSONObject data = response.getJSONObject("data");

                                                    WaterFeeInfo infoObj = new WaterFeeInfo();
                                                    infoObj.message = data.getString("message");
                                                    infoObj.money = data.getString("money");

                                                    WaterFeeQueryInfo waterInfo = new WaterFeeQueryInfo(waterNo, infoObj);

                                                    Intent intent = new Intent(NotificationDetailActivity.this, WaterFeePaymentActivity.class);
                                                    intent.putExtra("waterNo", waterNo);
                                                    intent.putExtra("waterInfo", waterInfo);
                                                    // Request code 200 has no case in onActivityResult,
                                                    // so this page stays open when the payment screen
                                                    // returns.
                                                    startActivityForResult(intent, 200);
                                                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

                                                }else if("failure".equals(result)){
                                                    // On failure the server's err_code is turned into
                                                    // display text by ErrorCodeHelper, after it is
                                                    // handed the whole response.
                                                    String err_code = response.getString("err_code");
                                                    ErrorCodeHelper msg = ErrorCodeHelper.getInstance();

                                                    ConfirmDialog builder = new ConfirmDialog(
                                                            NotificationDetailActivity.this,
                                                            msg.withErrorMessage(response).getErrorMessage(err_code));
                                                    builder.show();
                                                }else{
                                                    // A result other than "success" or "failure" shows
                                                    // the generic payment_msg_fail_data dialog.
                                                    ConfirmDialog builder = new ConfirmDialog(
                                                            NotificationDetailActivity.this,
                                                            R.string.payment_msg_fail_data);
                                                    builder.show();
                                                }

                                            }catch (JSONException e){
                                                // A missing or malformed field in the response ends
                                                // up here with the same generic dialog.
                                                e.printStackTrace();
                                                ConfirmDialog builder = new ConfirmDialog(
                                                        NotificationDetailActivity.this,
                                                        R.string.payment_msg_fail_data);
                                                builder.show();
                                            }
                                        }
                                    },errorListener);
                                    AppUtil.getInstance().addToRequestQueue(apiRequest, false);

                                }catch (Exception e) {
                                    // An exception while building or queueing the request is
                                    // reported and the loading indicator hidden, so it is not left
                                    // on screen.
                                    AppUtil.reportException(e);
                                    hideLoading();
                                }

                                // Only the first matching cell is queried; later cells with
                                // data-utility_no are ignored.
                                break;
                            }
                        }

                        // Logs the full content on every type 11 press, even when no cell matched
                        // and nothing was sent.
                        AppUtil.logError(notification.getContent());
                    }else{
                        // Unrecognised types, and type 4 when no matching card is found, simply
                        // close the page.
                        finish();
                    }

                }catch (Exception e){
                    // Anything thrown synchronously in the branches above is reported; the user
                    // sees no message for it.
                    AppUtil.reportException(e);
                }
            }
        });
        // The button is enabled for every type; the rules below only change its label or hide it.
        actionButton.enable();

        try {
            // Labels are applied in order, so a later rule overrides an earlier one: a type 6
            // notification whose content mentions "vehicle_list" ends up with the vehicle-list
            // label.
            if(notification.getType().equals("6") || notification.getType().equals("9") || notification.getType().equals("11")){
                actionButton.setText("立即繳費");
            }

            if(notification.getContent().contains("vehicle_list") || notification.getContent().contains("vehicle_government_list")){

                actionButton.setText("車號列表");
            }

            // Type 8 starts hidden and is shown only if its transaction id belongs to a recent
            // transaction in TransactionDao.
            if(notification.getType().equals("8")){
                actionButton.setText("取餐憑證");
                actionButton.setVisibility(View.GONE);
                TransactionDao trl = TransactionDao.getInstance();
                CopyOnWriteArrayList<TransactionRow> trlData = trl.getRecentTransactions();

                if(notification.getContent() != null){
                    try {
                        // Takes the raw text after the first "data-txn_id=" up to the next "/>",
                        // for example "'T9' />" gives "'T9' ", then "T9" once quotes and spaces
                        // are removed; content without the attribute throws here, the exception is
                        // reported, and the button stays hidden.
                        String str = notification.getContent().split("data-txn_id=")[1];
                        str = str.substring(0, str.indexOf("/>"));
                        final String txnId = str.replaceAll("'", "").trim();
                        for (TransactionRow row : trlData) {
                            if (row.getId().equals(txnId)) {
                                actionButton.setVisibility(View.VISIBLE);
                                break;
                            }
                        }
                    }catch (Exception e){
                        AppUtil.reportException(e);
                    }

                }
            }

            // Calling hasMatchingCard here also fills cardId during page setup, before any button
            // press.
            if (notification.getType().equals("4") && hasMatchingCard()) {
                actionButton.setText("前往查看");
            }

            if ("2".equals(notification.getStatus())) {
                // Do nothing.
            }

            // Marks the notification as read on the server with its id; on success the returned
            // status is copied onto the in-memory row and saved to the repository.
            JSONObject params = new JSONObject();
            params.put("ntfy_id", id);
            String url = AppUtil.getApiUrl("/api/notification/read");
            ApiRequest2 apiRequest = new ApiRequest2(url, params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            try {
                                JSONObject response = new JSONObject(jsonObject.getString("response"));
                                String result = response.getString("result");

                                if ("success".equals(result)) {
                                    JSONObject ntfyObject = response.getJSONObject("ntfy");
                                    String status = ntfyObject.getString("status");
                                    notification.setStatus(status);

                                    NotificationRepository.getInstance().save(notification);
                                }

                            } catch (Exception e) {
                                // A malformed read receipt is only reported; the page itself does
                                // not change.
                                AppUtil.reportException(e);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            AppUtil.reportException(error);
                        }
                    });
            AppUtil.getInstance().addToRequestQueue(apiRequest, false);

            // A roadout service type is flagged by an element with id "identify" and
            // data-service-type "roadout", and it hides the button whatever the earlier rules set.
            boolean isRoadoutNtf = false;
            Document doc = Jsoup.parse(notification.getContent());
            Element el = doc.getElementById("identify");
            if(el != null){
                if(el.hasAttr("data-service-type")){
                    String serviceType = el.attr("data-service-type");
                    if(serviceType.equals("roadout")){
                        isRoadoutNtf = true;
                    }
                }
            }

            if(isRoadoutNtf){
                actionButton.setVisibility(View.GONE);
            }


        } catch (Exception e) {
            AppUtil.reportException(e);
        }
    }

    /**
     * Entered from a type 9 press and again from onActivityResult after a card is added, so each
     * call repeats the card check before querying.
     */
    private void queryElectricBill(){
        CreditCardRepository cr = CreditCardRepository.getInstance();
        // Without an active card for bank code "808", a dialog offers to add one and the query is
        // abandoned; the add-card screen uses request code 134, which reruns this method on
        // RESULT_OK.
        if (!cr.hasActiveCardForBank("808")) {
            MessageDialog dialog = new MessageDialog(NotificationDetailActivity.this,
                    "「電費」限用玉山卡繳費，請前往「我的」新增信用卡");
            dialog.cancelButton.setText("取消");
            dialog.confirmButton.setText("新增信用卡");
            dialog.listener = new MessageDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    Intent intent = new Intent(NotificationDetailActivity.this, AddCreditCardActivity.class);
                    startActivityForResult(intent, 134);
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }

                @Override
                public void onCancel2() {

                }
            };
            dialog.show();
            return;
        }

        String electricNo = "";
        // Content without data-electric_no makes this method return silently with no request and
        // no message.
        if(notification.getContent().contains("data-electric_no")){
            Document doc = Jsoup.parse(notification.getContent());
            Elements els = doc.select("td");
            // As in the other table scans, the last td carrying the attribute supplies the number.
            for(Element el:els){
                if(el.hasAttr("data-electric_no")){
                    electricNo = el.attr("data-electric_no");
                }
            }
        }else{
            return;
        }

        if(electricNo != null){
            // Dashes are removed before sending, so "07-1234-56" is posted as "07123456".
            electricNo = electricNo.replaceAll("-", "");
            final String eNo = electricNo;
            showLoading();
            try{
                JSONObject postData = new JSONObject();
                postData.put("electric_no", electricNo);

                String serverUrl = AppUtil.getApiUrl("/api/enterprise/taipower/electricity/bill");
                // Every branch of this callback, including the catch block, hides the loading
                // indicator shown just before the request.
                ApiRequest2 apiRequest = new ApiRequest2(serverUrl, postData, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject responseObject) {
                        try{
                            JSONObject response = new JSONObject(responseObject.getString("response"));
                            String result = response.getString("result");

                            if ("success".equals(result)){
                                hideLoading();
                                // The electricity number stored in each row comes from the top
                                // level of the response, not from the individual bill entries.
                                String electric_no = response.getString("electric_no");

                                // A successful response without a "bill" array only hides the
                                // loading indicator; the page stays as it was.
                                if(response.has("bill")) {
                                    JSONArray bill_list = response.getJSONArray("bill");

                                    ArrayList<TaiPowerBillRow> taipower_bill_list = new ArrayList<>();
                                    for(int i = 0;i<bill_list.length();i++){
                                        JSONObject bill = bill_list.getJSONObject(i);

                                        TaiPowerBillRow row = new TaiPowerBillRow();

                                        // Each bill needs all five fields; getString throws
                                        // JSONException if any is missing, which aborts the whole
                                        // list and shows the failure dialog from the catch block.
                                        String bill_date = bill.getString("bill_date");
                                        String fee_type = bill.getString("fee_type");
                                        String pay_amount = bill.getString("pay_amount");
                                        String utility_count = bill.getString("utility_count");
                                        String pay_date = bill.getString("pay_date");

                                        row.setElectric_no(electric_no);
                                        row.setBill_date(bill_date);
                                        row.setFee_type(fee_type);
                                        row.setPay_amount(pay_amount);
                                        row.setUtility_count(utility_count);
                                        row.setPay_date(pay_date);

                                        taipower_bill_list.add(row);
                                    }

                                    // The built list goes to UnpaidBillActivity as one extra, and
                                    // this page is finished so Back does not return here.
                                    Intent intent = new Intent(NotificationDetailActivity.this, UnpaidBillActivity.class);
                                    intent.putExtra("taipower_bill_list", taipower_bill_list);

                                    startActivity(intent);
                                    finish();
                                }

                            }else if("failure".equals(result)){
                                hideLoading();
                                // A failure result shows the server's error message through
                                // ErrorCodeHelper, as the water-bill path does.
                                String err_code = response.getString("err_code");
                                ErrorCodeHelper msg = ErrorCodeHelper.getInstance();
                                ConfirmDialog builder = new ConfirmDialog(
                                        NotificationDetailActivity.this,
                                        msg.withErrorMessage(response).getErrorMessage(err_code));
                                builder.show();
                            }else{
                                // Unknown results, parse errors and network errors all show the
                                // same dialog whose relabelled button only closes it.
                                hideLoading();
                                final ConfirmDialog builder = new ConfirmDialog(
                                        NotificationDetailActivity.this,
                                        R.string.payment_msg_fail_data);
                                builder.confirmButton.setText("重新掃描");
                                builder.confirmListener = new ConfirmDialog.ConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        if (builder.dialog != null && builder.dialog.isShowing()) {
                                            builder.dialog.dismiss();
                                            builder.dialog = null;
                                        }
                                    }
                                };
                                builder.show();
                            }

                        }catch (Exception e) {
                            // The dialog is shown before the exception is reported.
                            hideLoading();
                            final ConfirmDialog builder = new ConfirmDialog(
                                    NotificationDetailActivity.this,
                                    R.string.payment_msg_fail_data);
                            builder.confirmButton.setText("重新掃描");
                            builder.confirmListener = new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    if (builder.dialog != null && builder.dialog.isShowing()) {
                                        builder.dialog.dismiss();
                                        builder.dialog = null;
                                    }
                                }
                            };
                            builder.show();
                            AppUtil.reportException(e);
                        }
                    }
                },new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network-level errors from the request queue also end here, with the same
                        // dismiss-only dialog.
                        hideLoading();
                        final ConfirmDialog builder = new ConfirmDialog(
                                NotificationDetailActivity.this,
                                R.string.payment_msg_fail_data);
                        builder.confirmButton.setText("重新掃描");
                        builder.confirmListener = new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                if (builder.dialog != null && builder.dialog.isShowing()) {
                                    builder.dialog.dismiss();
                                    builder.dialog = null;
                                }
                            }
                        };
                        builder.show();
                        AppUtil.reportException(error);
                    }
                });
                AppUtil.getInstance().addToRequestQueue(apiRequest, false);

            }catch (Exception e) {
                // Only a failure while building or queueing the request lands here; it is
                // reported, and the loading indicator shown above is not hidden.
                AppUtil.reportException(e);
            }
        }
    }

    /**
     * Scans every div with id "card-id" for a data-content card id and returns true if that id
     * belongs to a card from getNonDeletedCards; the side effect of setting cardId is what the
     * type 4 button relies on.
     */
    private boolean hasMatchingCard() {
        boolean flag = false;

        Document doc = Jsoup.parse(notification.getContent());
        Elements elements = doc.select("div");
        for (Element element : elements) {
            if (element.hasAttr("id") && element.attr("id").equals("card-id")) {
                if (element.hasAttr("data-content")) {
                    // Overwritten for each matching div, so with several such divs cardId ends up
                    // as the last one's value even if an earlier div found a card.
                    cardId = element.attr("data-content");

                    // Runs before the repository lookup each time a card-id div with data-content
                    // is found, even when the id is empty.
                    AppUtil.prepareCardLookup();

                    // An empty id skips the lookup, so an empty data-content never counts as a
                    // match.
                    if(!cardId.equals("")) {
                        CreditCardRepository cr = CreditCardRepository.getInstance();
                        List<CreditCardRow> crl = cr.getNonDeletedCards();

                        for (CreditCardRow row : crl) {
                            // A match stops scanning cards for this div, but the outer loop still
                            // goes on to later divs.
                            if (row.getId().equals(cardId)) {
                                flag = true;
                                break;
                            }
                        }
                    }
                }
            }
        }

        return flag;
    }

    /**
     * Only three request codes are handled; every other code, including the water-payment code
     * 200, is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // The parking-fee screen returning RESULT_OK closes this page; any other result leaves
            // it open.
            case 11:
                switch (resultCode) {
                    case RESULT_OK: {
                        NotificationDetailActivity.this.finish();
                        break;
                    }
                    default:
                        break;
                }
                break;
            // Both payment-query and bill-error screens use 205, and either one reporting
            // RESULT_OK closes this page.
            case 205: {
                switch (resultCode) {
                    case RESULT_OK: {
                        NotificationDetailActivity.this.finish();
                        break;
                    }
                }
                break;
            }
            // After a card is added successfully, the electricity query is retried with the new
            // card present.
            case 134: {
                switch (resultCode) {
                    case RESULT_OK: {
                        queryElectricBill();
                        break;
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
    }
}
