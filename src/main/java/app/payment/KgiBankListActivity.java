/*
 * Shows the card issuers a bill can be paid for, with a recent-payment history section above them,
 * and opens KgiBillPaymentActivity for the chosen entry, either directly or through the search
 * screen. onCreate first draws the list from the local KgiBankDao table. When the stored bank
 * timestamp is missing or old, it then fetches a fresh list from the server: a successful reply
 * replaces the table, and any failure rebuilds it from CardBankTable. Both paths end in
 * reloadSections, which rebuilds the sections from the DAO and BillIdHistory and hands them to one
 * shared adapter. Clearing the history goes through a confirmation dialog and a server request
 * answered by DeleteBillResponseListener or DeleteBillErrorListener.
 */
package app.payment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.KgiBankRow;
import tw.com.quavazo.android.pi.rows.KgiBillIdHistoryRow;
import tw.com.quavazo.android.pi.rows.ProfileRow;
import tw.com.quavazo.android.pi.rows.Row;

/**
 * The activity is passed to its adapter as the BankListListener, so row taps come back as
 * onBillClick, onBankClick and onMoreClick.
 */
public class KgiBankListActivity extends BaseActivity implements BankListAdapter.BankListListener {
    private RecyclerView recyclerView;
    private BankListAdapter bankAdapter;

    /**
     * This list is rebuilt from scratch on each reloadSections call, with the history group first
     * when it has rows and the issuer group after it.
     */
    private List<PaymentGroup<String, Object>> sections;

    /**
     * Holds seconds captured in onCreate. It is written to prefs only after a successful,
     * non-empty fetch, so a failed or empty fetch keeps the old value and the next launch fetches
     * again.
     */
    private String bankTimestamp;

