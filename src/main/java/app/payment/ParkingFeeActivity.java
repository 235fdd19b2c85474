/*
 * Lets the user pick a county, a vehicle type and a plate number, then queries unpaid parking
 * bills and opens BillSelectionActivity with the results. The county and vehicle pickers are
 * bottom sheets whose callbacks write straight into this activity's fields and then call
 * updateQueryButton. That method enables the query button only when a county is chosen and the
 * plate matches the expected pattern. The plate comes back from VehicleSearchActivity through
 * onActivityResult. The query takes one of two request paths, chosen by whether the county's
 * source is "taipei". Both paths end either in a message dialog or in the bill screen, and an OK
 * result from that screen closes this activity.
 */
package app.payment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cocosw.bottomsheet.BottomSheet;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.netdata.request.PlatformQueryRequest;
import tw.com.quavazo.android.pi.netdata.response.platform.PlatformQueryInfo;
import tw.com.quavazo.android.pi.netdata.response.platform.PlatformQueryResponse;
import tw.com.quavazo.android.pi.rows.ParkingFeeGovRow;
import tw.com.quavazo.android.pi.rows.ParkingFeeUnPayBillRow;
import app.ErrorCodeHelper;

public class ParkingFeeActivity extends BaseActivity
{
    private RelativeLayout countyContainer;
    private RelativeLayout vehicleTypeContainer;
    private ImageView countyIcon;
    private ImageView vehicleTypeIcon;
    private TextView countyText;
    TextView vehicleTypeText;
    private BottomButtonBar queryButton;
    /**
     * showMessage stores its message dialogs in this field as well, replacing whatever dialog was
     * held before.
     */
    private ConfirmDialog progressDialog;
    private RelativeLayout plateContainer;
    private TextView plateText;
    private ImageView plateIcon;
    private ImageView taichungHint;
    /**
     * Null until a county is picked in the bottom sheet. The query button stays disabled until
     * then, so the query handlers can read its source.
     */
    ParkingFeeGovRow selectedGovRow;
    /**
     * Trimmed plate text, captured only by updateQueryButton and only when the county and vehicle
     * type texts are both non-empty.
     */
    String vehicleNo;

    /**
     * Index 0 is the motorcycle entry and index 1 ("汽車") the car entry. The picker indexes, the
     * icon choice and the default below all depend on this order.
     */
    private static String[] vehicleTypes;

    static {
        String[] types = new String[2];
        AppUtil.getInstance();
        types[0] = "機車";
        AppUtil.getInstance();
        types[1] = "汽車";
        vehicleTypes = types;
    }

    /**
     * Throws ArrayIndexOutOfBoundsException for any index other than 0 or 1.
     */
    public static String getVehicleType(int index) {
        return vehicleTypes[index];
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        themeResId = R.style.white_style_without_actionbar;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parking_fee);
        setActionBarTitle(R.string.tr_parking_fee);
        initActionBar();

        countyContainer = (RelativeLayout) findViewById(R.id.countyContainer);
        vehicleTypeContainer = (RelativeLayout) findViewById(R.id.vehicleTypeContainer);

        countyIcon = (ImageView) findViewById(R.id.countyIcon);
        vehicleTypeIcon = (ImageView) findViewById(R.id.vehicleTypeIcon);

        countyText = (TextView) findViewById(R.id.countyText);
        vehicleTypeText = (TextView) findViewById(R.id.vehicleTypeText);

        // Car (index 1) is the default, so the vehicle type text is never empty and only the
        // county and plate decide whether the query button is enabled.
        vehicleTypeText.setText(vehicleTypes[1]);
        vehicleTypeIcon.setImageResource(R.drawable.ic_tr_car_after);

