package app.payment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import app.ErrorCodeHelper;
import tw.com.quavazo.android.pi.R;

/**
 * Tells that a bill can't be paid (BillResponseListener, ParkingFeeActivity2,
 * NotificationDetailActivity). Shows the server's err_message, else the text ErrorCodeHelper has
 * for err_code, else the generic error; and the bill number when one is given. The button returns
 * RESULT_OK, which the caller forwarded to it, so the screen that asked closes too.
 */
public class BillErrorActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_error);

        Intent intent = getIntent();
        String message = intent.getStringExtra("err_message");
        String errCode = intent.getStringExtra("err_code");
        if (TextUtils.isEmpty(message)) {
            message = errCode != null ? ErrorCodeHelper.getInstance().getErrorMessage(errCode) : getString(R.string.general_error);
        }
        ((TextView) findViewById(R.id.bill_error_message)).setText(message);
        String billId = intent.getStringExtra("bill_id");
        if (!TextUtils.isEmpty(billId)) {
            ((TextView) findViewById(R.id.bill_error_bill_id)).setText(getString(R.string.bill_error_bill_id, billId));
        }
        ((BottomButtonBar) findViewById(R.id.btn_bottom)).setOnClickListener(v -> onBackPressed());
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK, new Intent());
        finish();
    }
}
