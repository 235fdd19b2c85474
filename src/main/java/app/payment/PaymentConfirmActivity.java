/*
 * Shows a confirmation screen for an insurance premium payment and builds the TransactionRow that
 * the next payment screen uses. onCreate reads an amount, a barcode and an optional serialized
 * bill from the launching intent. It fills the transaction from the bill when there is one and
 * from the barcode otherwise, then shows the amount and enables confirm. Confirm passes the
 * transaction to ParkingFeePaymentActivity and finishes; cancel and back both finish with
 * RESULT_OK and an empty intent.
 */
package app.payment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.InsuranceQueryBillRow;
import tw.com.quavazo.android.pi.rows.TransactionRow;

public class PaymentConfirmActivity extends BaseActivity {
  private AmountInputView moneyView;
  private BottomButtonBar confirmButton;
  private BottomButtonBar cancelButton;
  private LinearLayout detailLayout;
  private LinearLayout feeLayout;
  private TextView titleText;
  private TextView amountText;
  private TransactionRow transaction;

  private String money;
  private String barcode;
  private InsuranceQueryBillRow insuranceBill;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Assigned before super.onCreate, so the value is already set when the base class's onCreate
    // runs.
    themeResId = R.string.screen_payment_confirm;
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_payment_confirm);

    initToolbar();

    Intent intent = getIntent();
    money = intent.getStringExtra("money");
    barcode = intent.getStringExtra("barcode");
    // Null when no bill was passed; that null check decides both the source tag on confirm and
    // which transaction fields are filled below.
    insuranceBill = (InsuranceQueryBillRow) intent.getSerializableExtra("insuranceQueryBill");

    detailLayout = (LinearLayout) findViewById(R.id.detailLayout);
    feeLayout = (LinearLayout) findViewById(R.id.feeLayout);
    moneyView = (AmountInputView) findViewById(R.id.moneyView);
    moneyView.setMaxMoney(50000);
    moneyView.feeHidden = true;
    moneyView.feeDescText.setText("        ");
    moneyView.setViewFeeDescriptionText("　　　　");

    titleText = (TextView) findViewById(R.id.titleText);
    amountText = (TextView) findViewById(R.id.amountText);

    final PaymentConfirmActivity activity = this;
    confirmButton = (BottomButtonBar) findViewById(R.id.confirmButton);
    confirmButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(activity, ParkingFeePaymentActivity.class);
        if(activity.insuranceBill != null){
          intent.putExtra("source", "fubon_bill_query");
        } else {
          intent.putExtra("source", "fubon_scan");
        }

        intent.putExtra("txn", transaction);
        // Forwarding the result lets the next screen reply straight to whoever started this one,
        // which matters because this activity finishes right after starting it.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
      }
    });
    // Kept disabled until the transaction is fully built at the end of onCreate.
    confirmButton.disable();

    cancelButton = (BottomButtonBar) findViewById(R.id.cancelButton);
    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent();
        activity.setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
      }
    });

    // Type, purpose and receiver are fixed for every payment from this screen; only the branch
    // below varies.
    transaction = new TransactionRow();
    transaction.setTransType("4");
    transaction.setType("1");
    transaction.setPurpose("12");
    transaction.setReceiverNickname("富邦產險");

    if(insuranceBill != null) {
      transaction.setFubon_bill_query_token(insuranceBill.getBillToken());
      transaction.setVehicleNo(insuranceBill.getVehicleNum());
      transaction.setVehicleType(insuranceBill.getVehicleType());
    } else {
      transaction.setChannelId("fubon");
      transaction.setBarcode(barcode);
    }

    moneyView.setVisibility(View.VISIBLE);
    feeLayout.setVisibility(View.VISIBLE);
    detailLayout.setVisibility(View.VISIBLE);

    moneyView.setMoney(money);
    // money must parse as an integer, because Integer.valueOf throws otherwise. For "12000" the
    // transaction gets 12000 and the label below reads "$ 12,000".
    transaction.setMoney(Integer.valueOf(money));

    titleText.setText("富邦產險保費");
    amountText.setText("$ " + String.format("%,d", Integer.valueOf(money)));

    confirmButton.enable();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  public void onBackPressed() {
    // Same result as the cancel button, but without the slide animation.
    Intent intent = new Intent();
    setResult(RESULT_OK, intent);
    finish();
  }
}
