/*
 * Shows an enterprise order fetched by QR code OTP and hands it to the payment screen. onCreate
 * starts the request only for a "typec" code that has an OTP, and CartResponseListener fills in
 * the views, transaction and roleName on success. The pay button forwards the transaction for a
 * result, and roleName decides whether back and cancel ask for confirmation and return a platform
 * value.
 */
package app.payment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.TransactionRow;

public class QrcodePaymentActivity extends BaseActivity {
    AmountInputView amountView;
    TextView storeNameView;
    TextView billIdView;
    TextView expiryView;
    private TextView hintView;
    TextView noticeView;
    LinearLayout productListLayout;
    LinearLayout productSection;
    /**
     * Null until a successful cart reply; the pay button does nothing before then.
     */
    TransactionRow transaction;
    private BottomButtonBar cancelButton;
    private BottomButtonBar confirmButton;
    private String qrcodeType;
    private String qrcodeOtp;
    /**
     * Set from the cart reply; "edenred" and "yo_woo" turn on the give-up dialog for back presses.
     */
    String roleName = "";
    private View.OnClickListener payClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            if (transaction == null) {
                return;
            }
            // The amount comes from the amount view at click time, not from the cart's bill
            // amount.
            transaction.setMoney(amountView.money);
            transaction.setPurpose("8");
            transaction.setMessage("Qrcode TypeC");
            Intent intent = new Intent(QrcodePaymentActivity.this, app.payment.ParkingFeePaymentActivity.class);
            intent.putExtra("source", "payment_query");
            intent.putExtra("txn", transaction);
            // The same request code is checked in onActivityResult to decide whether to pass the
            // result on.
            startActivityForResult(intent, 51427);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    };

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View p1) {
            showReturnDialog();
        }
    };

    private void showReturnDialog() {
        MessageDialog dialog = new MessageDialog(this, R.string.msg_give_up_transaction);
        AppUtil.getInstance();
        dialog.confirmButton.setText("確定");
        dialog.listener = new MessageDialog.ConfirmListener() {
            @Override
            public final void onCancel2() {
            }

            @Override
            public final void onConfirm() {
                Intent returnIntent = new Intent();
                // The return URL extra is added even without a transaction, with a null value.
                returnIntent.putExtra("web_payment_return_url", transaction != null ? transaction.getReturnURL() : null);
                // The role "yo_woo" is reported as platform "yowoo", the value onActivityResult
                // also checks; other roles set no result here.
                if (roleName.equals("edenred")) {
                    returnIntent.putExtra("platform", "edenred");
                    QrcodePaymentActivity.this.setResult(RESULT_CANCELED, returnIntent);
                } else if (roleName.equals("yo_woo")) {
                    returnIntent.putExtra("platform", "yowoo");
                    QrcodePaymentActivity.this.setResult(RESULT_CANCELED, returnIntent);
                }
                // The screen closes on confirm for every role, whether or not a result was set.
                finish();
            }
        };
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Other roles get the default back behaviour with no dialog.
        if (roleName.equals("edenred") || roleName.equals("yo_woo")) {
            showReturnDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_payment_query_qrcode);
        initToolbar();
        initStatusBar();

        cancelButton = (BottomButtonBar) findViewById(R.id.buttonCancel);
        cancelButton.setOnClickListener(backClickListener);
        cancelButton.enable();
        confirmButton = (BottomButtonBar) findViewById(R.id.buttonConfirm);
        confirmButton.setOnClickListener(payClickListener);
        confirmButton.enable();

        amountView = (AmountInputView) findViewById(R.id.bill);
        // Fee display is switched off and hidden, so only the amount is shown.
        amountView.setMaxMoney(99999);
        amountView.setFixedFee(0);
        amountView.feeLayout.setVisibility(View.INVISIBLE);
        amountView.feeHidden = true;
        amountView.feeDescText.setText("        ");
        storeNameView = (TextView) findViewById(R.id.storeNameView);
        billIdView = (TextView) findViewById(R.id.billIdView);
        expiryView = (TextView) findViewById(R.id.expiryView);
        hintView = (TextView) findViewById(R.id.hintView);
        noticeView = (TextView) findViewById(R.id.noticeView);
        productListLayout = (LinearLayout) findViewById(R.id.productListLayout);
        productSection = (LinearLayout) findViewById(R.id.productSection);

        qrcodeType = getIntent().getStringExtra("qrcode_type");
        qrcodeOtp = getIntent().getStringExtra("qrcode_otp");

        // A missing extra or any other QR code type leaves the screen empty and sends no request.
        if (qrcodeType == null || qrcodeOtp == null || !"typec".equals(qrcodeType)) {
            return;
        }

        String qrcodeOtp = this.qrcodeOtp;

        try {
            JSONObject requestPayload = new JSONObject();
            requestPayload.put("qrcode_otp", qrcodeOtp);

            // Replies go to CartResponseListener with the same OTP, and failures to
            // CartErrorListener, which shows the error dialog.
            ApiRequest2 request = new ApiRequest2(
                    AppUtil.getApiUrl("/api/payqrcode/enterprise/product/order/acquire"),
                    requestPayload,
                    new CartResponseListener(this, qrcodeOtp),
                    new CartErrorListener(this),
                    null, this);

            AppUtil.getInstance().addToRequestQueue(request, false);
        } catch (Exception e) {
            AppUtil.reportException(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 51427 && resultCode == RESULT_OK && data != null) {
            String platform = data.getExtras().getString("platform");
            String state = data.getExtras().getString("web_payment_state");

            // The payment result is passed back and the screen closed only when the platform is
            // "edenred" or "yowoo" and the state is not "web_payment_back"; otherwise this screen
            // stays open.
            if (!(platform == null || !(platform.equals("edenred") || platform.equals("yowoo"))) && (state == null || !state.equals("web_payment_back"))) {
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    @Override
    public final void showErrorDialog(String message) {
        ConfirmDialog dialog = new ConfirmDialog(this, message);
        AppUtil.getInstance();
        dialog.confirmButton.setText("確定");
        dialog.confirmListener = new ConfirmDialog.ConfirmListener() {
            @Override
            public final void onConfirm() {
                // Any error dialog ends the screen with a cancelled result once confirmed.
                QrcodePaymentActivity.this.setResult(RESULT_CANCELED);
                finish();
            }
        };
        dialog.show();
    }
}
