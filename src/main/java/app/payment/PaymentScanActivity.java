package app.payment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.zxing.ResultPoint;

import org.json.JSONObject;

import java.util.List;
import java.util.regex.Pattern;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.netdata.response.platform.WaterFeeQueryInfo;
import app.ErrorCodeHelper;

/**
 * The scan-to-pay screen that the dashboard's pay and scan entries open (DashboardFragment, and
 * WaterBillActivity with "isWater" for a water bill). The camera view decodes one code at a time
 * and the code picks the payment, which goes back to the caller as the extras
 * NewDashboardActivity.handleTransExtras reads ("pager" "trans" and a "trans_type"):
 * a mobile number pays that person ("qrcodeTypeA"), a 10-digit seller code starting with 1 pays
 * the shop the server names ("qrcodeTypeAInput"), one starting with 5 the enterprise order it
 * holds ("qrcodeInfo"), and a taxi's code (JSON naming its platform) the fare ("crownTaxi",
 * "goTaxiKing", "taiwanTaxi"). The code button types a code on SellerCodeActivity instead. A water
 * bill's number is queried (WaterFeeQueryListener) and paid on WaterFeePaymentActivity. Any code
 * that is none of these shows an error, and scanning goes on once it is closed.
 */
public class PaymentScanActivity extends BaseActivity {
    /** SellerCodeActivity's result, handed on as this screen's. */
    private static final int REQUEST_SELLER_CODE = 101;
    private static final Pattern MOBILE = Pattern.compile("^09[0-9]{8}$");
    private static final Pattern SELLER_CODE = Pattern.compile("^1[0-9]{9}$");
    private static final Pattern ORDER_CODE = Pattern.compile("^5[0-9]{9}$");

    /** The dialog a query's answer shows (QueryResponseListener); one at a time. */
    ConfirmDialog confirmDialog;
    private ModelLoader scanner;
    private boolean isWater;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onResult(ScanResult scanResult) {
            String code = scanResult.result.getText();
            scanner.setStatusText(code);
            handleCode(code.trim());
        }