        queryButton = (BottomButtonBar) findViewById(R.id.queryButton);
        queryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bills for the "taipei" source go through the platform order-query API. Every
                // other source uses the transaction list endpoint in the else branch.
                if(selectedGovRow.getSource().equals("taipei")){
                    showProgressDialog();

                    String url = AppUtil.getApiUrl("/api/payqrcode/gov/tpe/smartpay/order/query");
                    // The vehicle code is "C" when the type text is exactly "汽車" and "M"
                    // otherwise, the same mapping as toVehicleCode.
                    PlatformQueryRequest request = new PlatformQueryRequest(2,
                            vehicleTypeText.getText().toString().equals("汽車") ? "C" : "M");
                    request.parameter2 = vehicleNo;
                    ApiRequest4 platformRequest = new ApiRequest4<>(request, url, PlatformQueryResponse.class,
                            new Response.Listener<PlatformQueryResponse>() {
                                @Override
                                public void onResponse(PlatformQueryResponse s) {
                                    dismissProgressDialog();
                                    // Success is checked at two levels: s.isSuccess covers the
                                    // outer response and info.isSuccess the platform's own result.
                                    // An outer failure gets the generic failure message.
                                    if(s.isSuccess()){
                                        PlatformQueryInfo info = s.response;
                                        if(info.isSuccess()){
                                            if(info.bills!=null && info.bills.size()>0){
                                                // 有列出至少一筆待繳費帳單
                                                Intent intent = new Intent(ParkingFeeActivity.this, BillSelectionActivity.class);
                                                // is_platform true goes with the platform_query_info
                                                // extra, while the other path sends false with
                                                // parking_fee_query_info.
                                                intent.putExtra("is_platform", true);
                                                intent.putExtra("platform_query_info", (Serializable) info);
                                                intent.putExtra("vehicle_no", vehicleNo);
                                                intent.putExtra("vehicle_type", toVehicleCode(vehicleTypeText.getText().toString()));
                                                intent.putExtra("gov_source", selectedGovRow.getSource());
                                                // Request code 201 is handled in onActivityResult,
                                                // where an OK result finishes this activity.
                                                startActivityForResult(intent, 201);
                                                overridePendingTransition(R.anim.pull_in_from_bottom, R.anim.hold);
                                            }else{
                                                // 無待繳費帳單
                                                showMessage("目前查無任何需繳費的帳單，請確認資料是否正確或重新操作。");
                                            }
                                        }else{
                                            switch (info.err_code){
                                                // -4030 and -3030 get the same no-bills message as
                                                // an empty bill list rather than an error text.
                                                case -4030:
                                                case -3030:
                                                    showMessage("目前查無任何需繳費的帳單，請確認資料是否正確或重新操作。");
                                                    break;
                                                default:
                                                    if(ErrorCodeHelper.isKnownErrorCode(String.valueOf(info.err_code))){
                                                        // 已知Error
                                                        ErrorCodeHelper errorCodeHelper = ErrorCodeHelper.getInstance();
                                                        // The platform's own message is put on the shared
                                                        // helper before the text for this code is requested.
                                                        errorCodeHelper.errorMessage = info.err_message;
                                                        showMessage(errorCodeHelper.getErrorMessage(String.valueOf(info.err_code)));
                                                    }else{
                                                        // 未知Error
                                                        showMessage("發生錯誤，請重新操作或與客服聯繫");
                                                    }
                                                    break;
                                            }
                                        }
                                    }else{
                                        showMessage("資料處理失敗\n請重新操作或聯絡客服");
                                    }
                                }
                            }, new ApiRequest4.ErrorCallback() {
                                @Override
                                public void onError(int error) {
                                    dismissProgressDialog();
                                    // Error code 3 alone gets the network-settings message, and
                                    // any other code gets the generic failure text.
                                    if (error == 3)
                                        showMessage("此功能需要網路連線操作\n請開啟您的網路設定");
                                    else
                                        showMessage("資料處理失敗\n請重新操作或聯絡客服");
                                }
                            });
                    AppUtil.getInstance().addToRequestQueue(platformRequest, false);
                }else{
                    try {
                        showProgressDialog();

                        JSONObject param = new JSONObject();
                        param.put("vehicle_no", vehicleNo);
                        param.put("vehicle_type", vehicleTypeText.getText().toString().equals("汽車") ? "C" : "M");
                        param.put("gov_source", selectedGovRow.getSource());

                        ApiRequest2 req = new ApiRequest2(AppUtil.getApiUrl("/api/enterprise/parkingfeetw/transaction/get-list"), param, successListener, errorListener);
                        if (queryButton != null) {
                            // The button is held weakly, so the queued request does not keep it
                            // reachable.
                            req.mViewRef = new WeakReference<>(queryButton);
                        } else {
                            req.mViewRef = null;
                        }

                        AppUtil.getInstance().addToRequestQueue(req, false);

                    } catch (Exception e) {
                        // A JSONException from put lands here. The dialog is closed and no request
                        // is queued.
                        dismissProgressDialog();
                    }
                }
            }
        });
        // Starts disabled, and only updateQueryButton enables it.
        queryButton.disable();

        plateContainer = (RelativeLayout) findViewById(R.id.plateContainer);

        plateContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ParkingFeeActivity.this, VehicleSearchActivity.class);

                // Request code 32: the chosen plate arrives in onActivityResult as the VehicleNum
                // extra.
                startActivityForResult(intent, 32);
                overridePendingTransition(R.anim.menu_pull_in_from_right, R.anim.menu_pull_out_to_left);
            }
        });

        plateText = (TextView) findViewById(R.id.plateText);
        plateText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                StringBuilder strZero = new StringBuilder("");
                // An empty plate shows the "before" icon and any text shows the "after" icon.
                // plateIcon is looked up only after this watcher is added, which works because the
                // text changes later, from onActivityResult.
                if (strZero.append(plateText.getText()).toString().length() == 0) {
                    plateIcon.setImageResource(R.drawable.ic_licenseplate_before);
                } else {
                    plateIcon.setImageResource(R.drawable.ic_licenseplate_after);
                }
            }
        });

        plateIcon = (ImageView) findViewById(R.id.plateIcon);
        taichungHint = (ImageView) findViewById(R.id.taichungHint);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // The list is fetched again on every resume and both listeners are replaced, so the county
        // sheet shows the repository's current list.
        CopyOnWriteArrayList<ParkingFeeGovRow> govs = ParkingFeeGovRepository.getInstance().getVehicleFunctionRows();

        countyContainer.setOnClickListener(new GovPickerListener(this, govs));
        vehicleTypeContainer.setOnClickListener(new VehiclePickerListener(this));
    }

    /**
     * Bottom-sheet county picker. A view click shows the sheet, and the dialog callback stores the
     * chosen row and its display in the activity.
     */
    private static class GovPickerListener
        implements View.OnClickListener, DialogInterface.OnClickListener
    {
        private CopyOnWriteArrayList<ParkingFeeGovRow> govs;
        private ParkingFeeActivity activity;

        GovPickerListener(ParkingFeeActivity activity, CopyOnWriteArrayList<ParkingFeeGovRow> govs)
        {
            this.activity = activity;
            this.govs = govs;
        }

        @Override
        public void onClick(View v)
        {
            BottomSheet.Builder builder = new BottomSheet.Builder(activity).title("縣市");
            // Each item id is its list index, so which in the callback indexes govs directly.
            for (int i = 0; i < govs.size(); i++)
                builder.sheet(i, govs.get(i).getChineseName());
            builder.listener(this);
            builder.show();
        }

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            activity.countyText.setHint("");
            // This is the only place selectedGovRow is set.
            activity.selectedGovRow = govs.get(which);
            activity.countyText.setText(govs.get(which).getChineseName());
            activity.countyIcon.setImageResource(R.drawable.ic_tr_counties_after);
            // Called after the county text is set, because updateQueryButton reads that text.
            activity.updateQueryButton();

            // 只有臺中市顯示提示圖
            if(activity.countyText.getText().equals("臺中市")){
                activity.taichungHint.setVisibility(View.VISIBLE);
            }else{
                activity.taichungHint.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Bottom-sheet vehicle type picker built from the static vehicleTypes array, so sheet ids
     * match array indexes.
     */
    private static class VehiclePickerListener
        implements View.OnClickListener, DialogInterface.OnClickListener
    {
        private ParkingFeeActivity activity;

        VehiclePickerListener(ParkingFeeActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onClick(View v)
        {
            BottomSheet.Builder builder = new BottomSheet.Builder(activity).title("車種");
            for (int i=0;i<vehicleTypes.length;i++)
                builder.sheet(i, vehicleTypes[i]);
            builder.listener(this);
            builder.show();
        }

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            activity.vehicleTypeText.setHint("");
            activity.vehicleTypeText.setText(getVehicleType(which));
            // Index 0 gets the motorcycle icon and any other index the car icon.
            if (which == 0)
                activity.vehicleTypeIcon.setImageResource(R.drawable.ic_tr_moto_after);
            else
                activity.vehicleTypeIcon.setImageResource(R.drawable.ic_tr_car_after);
            // The button is re-evaluated so vehicleNo is captured again with the new type.
            activity.updateQueryButton();
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Dismissed here so no dialog stays attached to the destroyed activity's window.
        if(progressDialog!=null){
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    /**
     * Any name other than exactly "汽車", including an empty string, yields "M".
     */
    public static String toVehicleCode(String vehicleTypeName) {
        if (vehicleTypeName.equals("汽車"))
            return "C";
        return "M";
    }

    private void updateQueryButton() {
        // Disabled first, so any check that fails below leaves it off.
        queryButton.disable();

        String gov = countyText.getText().toString();
        String vType = vehicleTypeText.getText().toString();

        if (!gov.isEmpty() && !vType.isEmpty()) {
            vehicleNo = plateText.getText().toString().trim();
            // For example "ABC-1234" matches, while "abc-1234" (lowercase) and "ABC1234" (no dash)
            // do not. Each side needs 2 to 4 capital letters or digits.
            Pattern pattern = Pattern.compile("^[A-Z0-9]{2,4}-[A-Z0-9]{2,4}$");
            if (pattern.matcher(vehicleNo).matches()) {
                queryButton.enable();
            }
        }
    }

    /**
     * Handles the non-"taipei" query. It parses the nested response and then shows an empty-list
     * hint, an error message or the bill screen.
     */
    private Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>()
    {
        @Override
        public void onResponse(JSONObject jsonObject)
        {
            try {
                dismissProgressDialog();

                // The response field holds JSON as a string, so it is parsed a second time.
                JSONObject responseObject = new JSONObject(jsonObject.getString("response"));

                if ("success".equals(responseObject.getString("result"))) {
                    // A success without the bill list key shows nothing, since the dialog is
                    // already closed.
                    if (responseObject.has("parking_fee_bill_list")) {

                        // An empty list shows parkingfee_hint5 formatted with the chosen county's
                        // name.
                        if(responseObject.getJSONArray("parking_fee_bill_list").length()==0){
                            showMessage(getString(R.string.parkingfee_hint5, countyText.getText().toString()));
                            return;
                        }

                        // Built from the whole response object, not just the bill array.
                        ParkingFeeUnPayBillRow billRow = new ParkingFeeUnPayBillRow(responseObject);

                        Intent intent = new Intent(ParkingFeeActivity.this, BillSelectionActivity.class);
                        intent.putExtra("is_platform", false);
                        intent.putExtra("parking_fee_query_info", (Serializable) billRow);
                        intent.putExtra("vehicle_no", vehicleNo);
                        intent.putExtra("vehicle_type", toVehicleCode(vehicleTypeText.getText().toString()));
                        intent.putExtra("gov_source", selectedGovRow.getSource());

                        startActivityForResult(intent, 201);
                        overridePendingTransition(R.anim.pull_in_from_bottom, R.anim.hold);
                    }
                } else {
                    String errCode = responseObject.getString("err_code");
                    if (ErrorCodeHelper.isKnownErrorCode(errCode)) {
                        // withErrorMessage hands the helper the response's message before the text
                        // for err_code is fetched.
                        ErrorCodeHelper errorCodeHelper = ErrorCodeHelper.getInstance().withErrorMessage(responseObject);
                        showMessage(errorCodeHelper.getErrorMessage(responseObject.getString("err_code")));
                    } else {
                        showMessage("發生錯誤\n請重新操作或聯絡客服");
                    }
                }
            } catch (Exception e) {
                // Any parse failure, such as a missing key, is only reported. The progress dialog
                // was closed first, so nothing stays on screen.
                AppUtil.reportException(e);
            }
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener()
    {
        @Override
        public void onErrorResponse(VolleyError volleyError)
        {
            dismissProgressDialog();
            // No dialog is shown once the activity is finishing. This dialog is not stored in
            // progressDialog, so neither showMessage nor onDestroy closes it.
            if (!isFinishing()) {
                new ConfirmDialog(ParkingFeeActivity.this, R.string.network_error).show();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 32:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // Only a non-empty plate replaces the text and re-checks the query button.
                        String vNum = data.getExtras().getString("VehicleNum");
                        if(!vNum.equals("")){
                            plateText.setText(vNum);
                            updateQueryButton();
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 201:
                switch (resultCode) {
                    // After an OK result from the bill screen this activity always finishes. It
                    // forwards a result only when a non-empty dashboard_direction came back.
                    case Activity.RESULT_OK:
                        //back to payment
                        if (null != data && null != data.getExtras()) {
                            String dashboardDirection = data.getExtras().getString("dashboard_direction");
                            if (dashboardDirection != null && !"".equals(dashboardDirection)) {
                                Intent intent = new Intent();
                                // The forwarded direction is always payment_setting, whatever
                                // value came back. The binding and vehicle extras are passed
                                // through as received.
                                intent.putExtra("dashboard_direction", "payment_setting");
                                intent.putExtra("direction_to_binding_car", data.getExtras().getString("direction_to_binding_car"));
                                intent.putExtra("vehicle_no", data.getExtras().getString("vehicle_no"));
                                intent.putExtra("vehicle_type", data.getExtras().getString("vehicle_type"));
                                setResult(Activity.RESULT_OK, intent);
                            }
                        }
                        finish();
                        break;
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Closes any dialog held in progressDialog, including a progress dialog, then shows the
     * message in a new ConfirmDialog that becomes the held one.
     */
    public final void showMessage(String message)
    {
        if(progressDialog!=null){
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
        progressDialog = new ConfirmDialog(this, message);
        progressDialog.show();
    }
}
