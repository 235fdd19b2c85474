package app.payment;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import tw.com.quavazo.android.pi.R;

/**
 * Tells that a parking bill looked up by number is no longer payable: BillResponseListener opens
 * it, with no extras, for a bill whose status is already past payment (E, P, R, F, O). The button
 * returns RESULT_OK, which the bill screen forwarded to it, so the screen that asked closes too.
 */
public class ParkingFeeStatusActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_error);
        ((TextView) findViewById(R.id.bill_error_message)).setText(R.string.parking_fee_status_message);
        ((BottomButtonBar) findViewById(R.id.btn_bottom)).setOnClickListener(v -> onBackPressed());
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK, new Intent());
        finish();
    }
}