        @Override
        public void onResultPoints(List<ResultPoint> points) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_scan);
        setToolbarTitle(R.string.scan_pay_title);
        isWater = getIntent().getBooleanExtra("isWater", false);
        scanner = (ModelLoader) findViewById(R.id.scan_view);
        View inputButton = findViewById(R.id.scan_input_code);
        if (isWater) {
            ((TextView) findViewById(R.id.scan_hint)).setText(R.string.scan_water_message);
            inputButton.setVisibility(View.GONE);
        } else {
            inputButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(new Intent(PaymentScanActivity.this, SellerCodeActivity.class), REQUEST_SELLER_CODE);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        scanner.scanView.resume();
        startScanning();
    }

    @Override
    protected void onPause() {
        scanner.scanView.pause();
        super.onPause();
    }

    /** Decodes the next code the camera sees; one result stops decoding until this runs again. */
    final void startScanning() {
        BarcodeScannerView scanView = scanner.scanView;
        scanView.scanMode = BarcodeScannerView.ScanMode.SINGLE;
        scanView.resultCallback = scanner.new ScanBinding(scanCallback);
        scanView.startDecoding();
    }

    final void handleCode(String code) {
        try {
            if (isWater) {
                JSONObject params = new JSONObject();
                params.put("utility_no", code.toUpperCase());
                showProgress();
                AppUtil.getInstance().addToRequestQueue(new ApiRequest2(AppUtil.getApiUrl("/api/enterprise/taiwater/bill"),
                        params, new WaterFeeQueryListener(this, code.toUpperCase()), lookupErrorListener), false);
            } else if (MOBILE.matcher(code).matches()) {
                Intent intent = payment("qrcodeTypeA");
                intent.putExtra("qrcode_type_a", code);
                finishWith(intent);
            } else if (SELLER_CODE.matcher(code).matches()) {
                lookUp("/api/payqrcode/seller/info", code);
            } else if (ORDER_CODE.matcher(code).matches()) {
                lookUp("/api/payqrcode/enterprise/product/order/acquire", code);
            } else if (code.startsWith("{")) {
                handleTaxiCode(new JSONObject(code));
            } else {
                showCodeError(getString(R.string.scan_code_unknown));
            }
        } catch (Exception e) {
            AppUtil.reportException(e);
            showCodeError(getString(R.string.scan_code_unknown));
        }
    }

    /** A taxi's code: the fleet's platform and what it says of the ride. */
    private void handleTaxiCode(JSONObject taxi) {
        String platform = taxi.optString("platform");
        Intent intent;
        if ("CrownTaxiAppService".equals(platform)) {
            DataHolder merchant = new DataHolder();
            merchant.value = taxi.optString("merid");
            intent = payment("crownTaxi");
            intent.putExtra("crowntaxiinfo", merchant);
        } else if ("GoTaxiKingTaxiAppService".equals(platform)) {
            GoTaxiKingData ride = new GoTaxiKingData();
            ride.detail = taxi.optString("fleet");
            ride.label = taxi.optString("fleet");
            ride.hint = taxi.optString("callno");
            // A code without the fare leaves it to be entered (-1).
            ride.money = taxi.optInt("amount", -1);
            intent = payment("goTaxiKing");
            intent.putExtra("gotaxikinginfo", ride);
        } else if ("TaiwanTaxiAppService".equals(platform)) {
            TaiwanTaxiData fare = new TaiwanTaxiData();
            fare.status = taxi.optString("fare");
            fare.amount = taxi.optString("member_no");
            fare.bill_id = taxi.optString("bill_id");
            intent = payment("taiwanTaxi");
            intent.putExtra("taiwantaxiinfo", fare);
        } else {
            showCodeError(getString(R.string.scan_code_unknown));
            return;
        }
        finishWith(intent);
    }

    /**
     * Asks the server what a seller or order code names, as SellerCodeActivity does for a typed
     * code, and pays it once it is known.
     */
    private void lookUp(String path, final String code) throws Exception {
        JSONObject params = new JSONObject();
        params.put("qrcode_otp", code);
        showProgress();
        ApiRequest2 request = new ApiRequest2(AppUtil.getApiUrl(path), params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                onFinish();
                try {
                    JSONObject data = new JSONObject(response.getString("response"));
                    if (!"success".equals(data.getString("result"))) {
                        String errorMsg = data.has("err_code")
                                ? ErrorCodeHelper.getInstance().withErrorMessage(data).getErrorMessage(data.getString("err_code"))
                                : getString(R.string.scan_code_unknown);
                        showCodeError(errorMsg);
                        return;
                    }
                    Intent intent;
                    if (code.startsWith("1")) {
                        intent = payment("qrcodeTypeAInput");
                        intent.putExtra("qrcode_type_a_input", code);
                        intent.putExtra("realname", data.getString("receiver_store_name"));
                    } else {
                        intent = payment("qrcodeInfo");
                        intent.putExtra("qrcode_type_c", code);
                        intent.putExtra("realname", data.getString("store_name"));
                        intent.putExtra("cart", data.toString());
                    }
                    finishWith(intent);
                } catch (Exception e) {
                    AppUtil.reportException(e);
                    showCodeError(getString(R.string.scan_code_unknown));
                }
            }
        }, lookupErrorListener);
        AppUtil.getInstance().addToRequestQueue(request, false);
    }

    private final Response.ErrorListener lookupErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            onFinish();
            AppUtil.reportException(error);
            showCodeError(getString(R.string.error_io));
        }
    };

    private static Intent payment(String transType) {
        Intent intent = new Intent();
        intent.putExtra("pager", "trans");
        intent.putExtra("trans_type", transType);
        return intent;
    }

    private void finishWith(Intent intent) {
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.stay, R.anim.slide_out_right);
    }

    private void showCodeError(String message) {
        ConfirmDialog dialog = new ConfirmDialog(this, message);
        dialog.confirmListener = new CloseOkListener(this);
        dialog.show();
    }

    /** An error dialog was closed: scan the next code. */
    final void onErrorDialogClosed() {
        startScanning();
    }

    /** The scanned water bill's fee is known: pay it. */
    final void doWaterFee(String code, WaterFeeQueryInfo queryInfo) {
        Intent intent = new Intent(this, WaterFeePaymentActivity.class);
        intent.putExtra("waterNo", code);
        intent.putExtra("waterInfo", queryInfo);
        startActivity(intent);
    }

    final void waterFeeError() {
        showCodeError(getString(R.string.general_error));
    }

    /** Keeps the dialog a query's answer shows, closing the one shown before. */
    final void showConfirmDialog(ConfirmDialog dialog) {
        if (confirmDialog != null && confirmDialog.dialog != null && confirmDialog.dialog.isShowing()) {
            confirmDialog.dialog.dismiss();
        }
        confirmDialog = dialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A typed code goes back to the caller as a scanned one would.
        if (requestCode == REQUEST_SELLER_CODE && resultCode == RESULT_OK && data != null) {
            finishWith(data);
        }
    }
}
