/*
 * Reads a bill list and display options from intent extras and shows the bills in a RecyclerView
 * where at most one bill is selected. Each selection rebuilds telecomBill from the chosen row plus
 * the operator, operator name and user id extras. The submit bar calls showAddBankDialog, which
 * opens bank-debit payment when an active bank account exists and otherwise offers to add one.
 * onActivityResult joins the two paths: request 215 (account added) runs showAddBankDialog again,
 * and request 218 (payment) passes a returned target back to this activity's caller.
 */
package app.payment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tw.com.quavazo.android.pi.rows.KgiTelecomBillRow;

/**
 * Lists the bills passed in, with one selected at a time. The selected bill goes to
 * BankDebitPayActivity, or the user is first sent to add a bank account.
 */
public class KgiTelecomBillActivity extends BaseActivity implements BillAdapter2.OnItemClickListener {

  private List<KgiTelecomBillRow> billList = new ArrayList<>();
  private RecyclerView mRecyclerView;
  private BillAdapter2 adapter;
  private RelativeLayout billLayout;
  private TextView telecomNameText;
  private TextView phoneText;
  private TextView noticeText;
  private BottomButtonBar submitButton;

  private String telecomName;
  private String phoneNumber;
  private String operator;
  private String userId;
  private Boolean maskPhoneNumber;
  private Boolean maskUserId;

