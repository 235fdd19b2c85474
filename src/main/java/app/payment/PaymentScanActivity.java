package app.payment;

import android.os.Bundle;
import android.widget.TextView;

import tw.com.quavazo.android.pi.R;

/**
 * The scan-to-pay screen that the dashboard's pay, scan and bill entries open (DashboardFragment, ParkingFeeCityActivity, WaterBillActivity). It shows its title and what to scan; the camera and the queries of its listeners (QueryResponseListener, WaterFeeQueryListener) are issue [13]'s.
 */
public class PaymentScanActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_message);
        setToolbarTitle(R.string.scan_pay_title);
        ((TextView) findViewById(R.id.screen_message)).setText(R.string.scan_pay_message);
    }
}
