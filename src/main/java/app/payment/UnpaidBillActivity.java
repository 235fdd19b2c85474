/*
 * Shows the unpaid bills passed in by intent, lets the user pick some and hands the picked rows to
 * TaiPowerBillActivity for payment. onCreate reads the list, fills the recycler through
 * TaiPowerBillAdapter, and scans fee types to set the power-cut and multiple-unpaid flags and the
 * earliest bill date. Row taps and the select-all checkbox change the adapter's selection, and
 * each change goes through updateSelectedBills, which rebuilds selectedBills and turns the pay
 * button on or off. The pay listener checks those flags against selectedBills before opening the
 * payment screen, and a RESULT_OK return closes this screen.
 */
package app.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.TaiPowerBillRow;

public class UnpaidBillActivity extends BaseActivity implements TaiPowerBillAdapter.OnItemClickListener {
    private RecyclerView mRecyclerView;
    private TaiPowerBillAdapter adapter;
    /**
     * Full list from the intent; when the extra is missing it stays null and the adapter is never
     * created.
     */
    private ArrayList<TaiPowerBillRow> bills;
    /**
     * Replaced with a new list on every updateSelectedBills call; the pay listener is attached
     * only after such a call, so it is set by the time a pay click runs.
     */
    private ArrayList<TaiPowerBillRow> selectedBills;
    /**
     * Drives the checkbox image; any single row tap clears it.
     */
    private boolean selectAllToggled = false;
    private boolean hasPowerCut = false;               // 停電
    private boolean hasMultipleUnpaid = false;         // 歷期未繳
    /**
     * Bill date string of the earliest fee-type "1" row, compared as an integer; null when no such
     * row was seen.
     */
    private String earliestBillDate;                   // 最早的帳單日
    private LinearLayout firstNoticeLayout;
    private LinearLayout secondNoticeLayout;

    private TextView electricNoText;                   // 台電用電編號
    private TextView statusText;                       // 停電提醒
    private TextView hintText;                         // 停電提醒

    private ImageView checkImage;
    private BottomButtonBar payButton;

