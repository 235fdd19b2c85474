/*
 * Shows one parking fee bill and lets the user continue to payment. onCreate binds the views,
 * disables submit and reads the bill_id, gov_source and request_code extras. Each onResume then
 * asks the server for the bill, and BillResponseListener fills the package-private fields and
 * transactionRow from the reply. Submit hands transactionRow to ParkingFeePaymentActivity, and
 * request_code picks both the payment source label and the result that the exits return.
 */
package app.payment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.TransactionRow;

public class ParkingFeeActivity2 extends BaseActivity {
    /**
     * Sent to the server as bill_no, and passed to error screens by BillResponseListener.
     */
    String billId = "";
    /**
     * While this stays empty, onResume sends no request and submit stays disabled.
     */
    String govSource = "";
    /**
     * Stays 0 when the extra is absent, which takes the default paths in submit, cancel and back.
     */
    private int requestCode;

    AmountInputView feeView;
    private BottomButtonBar cancelButton;
    BottomButtonBar submitButton;

    LinearLayout detailLayout;
    LinearLayout discountLayout;

    TextView discountText;
    TextView discountTitleText;
    TextView receiverNameText;
    TextView descriptionText;
    TextView billTitleText;
    TextView originAmountText;
    private TextView trialValueText, trialLabelText;

    ImageView cityIcon;

    TransactionRow transactionRow;
    private Response.ErrorListener errorListener = ParkingFeeActivity2.this::onErrorResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place while the base class's
        // onCreate runs.
        themeResId = R.style.AppFullTheme;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_parkingfee_payment);

        initViews();

        this.discountLayout = (LinearLayout) findViewById(R.id.linearLayoutPaymentDiscount);

        this.detailLayout = (LinearLayout) findViewById(R.id.linearLayoutPaymentAmount);

        this.feeView = findViewById(R.id.viewFeeInput);
        this.feeView.setMaxMoney(10000);
        this.feeView.feeHidden = true;
        this.feeView.feeDescText.setText("        ");
        this.feeView.setViewFeeDescriptionText("　　　　");

        this.receiverNameText = findViewById(R.id.textViewReceiverName);

        billTitleText = (TextView) findViewById(R.id.textViewBillTitle);
        originAmountText = (TextView) findViewById(R.id.textViewOriginAmount);

        this.trialLabelText = (TextView) findViewById(R.id.trialLabelText);
        this.trialValueText = (TextView) findViewById(R.id.trialValueText);
        this.discountTitleText = (TextView) findViewById(R.id.discountTitleText);
        this.discountText = (TextView) findViewById(R.id.discountText);
        this.descriptionText = (TextView) findViewById(R.id.descriptionText);

        this.submitButton = (BottomButtonBar) findViewById(R.id.action_button_next);
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(ParkingFeeActivity2.this, ParkingFeePaymentActivity.class);
                // Code 11 sends "parking_fee_notification"; any other value, including 0 and 33,
                // sends "parking_fee_scan".
                if (requestCode == 11){
                    intent.putExtra("source", "parking_fee_notification");
                }else{
                    intent.putExtra("source", "parking_fee_scan");
                }
                intent.putExtra("txn", transactionRow);
                // This activity finishes at once, so FORWARD_RESULT lets the payment screen's
                // result reach this activity's caller.
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);

                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        // Stays disabled until BillResponseListener handles a payable bill.
        this.submitButton.disable();

        cancelButton = (BottomButtonBar) findViewById(R.id.action_button_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StringCache.clear();
                // Code 11 finishes with no result, 33 returns RESULT_OK with scan=true, and any
                // other code returns RESULT_OK with an empty intent.
                if (requestCode == 11) {
                    finish();
                } else if (requestCode == 33) {
                    Intent intentScan = new Intent();
                    intentScan.putExtra("scan", true);
                    setResult(RESULT_OK, intentScan);
                    finish();
                } else {
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                }
                overridePendingTransition(R.anim.activity_no_move, R.anim.activity_slide_out_right);
            }
        });

        if (getIntent().hasExtra("bill_id")) {
            this.billId = getIntent().getStringExtra("bill_id");
        }

        if (getIntent().hasExtra("gov_source")) {
            this.govSource = getIntent().getStringExtra("gov_source");
        }

        if (getIntent().hasExtra("request_code")) {
            this.requestCode = getIntent().getIntExtra("request_code", 0);
        }

        // Created in onCreate, which runs before onResume can send the request, so the listener
        // finds a row to fill.
        this.transactionRow = new TransactionRow();
        this.cityIcon = (ImageView) findViewById(R.id.image_district);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (!this.isVisible()) return;

            // The lookup runs on every resume, so coming back to this screen fetches the bill
            // again and refreshes the fields.
            if (!TextUtils.isEmpty(this.govSource)) {
                JSONObject requestParam = new JSONObject();
                requestParam.put("bill_no", this.billId);
                requestParam.put("gov_source", this.govSource);

                ApiRequest2 request = new ApiRequest2(
                        AppUtil.getApiUrl("/api/enterprise/parkingfeetw/transaction/get"),
                        requestParam, responseListener, errorListener, this.submitButton, this
                );

                AppUtil.getInstance().addToRequestQueue(request, false);

            }
        } catch (Exception ex) {
            // Failures while building the request, such as a JSONException from put, are reported
            // and leave the screen unchanged.
            AppUtil.reportException(ex);
        }
    }

    @Override
    public void onBackPressed() {
        // Same exits as cancel, but StringCache is not cleared and no slide-out animation runs.
        if (requestCode == 11){
            finish();
        }else if (requestCode == 33) {
            Intent intentScan = new Intent();
            intentScan.putExtra("scan", true);
            this.setResult(RESULT_OK, intentScan);
            finish();
        } else {
            Intent intent = new Intent();
            this.setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Built during construction; the listener reads activity fields only when a reply arrives,
     * which is after onCreate has bound them.
     */
    private Response.Listener<JSONObject> responseListener = new BillResponseListener(this);

    /**
     * Any Volley failure ends this screen and opens BillErrorActivity with no extras, the same
     * outcome as a reply that cannot be read.
     */
    private void onErrorResponse(VolleyError error) {
        Intent intent = new Intent(this, BillErrorActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }
}
