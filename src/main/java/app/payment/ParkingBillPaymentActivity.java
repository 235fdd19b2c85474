/*
 * Lists a vehicle's unpaid parking bills and lets the user pick up to 10 of them, one at a time or
 * with select-all. The bills come from the intent's ParkingFeeUnPayBillRow and are loaded by
 * LoadBillsTask. Every change to the selection runs updateSelection, which rebuilds the selected
 * rows, works out the total, discount and amount to pay, and turns the pay button on or off.
 * Pressing pay confirms a multi-bill payment and checks for an enabled credit card; without one,
 * AddCardListener opens card entry under request 123. goToPayment then fills a TransactionRow and
 * hands it on to ParkingFeePaymentActivity.
 */
package app.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.ParkingFeeBillRow;
import tw.com.quavazo.android.pi.rows.ParkingFeeUnPayBillRow;
import tw.com.quavazo.android.pi.rows.QueryPaymentSelectedBill;
import tw.com.quavazo.android.pi.rows.TransactionRow;

public class ParkingBillPaymentActivity extends BaseActivity implements ParkingFeeBillAdapter.BillViewHolder.OnItemClickListener {

    @Override
    public final void onItemClick(int position) {

        // A manual tap ends select-all mode: the checkbox icon resets and the totals are
        // refreshed, but the bills already selected stay selected.
        if (allSelected) {
            allSelected = false;
            checkboxImage.setImageResource(R.drawable.ic_checkbox_before);
            updateSelection(false);
        }
        // 選取狀態則放行
        if (billAdapter.getSelectedPositions().contains(position) || billAdapter.getSelectedItemCount() != 10) {
            billAdapter.toggleSelection(position);
            updateSelection(false);
        }
        // 選取交易上限則警告
        else {
            new ConfirmDialog(this, "超過交易上限 10 筆").show();
        }
    }

    /**
     * The bills with their per-bill charged prices; updateSelection rebuilds it and goToPayment
     * sends it with the transaction.
     */
    private List<QueryPaymentSelectedBill> selectedBills;
    private TransactionRow transaction;
    /**
     * Filled by LoadBillsTask on its background thread, then handed to the adapter in
     * onPostExecute.
     */
    ArrayList<ParkingFeeBillRow> bills;
    private AsyncTask<ParkingFeeBillAdapter.BillViewHolder.OnItemClickListener, Void, Void> loadTask;

    ParkingFeeBillAdapter billAdapter;
    RecyclerView billList;
    private BottomButtonBar payButton;
    private TextView totalText, discountText, paidText, plateText;
    private ImageView checkboxImage;

    private String vehicleNo, vehicleType;
    private ParkingFeeUnPayBillRow unpaidBill;
    private boolean allSelected = false;

    /**
     * The amount the user actually pays, last written by showTotals and used as the transaction
     * money.
     */
    private int payAmount = 0;
    /**
     * Null until updateSelection first runs. The pay button starts disabled and is only enabled
     * from updateSelection, which builds this list first.
     */
    private ArrayList<ParkingFeeBillRow> selectedBillRows;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so BaseActivity's onCreate sees it.
        themeResId = R.string.screen_parking_bill_payment;

        super.onCreate(savedInstanceState);

        // 綁定 Activity
        setContentView(R.layout.activity_parking_fee_pay);

        // Toolbar
        setToolbarTitle(R.string.title_parking_bill);
        setupToolbar();

        vehicleNo = getIntent().getStringExtra("vehicle_no");
        vehicleType = getIntent().getStringExtra("vehicle_type");
        unpaidBill = (ParkingFeeUnPayBillRow) getIntent().getSerializableExtra("parking_fee_bill");

