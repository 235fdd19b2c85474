/*
 * Shows the bill rows passed in through the launching intent, totals them, and hands them on to a
 * payment screen. onCreate builds summaryText and totalAmount from the "taipower_bill_list" extra,
 * and startPayment reads those fields, so it relies on onCreate having run. Payment proceeds only
 * when CreditCardRepository reports an active card for "808"; otherwise a dialog offers to add a
 * card. A RESULT_OK return with data under request 0x86 runs startPayment again, which checks the
 * card once more. Cancel asks for confirmation, then finishes with RESULT_OK.
 */
package app.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.TaiPowerBillRow;
import tw.com.quavazo.android.pi.rows.TransactionRow;

public class TaiPowerBillActivity extends BaseActivity {
    private BottomButtonBar payButton;
    private BottomButtonBar cancelButton;
    private TextView billSummary;
    private MoneyInputView moneyView;
    /**
     * Replaced in onCreate by the intent extra, so it is null when that extra is absent, and
     * startPayment then forwards null.
     */
    private List<TaiPowerBillRow> billList = new ArrayList<>();
    private TransactionRow transaction;
    /**
     * One line is appended for each bill while onCreate runs.
     */
    private String summaryText = "";
    /**
     * Groups thousands and drops decimals, so 12345 becomes "12,345".
     */
    private DecimalFormat amountFormat = new DecimalFormat(",###");
    /**
     * Summed with Integer.parseInt, so each pay amount must be an integer string: "123.5" would
     * format for display but throw here.
     */
    private int totalAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taipower_bill);
        setupBaseLayout();
        moneyView = (MoneyInputView) findViewById(R.id.bill_money_view);
        billSummary = (TextView) findViewById(R.id.pay_for_what);
        cancelButton = (BottomButtonBar) findViewById(R.id.bill_back);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming finishes with RESULT_OK and an empty intent, while the dialog's other
                // button keeps the user here because onCancel2 is empty.
                MessageDialog bonusPointDialog = new MessageDialog(TaiPowerBillActivity.this, "取消後如欲繳費需重新輸入所有資訊，是否確定要取消繳費並離開此功能？");
                bonusPointDialog.cancelButton.setText("返回");
                bonusPointDialog.confirmButton.setText("取消繳費");
                bonusPointDialog.listener = new BaseDialog.BaseDialogCallback() {
                    @Override
                    public void onConfirm() {
                        Intent intent = new Intent();
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onCancel2() {

                    }
                };
                bonusPointDialog.show();
            }
        });
        payButton = (BottomButtonBar) findViewById(R.id.pay_button);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPayment();
            }
        });

        DashFormatter dashFormatter = new DashFormatter();
        Intent intent = getIntent();
        // This is an unchecked cast, so the extra must be an ArrayList of TaiPowerBillRow.
        billList = (ArrayList) intent.getSerializableExtra("taipower_bill_list");
        if (billList != null && billList.size() > 0) {
            // Only the first row's number is shown.
            String electric_no = "電號：" + dashFormatter.formatWithDashes(billList.get(0).getElectric_no());
            totalAmount = 0;
            for (TaiPowerBillRow row : billList) {
                // Fee types "F" and "J" get their own labels, and any other type is treated as a
                // dated regular bill.
                if (row.getFee_type().equals("F")) {
                    String moneyStr = "$" + amountFormat.format(Double.parseDouble(row.getPay_amount().toString()));
                    summaryText += ("接電費：" + moneyStr + "\n");
                    totalAmount += Integer.parseInt(row.getPay_amount());
                } else if (row.getFee_type().equals("J")) {
                    String moneyStr = "$" + amountFormat.format(Double.parseDouble(row.getPay_amount().toString()));
                    summaryText += ("線路設置費： : " + moneyStr + "\n");
                    totalAmount += Integer.parseInt(row.getPay_amount());
                } else {   // 電費
                    // A "/" is inserted after the third character, so "11203" becomes "112/03"; a
                    // date shorter than three characters makes insert throw.
                    StringBuffer str = new StringBuffer(row.getBill_date());
                    str.insert(3, "/");
                    String date = str.toString();

                    String moneyStr = "$" + amountFormat.format(Double.parseDouble(row.getPay_amount().toString()));
                    summaryText += (date + " 電費：" + moneyStr + "\n");
                    totalAmount += Integer.parseInt(row.getPay_amount());
                }
            }
            moneyView.setMaxMoney(9999999);
            moneyView.setMoney(totalAmount);
            billSummary.setText(electric_no + "\n" + summaryText);
        }
    }

    void startPayment() {
        CreditCardRepository cardRepository = CreditCardRepository.getInstance();
        // hasYushan decides between proceeding to payment and offering to add a card.
        boolean hasYushan = cardRepository.hasActiveCardForBank("808");
        if (hasYushan) {
            Intent intent = new Intent(this, ParkingFeePaymentActivity.class);
            intent.putExtra("source", "tai_power");
            intent.putExtra("taipower_bill_list", (ArrayList)billList);
            // The transaction carries fixed codes together with totalAmount and the displayed
            // summary, including the number line, as its message.
            transaction = new TransactionRow();
            transaction.setTransType("4");
            transaction.setType("1");
            transaction.setPurpose("25");
            transaction.setSource("TPW");
            transaction.setReceiverId("UE00000000000037");
            transaction.setReceiverRealname("台灣電力公司");
            transaction.setMoney(totalAmount);
            transaction.setMessage(billSummary.getText().toString());
            intent.putExtra("txn", transaction);
            // FLAG_ACTIVITY_FORWARD_RESULT sends the payment screen's result to this activity's
            // caller, which is why this activity can finish right after starting it.
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        } else {
            MessageDialog bonusPointDialog = new MessageDialog(this, "「電費」限用玉山卡繳費，請前往「我的」新增信用卡");
            bonusPointDialog.cancelButton.setText("取消");
            bonusPointDialog.confirmButton.setText("新增信用卡");
            // The activity is held in a local because this inside the anonymous callback refers to
            // the callback itself.
            TaiPowerBillActivity ctx = this;
            bonusPointDialog.listener = new BaseDialog.BaseDialogCallback() {
                @Override
                public void onConfirm() {
                    Intent intent = new Intent(ctx, AddCreditCardActivity.class);
                    // This request code is the one matched in onActivityResult.
                    ctx.startActivityForResult(intent, 0x86);
                    ctx.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }

                @Override
                public void onCancel2() {

                }
            };
            bonusPointDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 0x86:
                switch (resultCode)
                {
                    case RESULT_OK:
                        // A retry happens only on RESULT_OK with data; if there is still no
                        // matching card, the dialog appears again.
                        if (data != null) {
                            startPayment();
                        }
                        break;
                }
                break;
        }
    }

}
