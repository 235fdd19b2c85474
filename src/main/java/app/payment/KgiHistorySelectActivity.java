/*
 * Shows the user's recent KGI payment history, chosen by the "kgi_source" intent extra, and
 * returns the tapped entry to the caller through setResult before finishing. For credit cards it
 * loads the bill-ID history, deletes rows whose bank lookup yields no code, and lists the rest;
 * for telecom it lists the stored phone entries as they are. The clear button opens a confirmation
 * dialog, and on confirm ClearListener sends a delete request whose DeleteSuccessListener or
 * DeleteErrorListener then updates the local store and the visible containers. historyContainer,
 * emptyContainer and sourceType are package-visible so those listeners can read and toggle them.
 */
package app.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.KgiBillIdHistoryRow;
import tw.com.quavazo.android.pi.rows.KgiTelecomHistoryRow;
import tw.com.quavazo.android.pi.rows.ProfileRow;
import tw.com.quavazo.android.pi.rows.Row;

public class KgiHistorySelectActivity extends BaseActivity {

    private TextView titleView;
    /**
     * Toggled with emptyContainer so that exactly one of the two is visible at a time.
     */
    LinearLayout historyContainer;
    private TextView clearButton;
    private RecyclerView historyRecyclerView;
    private BillIdHistoryAdapter creditCardAdapter;
    private TelecomHistoryAdapter telecomAdapter;
    LinearLayout emptyContainer;
    /**
     * Either "kgi_creditcard" or "kgi_telecom". Any other value, or null, leaves the list without
     * an adapter, and a later clear then takes the telecom path.
     */
    String sourceType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kgi_history_select);
        setToolbarTitle(R.string.order_pay_switch_2);
        setupToolbar();

        // Null when the caller did not supply the extra.
        sourceType = getIntent().getStringExtra("kgi_source");

        titleView = (TextView) findViewById(R.id.title_text);
        historyContainer = (LinearLayout) findViewById(R.id.history_container);
        clearButton = (TextView) findViewById(R.id.clear_button);
        clearButton.setOnClickListener(new ClearListener(this));
        historyRecyclerView = (RecyclerView) findViewById(R.id.history_recyclerview);
        emptyContainer = (LinearLayout) findViewById(R.id.empty_container);

        if (sourceType != null && sourceType.equals("kgi_creditcard")) {
            titleView.setText("近期信用卡繳費的銷帳編號");

            if (BillIdHistory.instance == null) BillIdHistory.instance = new BillIdHistory();

            ArrayList<KgiBillIdHistoryRow> bills = BillIdHistory.getBillIdHistory();
            // Visibility is decided from the count before stale rows are deleted below, and
            // checked again after the reload.
            if (bills.size() > 0) {
                historyContainer.setVisibility(View.VISIBLE);
                emptyContainer.setVisibility(View.GONE);

                // 移除銀行代碼已找不到對應銀行的記錄
                for (KgiBillIdHistoryRow bill : bills) {
                    KgiBankDao.getInstance();
                    // The bank lookup is done once per bill, and a bill whose bank has a null code
                    // is removed from the database.
                    if (KgiBankDao.getByCode(bill.getBank_code()).getCode() == null) {
                        try {
                            if (BillIdHistory.instance == null) BillIdHistory.instance = new BillIdHistory();
                            try {
                                PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
                                if (helper.kgiBillIdHistoryDao == null) {
                                    helper.kgiBillIdHistoryDao = helper.getDao(KgiBillIdHistoryRow.class);
                                }
                                // Only the database row is deleted; the in-memory bills list is
                                // left unchanged during the loop, so iterating it cannot fail with
                                // a ConcurrentModificationException.
                                helper.kgiBillIdHistoryDao.delete(bill);
                            } catch (SQLException e) {
                                AppUtil.reportException(e);
                                // The rethrown exception is caught just below, so one failed
                                // delete is reported and the loop moves on to the next bill.
                                throw e;
                            }
                        } catch (Exception e) {
                            AppUtil.reportException(e);
                        }
                    }
                }

                if (BillIdHistory.instance == null) BillIdHistory.instance = new BillIdHistory();
                // Reloads the list so the adapter gets only the rows that survived. For example, 3
                // stored bills with 1 unknown bank leave 2 shown; if all 3 are unknown, the list
                // is empty and the empty view is shown.
                bills = BillIdHistory.getBillIdHistory();
                if (bills.size() == 0) {
                    historyContainer.setVisibility(View.GONE);
                    emptyContainer.setVisibility(View.VISIBLE);
                }
            } else {
                historyContainer.setVisibility(View.GONE);
                emptyContainer.setVisibility(View.VISIBLE);
            }

            // The adapter is attached even when the list is empty, so the RecyclerView always has
            // one in this branch.
            creditCardAdapter = new BillIdHistoryAdapter(bills);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
            historyRecyclerView.setLayoutManager(layoutManager);
            historyRecyclerView.setItemAnimator(new DefaultItemAnimator());
            historyRecyclerView.addItemDecoration(new ItemSpacingDecoration(this));
            historyRecyclerView.setAdapter(creditCardAdapter);

            final Activity activity = this;

            // A tap returns the bill ID, bank name and bank code with RESULT_OK, then closes the
            // screen.
            creditCardAdapter.itemClickListener = new BillIdHistoryAdapter.ItemClickListener() {
                @Override
                public void onItemClick(KgiBillIdHistoryRow bill) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("bill_id", bill.getBill_ID());
                    bundle.putString("bank_name", bill.getBank_name());
                    bundle.putString("bank_code", bill.getBank_code());
                    intent.putExtras(bundle);
                    activity.setResult(RESULT_OK, intent);
                    activity.finish();
                }
            };

        } else if (sourceType != null && sourceType.equals("kgi_telecom")) {
            titleView.setText("近期電信費的電話號碼");

            if (KgiTelecomHistoryStore.instance == null) KgiTelecomHistoryStore.instance = new KgiTelecomHistoryStore();

            // Unlike the credit card branch, telecom rows are not pruned before they are shown.
            ArrayList<KgiTelecomHistoryRow> telecoms = KgiTelecomHistoryStore.loadHistory();
            if (telecoms.size() > 0) {
                historyContainer.setVisibility(View.VISIBLE);
                emptyContainer.setVisibility(View.GONE);
            } else {
                historyContainer.setVisibility(View.GONE);
                emptyContainer.setVisibility(View.VISIBLE);
            }

            telecomAdapter = new TelecomHistoryAdapter(telecoms);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
            historyRecyclerView.setLayoutManager(layoutManager);
            historyRecyclerView.setItemAnimator(new DefaultItemAnimator());
            historyRecyclerView.addItemDecoration(new ItemSpacingDecoration(this));
            historyRecyclerView.setAdapter(telecomAdapter);

            final Activity activity = this;

            // A tap returns the telecom name, phone number and user ID with RESULT_OK, then closes
            // the screen.
            telecomAdapter.listener = new TelecomHistoryAdapter.OnTelecomSelectedListener() {
                @Override
                public void onTelecomSelected(KgiTelecomHistoryRow telecom) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("kgi_telecom_name", telecom.getTelecom_name());
                    bundle.putString("kgi_phone_number", telecom.getPhone());
                    bundle.putString("kgi_user_id", telecom.getUserid());
                    intent.putExtras(bundle);
                    activity.setResult(RESULT_OK, intent);
                    activity.finish();
                }
            };
        }


        final Activity activity = this;
        final int screenName = app.payment.R.string.ga_kgi_history_select_screen;
        // The screen view is tracked for every source value, including unrecognized ones.
        PaymentVerifier.trackScreen(activity, screenName);
    }

    /**
     * Serves as both the clear button's click handler and the confirmation dialog's callback, so
     * the two buttons of the dialog it opens report back to it.
     */
    private static final class ClearListener implements View.OnClickListener, BaseDialog.BaseDialogCallback {
        private KgiHistorySelectActivity activity;

        ClearListener(KgiHistorySelectActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(View view) {
            try {
                MessageDialog bonusPointDialog = new MessageDialog(activity, "全部清除後將無法復原記錄，\n 是否確定清除？");
                bonusPointDialog.confirmButton.setText("清除");
                bonusPointDialog.cancelButton.setText("返回");
                bonusPointDialog.show();
                // Registers this object so the dialog's confirm and cancel buttons reach onConfirm
                // and onCancel2.
                bonusPointDialog.listener = this;
            } catch (Exception e) {
                AppUtil.reportException(e);
            }
        }

        @Override
        public final void onCancel2() {

        }

        @Override
        public final void onConfirm() {
            try {
                if (activity.sourceType != null && activity.sourceType.equals("kgi_creditcard")) {
                    try {
                        activity.showProgress();

                        final Row profile = ProfileRow.getInstance();
                        final JSONObject jsonObject = new JSONObject();
                        jsonObject.put("user_id", profile.getId());
                        jsonObject.put("billing_type", "1");

                        final ApiRequest2 deleteHistoryRequest = new ApiRequest2(
                                AppUtil.getApiUrl("/api/user/bill/del"),
                                jsonObject,
                                new DeleteSuccessListener(activity),
                                new DeleteErrorListener(activity)
                        );
                        AppUtil.getInstance().addToRequestQueue(deleteHistoryRequest, false);
                    } catch (Exception e) {
                        new ConfirmDialog(activity, "資料處理發生錯誤，請重新操作。").show();
                        AppUtil.reportException(e);
                    }
                } else {
                    try {
                        activity.showProgress();

                        final Row profile = ProfileRow.getInstance();
                        final JSONObject jsonObject = new JSONObject();
                        jsonObject.put("user_id", profile.getId());
                        jsonObject.put("billing_type", "2");

                        final ApiRequest2 deleteHistoryRequest = new ApiRequest2(
                                AppUtil.getApiUrl("/api/user/bill/del"),
                                jsonObject,
                                new DeleteSuccessListener(activity),
                                new DeleteErrorListener(activity)
                        );
                        AppUtil.getInstance().addToRequestQueue(deleteHistoryRequest, false);
                    } catch (Exception e) {
                        new ConfirmDialog(activity, "資料處理發生錯誤，請重新操作。").show();
                        AppUtil.reportException(e);
                    }
                }
            } catch (Exception e) {
                AppUtil.reportException(e);
            }
        }
    }
}