  private KgiTelecomBillRow telecomBill;
  private ArrayList<KgiTelecomBillRow> selectedBills;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_kgi_telecom_bill);
    setNavigationTitle(R.string.title_telecom_bill);
    initNavigationBar();

    telecomName = getIntent().getStringExtra("kgi_telecom_name");
    phoneNumber = getIntent().getStringExtra("kgi_phone_number");
    operator = getIntent().getStringExtra("kgi_operator");
    userId = getIntent().getStringExtra("kgi_user_id");
    // The masking flags default to true, so masking stays on when the caller omits these extras.
    maskPhoneNumber = getIntent().getBooleanExtra("kgi_mask_phone_number", true);
    maskUserId = getIntent().getBooleanExtra("kgi_mask_user_id", true);
    billList = (ArrayList<KgiTelecomBillRow>) getIntent().getSerializableExtra("kgi_telecom_bill_list");


    mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
    noticeText = (TextView) findViewById(R.id.notice_text);
    phoneText = (TextView) findViewById(R.id.phone_number_text);
    telecomNameText = (TextView) findViewById(R.id.telecom_name_text);
    submitButton = (BottomButtonBar) findViewById(R.id.submit);

    if (telecomName != null) {
      telecomNameText.setText(telecomName);
    }

    if (phoneNumber != null && maskPhoneNumber != null) {
      phoneText.setText(maskPhoneNumber ? AccountCipher.maskPhoneSafe(phoneNumber) : phoneNumber);
    }

    billLayout = (RelativeLayout) findViewById(R.id.bill_layout);
    // Only for this one operator name is the notice shown, saying the payment platform allows one
    // bill per payment. Any other name, or none, hides the notice and recenters the bill layout
    // instead.
    if(telecomName != null && telecomName.equals("中華電信")){
      noticeText.setText("因繳費合作平台規定，每次限繳一筆帳單。");
    } else {
      noticeText.setVisibility(View.GONE);
      LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) billLayout.getLayoutParams();
      // Scales 6 by DeviceMetricsUtil.density and truncates to int; with density 2.0 the bottom
      // margin is 12 pixels.
      params.setMargins(0, 0, 0, (int) (6 * DeviceMetricsUtil.density));
      params.gravity = Gravity.CENTER;
      billLayout.setLayoutParams(params);
    }

    submitButton.setOnClickListener(new AddAccountClickListener(this));

    //set recycler view and select the first bill
    adapter = new BillAdapter2(this, billList, this);
    LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
    mRecyclerView.setLayoutManager(mLayoutManager);
    mRecyclerView.setItemAnimator(new DefaultItemAnimator());
    mRecyclerView.setAdapter(adapter);
    // Only clearSelection is guarded; toggleSelection(0) runs even when the list is empty, so the
    // first bill is preselected whenever one exists.
    if (adapter.getItemCount() > 0)
      adapter.clearSelection();
    adapter.toggleSelection(0);
    // Builds telecomBill now so submitting without tapping a row pays the first bill.
    updateSelectedBill();

    PaymentVerifier.trackScreen(this, R.string.screen_kgi_telecom_bill);
  }

  final void showAddBankDialog() {
    BankRowRepository.getInstance();
    // At least one active bank row sends the user straight to payment; with none, a dialog offers
    // to add an account first.
    if (BankRowRepository.getActiveRows().size() > 0) {
      final Intent intent = new Intent(this, BankDebitPayActivity.class);
      intent.putExtra("kgi_source", "kgi_telecom");
      // telecomBill is the copy built by updateSelectedBill, so it reflects the most recent
      // selection.
      intent.putExtra("kgi_telecom_bill", telecomBill);
      intent.putExtra("kgi_mask_phone_number", maskPhoneNumber);
      intent.putExtra("kgi_mask_user_id", maskUserId);
      startActivityForResult(intent, 218);
      overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    } else {
      MessageDialog dialog = new MessageDialog(this, "尚無任何銀行帳戶，將新增銀行帳戶");
      dialog.cancelButton.setText("取消");
      dialog.confirmButton.setText("立即新增");
      final KgiTelecomBillActivity activity = this;
      dialog.listener = new  BaseDialog.BaseDialogCallback() {

        @Override
        public void onCancel2() {
        }

        @Override
        public void onConfirm() {
          Intent intent = new Intent(activity, AddBankAccountActivity.class);
          intent.putExtra("source", "kgi_bank");
          // Request code 215 makes onActivityResult call showAddBankDialog again whatever the
          // result code, so if an account now exists the payment screen opens; otherwise the
          // dialog is offered again.
          activity.startActivityForResult(intent, 215);
          activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
      };
      dialog.show();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case 215:
        showAddBankDialog();
        break;
      case 218:
        if(resultCode == RESULT_OK) {
          // Only an empty string keeps this screen open; a missing target (null) also passes the
          // check below and is forwarded as null.
          final String target = data.getExtras().getString("target");
          if (!"".equals(target)) {
            Intent intent = new Intent();
            intent.putExtra("target", target);
            setResult(RESULT_OK, intent);
            // Returning RESULT_OK with the target lets the caller continue the same way this
            // activity handled request 218.
            finish();
          }
        }
        break;
    }
  }

  @Override
  public final void onItemClick(int p) {
    if (adapter.getItemCount() > 0)
      adapter.clearSelection();
    adapter.toggleSelection(p);
    updateSelectedBill();
  }

  /**
   * Replaces selectedBills and telecomBill with new objects on every call, so no field from an
   * earlier selection carries over.
   */
  private void updateSelectedBill(){
    List<Integer> number = adapter.getSelectedPositions();
    selectedBills = new ArrayList<>();
    telecomBill = new KgiTelecomBillRow();
    if(billList != null && !billList.isEmpty()) {
      // Takes the first selected position; after clearSelection and one toggle this is the row
      // just chosen. It assumes a selection exists whenever the list is non-empty.
      selectedBills.add(billList.get(number.get(0)));
      telecomBill.setTelecom_no(billList.get(number.get(0)).getTelecom_no());
      telecomBill.setBill_no(billList.get(number.get(0)).getBill_no());
      telecomBill.setTxn_amount(billList.get(number.get(0)).getTxn_amount());
      telecomBill.setBill_date(billList.get(number.get(0)).getBill_date());
    }
    // Extras that were absent leave the matching telecomBill fields unset rather than blank.
    if(operator != null) {
      telecomBill.setOperator(operator);
    }
    if(telecomName != null) {
      telecomBill.setOperator_name(telecomName);
    }
    if(userId != null) {
      telecomBill.setIdno(userId);
    }
  }
}