    /**
     * Loading is hidden before parsing. A reply without a string "response" field throws here and
     * falls back to the built-in table; errors inside parseBankResponse are caught there instead.
     */
    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override public void onResponse(JSONObject response) {
            try {
                hideLoading();

                parseBankResponse(response.getString("response"));
            } catch (Exception e) {
                loadLocalBanks();

                e.printStackTrace();

                AppUtil.logUnknownError();
            }
        }
    };

    /**
     * A network failure also rebuilds the list from the built-in table, so the screen still gets
     * issuers.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override public void onErrorResponse(VolleyError error) {
            hideLoading();

            loadLocalBanks();

            error.printStackTrace();

            AppUtil.logUnknownError();
        }
    };

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kgi_bank_list);

        setToolbarTitle("選擇欲繳費信用卡");
        setToolbarIcon(R.drawable.ic_search);
        // The toolbar's search icon opens BankListActivity with request code 31, and
        // onActivityResult handles what it returns.
        setToolbarNavigationListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = new Intent(KgiBankListActivity.this, BankListActivity.class);
                startActivityForResult(intent, 31);
                overridePendingTransition(R.anim.slide_right_in, R.anim.hold);
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        LinearLayoutManager linearLayoutmanager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutmanager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this));

        // Shows whatever the local table already holds before any reply arrives; the fetch below
        // may replace it later.
        reloadSections();

        String prevTimestamp = AppUtil.getInstance().new EncryptedPrefs().getString("bank_timestamp", "");
        // Timestamps are whole seconds. With a stored value of 1000, a current value of 87400
        // gives a difference of 86400 and triggers a fetch, while 87399 does not.
        Long currentTimestamp = System.currentTimeMillis() / 1000L;

        bankTimestamp = currentTimestamp.toString();

        // the bank list is fetched again when it was never stored or is a day old
        if (prevTimestamp.equals("") || currentTimestamp - Long.parseLong(prevTimestamp) >= 86400L) {
            fetchBanksFromServer();
        }
    }

    private void fetchBanksFromServer() {
        try {
            showLoading();

            JSONObject postData = new JSONObject();
            postData.put("", "");

            String url = AppUtil.getApiUrl("/api/enterprise/kgi/transaction/acquire");

            ApiRequest2 request = new ApiRequest2(url, postData, responseListener, errorListener, null, null);

            AppUtil.getInstance().addToRequestQueue(request, false);
        } catch (Exception e) {
            hideLoading();

            loadLocalBanks();

            e.printStackTrace();
        }
    }

    /**
     * The "response" string is parsed as JSON a second time. Any exception, including a missing
     * field in one bank item, sends the list to the built-in table.
     */
    private void parseBankResponse(String response) {
        try {
            JSONObject data = new JSONObject(response);

            if ("success".equals(data.getString("result"))) {
                JSONArray bankArray = data.getJSONArray("banks");
                int length = bankArray.length();

                // An empty array leaves the table, the list on screen and the stored timestamp all
                // unchanged.
                if (length != 0) {
                    // The table is cleared before the new rows are saved. If reading an item then
                    // throws, the catch rebuilds the table from CardBankTable.
                    KgiBankDao.getInstance().deleteAll();

                    AppUtil.EncryptedPrefs prefs = AppUtil.getInstance().new EncryptedPrefs();
                    prefs.putString("bank_timestamp", bankTimestamp);
                    // The new timestamp is applied through the wrapper's editor, and only when
                    // that editor is present.
                    if (prefs.editor != null) {
                        prefs.editor.apply();
                    }

                    ArrayList<KgiBankRow> banks = new ArrayList<>();

                    for (int i = 0; i < length; i++) {
                        JSONObject item = bankArray.getJSONObject(i);

                        KgiBankRow bank = new KgiBankRow();
                        bank.setCode(item.getString("code"));
                        bank.setName(item.getString("name"));
                        bank.setFee(item.getString("fee"));
                        bank.setTip(item.getString("notice"));
                        // The sort value keeps the server's order: the first item gets 0, the
                        // second gets 1, and so on.
                        bank.setSort(i);

                        banks.add(bank);
                    }

                    KgiBankDao.getInstance().saveAll(banks);

                    reloadSections();
                }
            } else {
                loadLocalBanks();
            }
        } catch (Exception e) {
            loadLocalBanks();

            e.printStackTrace();

            AppUtil.logUnknownError();
        }
    }

    /**
     * Replaces the table with rows built from CardBankTable's parallel arrays, where index i of
     * each array describes one issuer. This requires names, bankInputTypes and bankPrompts to be
     * at least as long as bankCodes.
     */
    private void loadLocalBanks() {
        AppUtil.logUnknownError();
        try {
            KgiBankDao.getInstance().deleteAll();

            ArrayList<KgiBankRow> banks = new ArrayList<>();

            for (int i = 0, j = CardBankTable.bankCodes.length; i < j; i++) {
                KgiBankRow bank = new KgiBankRow();
                bank.setCode(CardBankTable.bankCodes[i]);
                bank.setName(CardBankTable.names[i]);
                // Unlike server rows, these rows also carry the code and name joined: code "A"
                // with name "B" gives "AB".
                bank.setCodeandname(CardBankTable.bankCodes[i] + CardBankTable.names[i]);
                bank.setFee(CardBankTable.bankInputTypes[i]);
                bank.setTip(CardBankTable.bankPrompts[i]);
                bank.setSort(i);

                banks.add(bank);
            }

            KgiBankDao.getInstance().saveAll(banks);

            reloadSections();
        } catch (Exception e) {
            // On failure the exception is only reported, and reloadSections is skipped.
            AppUtil.reportException(e);
        }
    }

    /**
     * Builds the history group and the issuer group, then shows them. History rows whose bank code
     * has no issuer in the table are deleted from the database first.
     */
    private void reloadSections() {
        sections = new ArrayList<>();

        // The instance is created lazily before each group of static BillIdHistory calls in this
        // class.
        if (BillIdHistory.instance == null) BillIdHistory.instance = new BillIdHistory();
        List<KgiBillIdHistoryRow> bill_id_history = BillIdHistory.getBillIdHistory();

        List<KgiBankRow> banks = KgiBankDao.getInstance().getAll();


        //bank_id_history 過濾掉 沒有存在banks中的 bill_id
        if (bill_id_history.size() > 0) {
            // Pruning runs only when the issuer table has rows, so an empty table leaves the
            // history untouched.
            if(banks.size() !=0) {
                for (KgiBillIdHistoryRow row : bill_id_history) {
                    KgiBankRow tmp = KgiBankDao.getInstance().getByCode(row.getBank_code());
                    // A history row whose looked-up issuer has no code is deleted from the
                    // database.
                    if (tmp.getCode() == null) {
                        try {
                            if (BillIdHistory.instance == null) BillIdHistory.instance = new BillIdHistory();
                            try {
                                PiDatabaseHelper helper = PiDatabaseHelper.getInstance();
                                // The DAO is fetched once and stored on the helper, and later
                                // calls reuse it.
                                if (helper.kgiBillIdHistoryDao == null) {
                                    helper.kgiBillIdHistoryDao = helper.getDao(KgiBillIdHistoryRow.class);
                                }
                                helper.kgiBillIdHistoryDao.delete(row);
                            } catch (SQLException e) {
                                AppUtil.reportException(e);
                                // The rethrown exception lands in the outer catch, which reports
                                // it again; the loop then moves on to the next history row.
                                throw e;
                            }
                        } catch (Exception e) {
                            AppUtil.reportException(e);
                        }
                    }
                }
            }
            if (BillIdHistory.instance == null) BillIdHistory.instance = new BillIdHistory();
            // History is read again after pruning, so deleted rows don't appear. If every row was
            // removed, the history group is left out.
            List<KgiBillIdHistoryRow> kgiBankRows2 = BillIdHistory.getBillIdHistory();
            if (kgiBankRows2.size() > 0) {
                List<Object> historyItems = new ArrayList<>();
                historyItems.addAll(kgiBankRows2);
                sections.add(new PaymentGroup<String, Object>("近期信用卡繳費紀錄", historyItems));
            }
        }

        // The issuer group is always added, even when the table is empty.
        List<Object> kgiBankRows = new ArrayList<>();
        kgiBankRows.addAll(banks);
        sections.add(new PaymentGroup<String, Object>("信用卡發卡機構", kgiBankRows));

        // The adapter is created and attached on the first call; later calls hand it the new
        // sections.
        if (bankAdapter == null) {
            bankAdapter = new BankListAdapter(this, sections, this);
            recyclerView.setAdapter(bankAdapter);
        } else {
            bankAdapter.replaceSections(sections);
        }
    }

    /**
     * A history tap passes the saved bill id, bank name and bank code, while onBankClick passes
     * only the code. Both use request code 217.
     */
    @Override public void onBillClick(KgiBillIdHistoryRow row) {
        Intent intent = new Intent(this, KgiBillPaymentActivity.class);
        intent.putExtra("bill_id", row.getBill_ID());
        intent.putExtra("bank_name", row.getBank_name());
        intent.putExtra("bank_code", row.getBank_code());
        startActivityForResult(intent, 217);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    /**
     * The confirm listener is set after show(), which still happens before any button press.
     * deleteBill only queues the request, so the reloadSections call in onConfirm runs before
     * DeleteBillResponseListener clears the history.
     */
    @Override public void onMoreClick() {
        try {
            MessageDialog dialog = new MessageDialog(this, "全部清除後將無法恢復紀錄，\n 是否確定清除？");
            dialog.confirmButton.setText("清除");
            dialog.cancelButton.setText("返回");
            dialog.show();
            dialog.listener = new BaseDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    try {
                        deleteBill("1");
                        reloadSections();
                    } catch (Exception e) {
                        AppUtil.reportException(e);
                    }
                }
                @Override
                public void onCancel2() {
                }
            };


        } catch (Exception e) {
            AppUtil.reportException(e);
        }
    }


    /**
     * Sends id as billing_type along with the current profile's id. The reply goes to
     * DeleteBillResponseListener or DeleteBillErrorListener, and each of them closes the spinner
     * opened here.
     */
    private void deleteBill(String id) {
        try {
            showLoading();
            Row profile = ProfileRow.getInstance();

            JSONObject params = new JSONObject();
            params.put("user_id", profile.getId());
            params.put("billing_type", id);

            String apiUrl = AppUtil.getApiUrl("/api/user/bill/del");

            ApiRequest2 request = new ApiRequest2(apiUrl, params, new DeleteBillResponseListener(this),
                    new DeleteBillErrorListener(this));

            AppUtil.getInstance().addToRequestQueue(request, false);
        } catch (Exception e) {
            new ConfirmDialog(this, "資料處理發生錯誤，請重新操作。").show();
            AppUtil.reportException(e);
        }
    }


    @Override public void onBankClick(KgiBankRow row) {
        Intent intent = new Intent(this, KgiBillPaymentActivity.class);
        intent.putExtra("bank_code", row.getCode());
        startActivityForResult(intent, 217);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 217:
                if (resultCode == RESULT_OK) {
                    // A RESULT_OK from the payment screen needs a "target" extra; "kgi_finish"
                    // closes this list as well.
                    String target = data.getExtras().getString("target");

                    if ("kgi_finish".equals(target)) {
                        finish();
                    } else if ("kgi_continue".equals(target)) {
                        // stays on the bank list
                    }
                }
                break;

            case 31:
                switch (resultCode) {
                    case RESULT_OK:
                        // The search screen returns the chosen bank_code. It is looked up locally
                        // and, when found, the payment screen opens for it with request code 217.
                        String bankCode = data.getExtras().getString("bank_code");

                        KgiBankRow item = KgiBankDao.getInstance().getByCode(bankCode);

                        if (item != null) {
                            Intent intent = new Intent(KgiBankListActivity.this, KgiBillPaymentActivity.class);
                            intent.putExtra("bank_code", item.getCode());
                            startActivityForResult(intent, 217);
                            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                        }

                        break;

                    case RESULT_CANCELED:
                        break;
                }
                break;
        }
    }
}