        // 下半部資訊
        plateText = (TextView) findViewById(R.id.parking_fee_pay_text_plate);
        totalText = (TextView) findViewById(R.id.parking_fee_pay_text_total);
        discountText = (TextView) findViewById(R.id.parking_fee_pay_text_discount);
        paidText = (TextView) findViewById(R.id.parking_fee_pay_text_paid);
        billList = (RecyclerView) findViewById(R.id.parking_fee_pay_list_bill);
        payButton = (BottomButtonBar) findViewById(R.id.parking_fee_pay_button);
        checkboxImage = (ImageView) findViewById(R.id.parking_fee_pay_image_checkbox);

        checkboxImage.setOnClickListener(selectAllClickListener);
        payButton.setOnClickListener(payClickListener);
        payButton.disable();

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        billList.setLayoutManager(mLayoutManager);

        // Bills load only when the unpaid-bill row and both vehicle extras are present. Otherwise
        // billAdapter stays null, the list stays empty, and select-all returns at once.
        if (unpaidBill != null && vehicleNo != null && vehicleType != null) {
            ParkingFeeUnPayBillRow bill = unpaidBill;
            if (loadTask != null) loadTask.cancel(true);
            loadTask = new LoadBillsTask(this, bill);
            loadTask.execute(this);

        }

