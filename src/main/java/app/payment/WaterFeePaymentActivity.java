/*
 * Shows a water bill's amount and query message taken from the starting intent, and hands payment
 * over to a separate payment screen. onCreate reads the bill number and query result, fills in the
 * amount and message, and then enables the pay button. Pay builds a transaction and starts the
 * payment screen for a result; when that returns, this screen closes. Cancel, back and a returned
 * payment all finish with RESULT_OK and an empty intent.
 */
package app.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import tw.com.quavazo.android.pi.netdata.response.platform.WaterFeeQueryInfo;
import tw.com.quavazo.android.pi.rows.TransactionRow;

public class WaterFeePaymentActivity extends BaseActivity {

    private AmountInputView amountView;
    private TextView messageView;
    private TextView titleView;

    private BottomButtonBar payButton;
    private BottomButtonBar cancelButton;

    private String waterNumber;
    private WaterFeeQueryInfo waterInfo;
    private int paymentMoney;

    private TransactionRow transaction;
    private LinearLayout feeLayout, queryLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is already set while that call runs.
        this.themeResId = R.style.AmountInputViewNoFee;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.water_fee_activity);
        initViews();

        // Kept final so the anonymous click listeners can reach the activity.
        final WaterFeePaymentActivity activity = this;

        waterNumber = getIntent().getStringExtra("waterNo");
        // waterInfo must be present, because its data is read below without a null check.
        waterInfo = (WaterFeeQueryInfo) getIntent().getSerializableExtra("waterInfo");

        feeLayout = (LinearLayout) findViewById(R.id.warn_3_layout);

        queryLayout = (LinearLayout) findViewById(R.id.water_fee_query_layout);

        amountView = (AmountInputView) findViewById(R.id.water_fee);

        // Integer.MAX_VALUE removes the amount cap, and the fee texts are set to blank spaces so
        // only the bill amount shows.
        amountView.setMaxMoney(Integer.MAX_VALUE);
        amountView.feeHidden = true;
        amountView.feeText.setText("        ");
        amountView.setViewFeeDescriptionText("　　　　");

        messageView = (TextView) findViewById(R.id.query_message_text);
        titleView = (TextView) findViewById(R.id.water_title_text);

        payButton = (BottomButtonBar) findViewById(R.id.pay_button);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click builds a new TransactionRow from the current amount and bill number;
                // the type, purpose and source values are fixed strings.
                Intent intent = new Intent(activity, ParkingFeePaymentActivity.class);
                intent.putExtra("source", "tai_Water");
                transaction = new TransactionRow();
                transaction.setTransType("4");
                transaction.setType("1");
                transaction.setPurpose("13");
                transaction.setSource("TWT");
                transaction.setReceiverRealname("台灣自來水公司");
                transaction.setMoney(paymentMoney);
                transaction.setWaterNumber(waterNumber);
                intent.putExtra("txn", transaction);
                // onActivityResult checks for request code 209 to close this screen once payment
                // returns.
                startActivityForResult(intent, 209);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        // Kept disabled until the amount and message below have been filled in.
        payButton.disable();

        cancelButton = (BottomButtonBar) findViewById(R.id.cancel_button);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Cancel reports RESULT_OK with an empty intent, as back and a returned payment
                // do, so the caller cannot tell these outcomes apart by result.
                activity.setResult(Activity.RESULT_OK, intent);
                finish();
                activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });

        amountView.setVisibility(View.VISIBLE);
        queryLayout.setVisibility(View.VISIBLE);
        feeLayout.setVisibility(View.VISIBLE);

        // The queried money is converted to an int that drives both the displayed amount and the
        // transaction built on pay.
        paymentMoney = Integer.valueOf(waterInfo.data.money);

        amountView.setMoney(paymentMoney);

        messageView.setText(waterInfo.data.message);

        payButton.enable();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for request 209 closes this screen, whatever resultCode the payment screen
        // returned.
        if (requestCode == 209) {
            Intent intent = new Intent();
            this.setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        this.setResult(Activity.RESULT_OK, intent);
        finish();
    }


}