    private View.OnClickListener payClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            // With several unpaid periods the selection must include the earliest period, and the
            // connect-fee pairing check below is then skipped.
            if (hasMultipleUnpaid) {
                if (!containsEarliestBillDate(selectedBills)) {
                    new ConfirmDialog(UnpaidBillActivity.this, "前一期帳單尚未繳納，請優先繳納該期帳單").show();
                    return;
                } else {
                    openTaiPowerBill();
                    return;
                }
            }
            if (!hasValidFeePair(selectedBills)) {
                new ConfirmDialog(UnpaidBillActivity.this, "接電費須至少與一期電費一併繳納").show();
                return;
            }
            openTaiPowerBill();
        }
    };

    /** 是否含有最早帳單日 */
    private boolean containsEarliestBillDate(ArrayList<TaiPowerBillRow> selectedBills) {
        // Returns false for an empty selection or while earliestBillDate is null.
        for (TaiPowerBillRow row : selectedBills) {
            if (earliestBillDate == null) continue;
            if (row.getBill_date().equals(earliestBillDate)) return true;
        }
        return false;
    }

    /** 接電費是否與用電費一併選取
     * @param selectedBills 已選取之繳費明細
     * */
    static boolean hasValidFeePair(ArrayList<TaiPowerBillRow> selectedBills) {
        // Fee type "F" counts as a connect fee and "1" as a power fee; other types affect neither
        // flag.
        boolean hasConnectFee = false;
        boolean hasPowerFee = false;

        for (TaiPowerBillRow row : selectedBills) {
            if (row.getFee_type().equals("F"))
                hasConnectFee = true;
            if (row.getFee_type().equals("1"))
                hasPowerFee = true;
        }

        // Examples: {"F"} gives false, {"F","1"} gives true, {"1"} or an empty list gives true.
        if (hasConnectFee && hasPowerFee) return true;
        else return !hasConnectFee;
    }

    private View.OnClickListener selectAllClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            if (!selectAllToggled) {
                selectAllToggled = true;
                checkImage.setImageResource(R.drawable.ic_checkbox_bill_focus);

                // if selections exist
                if ((adapter.selectedItems == null ? 0 : adapter.selectedItems.size()) > 0)
                    adapter.clearSelection();

                int selectQuantity = 10;
                // Selects the first 10 rows when there are more than 10, otherwise the first 3.
                if (adapter.bills.size() > selectQuantity) {
                    for (int i = 0 ; i < selectQuantity ; ++i) {
                        adapter.toggleSelection(i);
                    }
                } else {
                    selectQuantity = 3;
                    for (int i = 0; i < selectQuantity; ++i) {
                        adapter.toggleSelection(i);
                    }
                }
                updateSelectedBills();
            } else {
                selectAllToggled = false;
                checkImage.setImageResource(R.drawable.ic_checkbox_bill);
                adapter.clearSelection();
                updateSelectedBills();
            }
        }
    };

    private DashFormatter textFormatter = new DashFormatter();

    private void openTaiPowerBill() {
        Intent intent = new Intent(UnpaidBillActivity.this, TaiPowerBillActivity.class);
        // Sends the selection under the same extra key this screen reads its own input from.
        intent.putExtra("taipower_bill_list", selectedBills);
        // Request code 15 must match the case checked in onActivityResult.
        startActivityForResult(intent, 15);
        overridePendingTransition(R.anim.modal_in, R.anim.hold);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 15:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // A successful payment closes this list; any other result leaves it open
                        // with the selection as it was.
                        finish();
                        break;

                    default:
                        break;
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unpaid_bill);
        setToolbarTitle("未繳費明細");
        initViews();

        electricNoText = (TextView) findViewById(R.id.electric_no);
        mRecyclerView = (RecyclerView) findViewById(R.id.main_recycler);
        checkImage = (ImageView) findViewById(R.id.check_image);
        checkImage.setOnClickListener(selectAllClickListener);
        payButton = (BottomButtonBar) findViewById(R.id.top_up_button);
        // Stays disabled until updateSelectedBills sees at least one selection.
        payButton.disable();
        firstNoticeLayout = (LinearLayout) findViewById(R.id.first_notice_layout);
        secondNoticeLayout = (LinearLayout) findViewById(R.id.second_notice_layout);
        statusText = (TextView) findViewById(R.id.status_text);
        hintText = (TextView) findViewById(R.id.hint_text);

        bills = (ArrayList<TaiPowerBillRow>) getIntent().getSerializableExtra("taipower_bill_list");
        int monthCount = 0;
        if (bills != null) {
            // Set Electric No.
            electricNoText.setText(DashFormatter.formatWithDashes(bills.get(0).getElectric_no()));
            adapter = new TaiPowerBillAdapter(this, bills, this);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
            mRecyclerView.setLayoutManager(mLayoutManager);
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            mRecyclerView.setAdapter(adapter);

            // The scan stops at the first "F" row, so rows after it count neither toward
            // monthCount nor toward the earliest date.
            for (TaiPowerBillRow currentBill : bills) {
                if (currentBill.getFee_type().equals("F")) {
                    hasPowerCut = true;
                    break;
                } else if (currentBill.getFee_type().equals("1")) {
                    monthCount += 1;
                    if (earliestBillDate == null) {
                        earliestBillDate = currentBill.getBill_date();
                    } else {
                        try {
                            // Example: with earliest "12" and a row dated "9", earliest becomes
                            // "9"; a date that fails to parse is reported and the current earliest
                            // is kept.
                            if (Integer.parseInt(earliestBillDate) > Integer.parseInt(currentBill.getBill_date())) {
                                earliestBillDate = currentBill.getBill_date();
                            }
                        } catch (Exception e) {
                            AppUtil.reportException(e);
                        }
                    }
                    if (monthCount >= 2) {
                        hasMultipleUnpaid = true;
                    }
                }
            }

            // A power cut takes priority over multiple unpaid periods for the notice text; when
            // neither holds, both notice layouts are hidden.
            if (hasPowerCut) {
                statusText.setText("本電號已停電，需至少繳納1期電費及接電費方得復電。");
                hintText.setText("如您已無用電需求，請至台電服務據點辦理暫停用電手續，以免後續產生用電費用。");
            } else if (hasMultipleUnpaid) {
                statusText.setText("本電號已進入停電程序，如現場已停電，未收取之接電費將併下期電費收取");
                hintText.setText("如您已無用電需求，請至台電服務據點辦理暫停用電手續，以免後續產生用電費用。");
            } else {
                firstNoticeLayout.setVisibility(View.GONE);
                secondNoticeLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void onItemClick(int position) {

        // A tap after select-all only resets the flag and image here; the selected rows stay
        // selected.
        if (selectAllToggled) {
            selectAllToggled = false;
            checkImage.setImageResource(R.drawable.ic_checkbox_bill);
            updateSelectedBills();
        }

        // at most 3 bills may be selected; beyond that only deselection is allowed
        if ((adapter.selectedItems == null ? 0 : adapter.selectedItems.size()) < 3) {
            adapter.toggleSelection(position);
            updateSelectedBills();
        } else if ((adapter.selectedItems == null ? 0 : adapter.selectedItems.size()) >= 3) {
            List<Integer> selections = adapter.getSelectedPositions();
            if (selections.contains(position)) {
                adapter.toggleSelection(position);
                updateSelectedBills();
            }
        }
    }

    /*
       collects the selected bills and updates the pay button state
     */
    private void updateSelectedBills() {
        try {
            List<Integer> selections = adapter.getSelectedPositions();
            selectedBills = new ArrayList<>();
            for (int i : selections) {
                // Positions for which the adapter returns no bill are skipped, so selectedBills
                // can be shorter than selections.
                if (adapter.getBill(i) == null) continue;
                selectedBills.add(adapter.getBill(i));
            }

            // The button follows the count of selected positions, not the size of selectedBills.
            if (selections.size() > 0) {
                payButton.enable();
                payButton.setOnClickListener(payClickListener);
            } else {
                payButton.disable();
                payButton.setOnClickListener(null);
            }
        } catch (Exception ex) {
            // Any failure is reported and the button keeps its earlier state.
            AppUtil.reportException(ex);
        }
    }
}