        plateText.setText(vehicleNo);
        // Left empty here; goToPayment fills it just before it is sent.
        transaction = new TransactionRow();
    }

    private View.OnClickListener selectAllClickListener = new View.OnClickListener() {
        final ParkingBillPaymentActivity activity = ParkingBillPaymentActivity.this;

        @Override
        public final void onClick(View view) {
            // Guards taps that arrive before LoadBillsTask has set up the adapter.
            if (activity.billAdapter == null) return;
            if (!activity.allSelected) {
                activity.allSelected = true;
                activity.checkboxImage.setImageResource(R.drawable.ic_checkbox_after);
                // Clears any earlier picks first so the toggles below start from nothing rather
                // than flipping selected rows off.
                if (activity.billAdapter.getSelectedItemCount() > 0) activity.billAdapter.clearSelection();

                // 最多選取前 10 份帳單
                if (activity.billAdapter.mItems.size() > 10) {
                    for (int i = 0; i < 10; i++) {
                        activity.billAdapter.toggleSelection(i);
                    }
                } else {
                    for (int i = 0; i < activity.billAdapter.mItems.size(); i++) {
                        activity.billAdapter.toggleSelection(i);
                    }
                }

                updateSelection(false);
            } else {
                activity.allSelected = false;
                activity.checkboxImage.setImageResource(R.drawable.ic_checkbox_before);

                activity.billAdapter.clearSelection();

                // Passing true sends updateSelection down its no-discount branch; with nothing
                // selected the totals show $0, -$0 and $0 and the pay button is disabled.
                updateSelection(true);
            }
        }
    };

    private View.OnClickListener payClickListener = new ParkingBillPaymentActivity.PayClickListener(this);

    /**
     * Handles the pay button and the confirm dialog for multiple bills. With several bills it asks
     * first; with one it goes straight to the credit-card check.
     */
    private static final class PayClickListener implements View.OnClickListener, MessageDialog.ConfirmListener {
        private ParkingBillPaymentActivity activity;

        PayClickListener(ParkingBillPaymentActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(View view) {
            // With more than one bill the payment waits for the dialog; onConfirm below then runs
            // the same card check as the single-bill branch.
            if (activity.selectedBillRows.size() > 1) {
                MessageDialog dialog = new MessageDialog(activity, activity.getString(R.string.warning_multiple_bills, activity.selectedBillRows.size()));
                dialog.confirmButton.setText("確認繳費");
                dialog.cancelButton.setText("取消");
                dialog.listener = this;
                dialog.show();
            } else {

                CreditCardRepository repo = CreditCardRepository.getInstance();
                // No enabled card means no payment: the dialog's confirm opens
                // AddCreditCardActivity under request 123, and onActivityResult resumes from
                // there.
                if (repo.getEnabledCards().size() == 0) {
                    AddCardListener listener = new AddCardListener(activity);
                    MessageDialog msgdialog = new MessageDialog(activity, "您必須新增一張信用卡，才可進行付款");
                    msgdialog.cancelButton.setText("取消");
                    msgdialog.confirmButton.setText("新增信用卡");
                    msgdialog.listener = listener;
                    msgdialog.show();
                } else {
                    activity.goToPayment();
                }
            }

        }

        @Override
        public final void onConfirm() {
            CreditCardRepository repo = CreditCardRepository.getInstance();
            if (repo.getEnabledCards().size() == 0) {
                AddCardListener listener = new AddCardListener(activity);
                MessageDialog dialog = new MessageDialog(activity, "您必須新增一張信用卡，才可進行付款");
                dialog.cancelButton.setText("取消");
                dialog.confirmButton.setText("新增信用卡");
                dialog.listener = listener;
                dialog.show();
            } else {
                activity.goToPayment();
            }

        }

        /**
         * Cancelling the multi-bill warning starts nothing, so the selection stays as it was.
         */
        @Override
        public final void onCancel2() {
        }
    }

    /**
     * Rebuilds the selected rows and selectedBills from the adapter's selected positions, skipping
     * null rows. It then chooses one of three pricing branches and writes the totals with
     * showTotals. Passing allUnselected=true forces the no-discount branch. Any exception is
     * reported; by then both lists may already be rebuilt, and the totals and button keep their
     * earlier state.
     */
    private void updateSelection(boolean allUnselected) {
        try {
            selectedBillRows = new ArrayList<>();
            selectedBills = new ArrayList<>();
            List<Integer> items = billAdapter.getSelectedPositions();
            for (int position : items) {
                ParkingFeeBillRow row = billAdapter.get(position);
                if (row != null) {
                    selectedBillRows.add(billAdapter.get(position));
                }
            }

            // Read from the unpaid-bill row loaded in onCreate; a null row throws here and ends in
            // the catch below.
            boolean isPiDiscount = unpaidBill.IsPiDiscount();
            int piDiscountCount = unpaidBill.getPiDiscountCount();

            int payAmount_local;
            int totalAmount = 0;
            int specialPrice = 0;
            // 有摺抵才有可能有盡折
            if (!allUnselected && isPiDiscount) {
                // 如果有盡折, 則處理盡折
                if (piDiscountCount > 0) {
                    // 僅有一筆帳單
                    if (selectedBillRows.size() == 1) {
                        specialPrice = selectedBillRows.get(0).getSpecial_price();
                        payAmount_local = specialPrice;
                        totalAmount = selectedBillRows.get(0).getMoney();
                        selectedBills.add(new QueryPaymentSelectedBill(selectedBillRows.get(0).getBill_no(),
                                                                       selectedBillRows.get(0).getSpecial_price(),
                                                                       selectedBillRows.get(0).getMoney()));
                    }
                    // 多筆帳單
                    else {
                        // 依帳單排序, 前 piDiscountCount 筆以盡折價格計算
                        Collections.sort(selectedBillRows);

                        for (int i = 0; i < selectedBillRows.size(); i++) {
                            totalAmount += selectedBillRows.get(i).getMoney();
                            int billPrice;
                            // Example with piDiscountCount 1 and sorted bills (money 100, special
                            // 60) and (money 80, special 50): the first is charged 60, the second
                            // 80, so total 180, paid 140, discount 40. An empty selection gives 0
                            // everywhere.
                            if (i < piDiscountCount) {
                                billPrice = selectedBillRows.get(i).getSpecial_price();
                            } else {
                                billPrice = selectedBillRows.get(i).getMoney();
                            }

                            selectedBills.add(new QueryPaymentSelectedBill(selectedBillRows.get(i).getBill_no(),
                                                                           billPrice,
                                                                           selectedBillRows.get(i).getMoney()));
                            specialPrice += billPrice;
                        }
                        payAmount_local = specialPrice;
                    }
                }
                // 若無盡折, 則設置為一般摺抵
                else {
                    for (ParkingFeeBillRow bill : selectedBillRows) {
                        totalAmount += bill.getMoney();
                        // Only positive special prices are added to the amount paid. Example:
                        // bills (100, special 70) and (50, special 0) give total 150, paid 70,
                        // discount 80. The selected-bill entry still carries the raw special
                        // price.
                        if (unpaidBill.IsPiDiscount() && bill.getSpecial_price() > 0) {
                            specialPrice += bill.getSpecial_price();
                        }

                        selectedBills.add(new QueryPaymentSelectedBill(bill.getBill_no(),
                                                                       bill.getSpecial_price(),
                                                                       bill.getMoney()));
                    }
                    payAmount_local = specialPrice;
                }

                // 盡折/一般摺抵
                showTotals(totalAmount, totalAmount - payAmount_local, payAmount_local);
            }
            // 若無摺抵則不需要盡折
            else {
                for (ParkingFeeBillRow bill : selectedBillRows) {
                    totalAmount += bill.getMoney();
                    // With no discount each bill is charged and recorded at its full money value.
                    selectedBills.add(new QueryPaymentSelectedBill(bill.getBill_no(),
                                                                   bill.getMoney(),
                                                                   bill.getMoney()));
                }

                // 無摺抵
                showTotals(totalAmount, 0, totalAmount);
            }

            // Uses the adapter's selected positions, not the rows kept after null-filtering.
            if (items.size() > 0) {
                payButton.enable();
            } else {
                payButton.disable();
            }

        } catch (Exception e) {
            AppUtil.reportException(e);
        }
    }

    /**
     * Also stores paid in payAmount, so the amount shown and the amount sent in goToPayment stay
     * in step.
     */
    private void showTotals(int total, int discount, int paid) {
        payAmount = paid;
        totalText.setText("$" + String.valueOf(total));
        discountText.setText("-$" + String.valueOf(discount));
        paidText.setText("$" + String.valueOf(paid));
    }

    /**
     * Requires at least one selected row; get(0) throws on an empty list. The bill number and
     * government source come from that first row only, while every selected bill travels through
     * setSelectedBills. The amount is whatever showTotals last stored.
     */
    private void goToPayment() {
        ParkingFeeBillRow bill = selectedBillRows.get(0);

        transaction.setTransType("4");
        transaction.setType("1");
        transaction.setPurpose("9");
        transaction.setSource("PKF");

        transaction.setReceiverId(unpaidBill.getReceiverUserId());
        transaction.setReceiverRealname(unpaidBill.getReceiverUserName());
        transaction.setReceiverNickname(unpaidBill.getReceiverUserName());
        transaction.setParkingFeeBillNo(bill.getBill_no());
        transaction.setGovSource(bill.getGov_source());
        transaction.setVehicleNo(vehicleNo);
        transaction.setVehicleType(vehicleType);
        transaction.setMoney(payAmount);
        transaction.setSelectedBills(selectedBills);

        Intent intent = new Intent(ParkingBillPaymentActivity.this, ParkingFeePaymentActivity.class);
        intent.putExtra("source",
                "payment_query");
        intent.putExtra("txn", transaction);
        // Forwards any pending result to ParkingFeePaymentActivity. Combined with finish(), this screen
        // drops out of the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        ParkingBillPaymentActivity.this.startActivity(intent);
        ParkingBillPaymentActivity.this.finish();
        ParkingBillPaymentActivity.this.overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 123 is the request code AddCardListener uses to open AddCreditCardActivity.
            case 123:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // Payment resumes, with the current selection, only on RESULT_OK with a
                        // non-null data intent. Any other result leaves the user on this screen
                        // with nothing started.
                        if (data != null) {
                            goToPayment();
                        }

                        return;
                }
        }
    }
}
