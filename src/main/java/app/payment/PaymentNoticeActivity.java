/*
 * Shows a menu of four rows, each opening another settings screen with a slide-in transition. The
 * street parking row and the parking fee row both open ParkingFeeInfoActivity, and only the street
 * parking row adds a parking_fee_item extra. The activity is not finished when it navigates away,
 * so Back returns here. A screen view is tracked once, after all the click listeners are set.
 */
package app.payment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import tw.com.quavazo.android.pi.R;

public class PaymentNoticeActivity extends BaseActivity {

  private LinearLayout streetParkingRow;
  private LinearLayout parkingFeeRow;
  private LinearLayout utilityBillRow;
  private LinearLayout trafficFineRow;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.payment_notice_activity);

    setToolbarTitle("繳費通知設定");
    initToolbar();

    // Captured so the anonymous click listeners can pass the activity as the Intent context.
    final PaymentNoticeActivity activity = this;
    streetParkingRow = (LinearLayout) findViewById(R.id.street_parking_row);
    streetParkingRow.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(activity,ParkingFeeInfoActivity.class);
        intent.putExtra("parking_fee_item", "STREET_PARKING_TAIPEI");
        startActivity(intent);
        overridePendingTransition(R.anim.right_to_left_pi, R.anim.wait_x0_pi);
      }
    });
    parkingFeeRow = (LinearLayout) findViewById(R.id.parking_fee_row);
    parkingFeeRow.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(activity,ParkingFeeInfoActivity.class);
        // Unlike the street parking row, this row sends no parking_fee_item extra.
        startActivity(intent);
        overridePendingTransition(R.anim.right_to_left_pi, R.anim.wait_x0_pi);
      }
    });
    utilityBillRow = (LinearLayout) findViewById(R.id.utility_bill_row);
    utilityBillRow.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(activity,ElectricitySettingsActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.right_to_left_pi, R.anim.wait_x0_pi);
      }
    });
    trafficFineRow = (LinearLayout) findViewById(R.id.traffic_fine_row);
    trafficFineRow.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // This row opens WaterBindActivity, and the utility bill row above opens
        // ElectricitySettingsActivity.
        Intent intent = new Intent(activity,WaterBindActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.right_to_left_pi, R.anim.wait_x0_pi);
      }
    });

    PaymentVerifier.trackScreen(this, R.string.ga_screen_name_payment_notice_setting);
  }
}
