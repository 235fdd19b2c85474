/*
 * Shows the user's stored payment instruments in a list and lets them bind or unbind a
 * carrier-billing instrument. On creation it loads rows from PaymentInstrumentStore, falling back
 * to one unbound placeholder row. It then asks BalanceHelper for a card update and reloads the
 * list whenever the matching local broadcast arrives. Binding opens TermsActivity on a
 * profile-specific page. Unbinding posts a reversal request whose success response enqueues
 * another card update. An error response instead shows a message dialog.
 */
package app.payment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.Response;

import java.util.ArrayList;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.PaymentInstrumentRow;
import tw.com.quavazo.android.pi.rows.ProfileRow;

public class PaymentInstrumentListActivity extends BaseActivity implements PaymentInstrumentAdapter.PaymentInstrumentActionListener {
    /**
     * Reloads the list whenever the card-update broadcast arrives; it is registered in onCreate
     * and unregistered in onDestroy.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action;

            if (intent != null && intent.getAction() != null) {
                action = intent.getAction();

                if (action.equals("tw.com.quavazo.android.pi.services.action.ACTION_LATER_UPDATE_CARD")) {
                    // Empties the list the adapter currently holds before the field is pointed at
                    // a freshly fetched list.
                    rows.clear();
                    rows = PaymentInstrumentStore.getInstance().getAll();

                    // Keeps the screen from going blank: with no stored instruments the user still
                    // sees one row they can bind.
                    if (rows.size() == 0) {
                        addDefaultRow();
                    }

                    // Hands the new list object to the adapter, since rows was reassigned and the
                    // adapter would otherwise keep the old, now-cleared one.
                    PaymentInstrumentListActivity.this.adapter.setData(rows);
                }
            }
        }
    };

    private RecyclerView recyclerView;
    private PaymentInstrumentAdapter adapter;
    private ArrayList<PaymentInstrumentRow> rows;

    /**
     * Holds the single error dialog currently on screen so a new failure can close it first and no
     * dialogs pile up.
     */
    MessageDialog dialog;

    /**
     * Handles the reversal response: the body carries a "response" field whose value is itself a
     * JSON string holding "result" and, on failure, "err_message".
     */
    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            try {
                // Ends the loading state started in the unbind confirmation before parsing, so a
                // parse failure still clears it.
                PaymentInstrumentListActivity.this.onFinish();
                JSONObject responseJson = new JSONObject(response.getString("response"));

                if ("success".equals(responseJson.getString("result"))) {
                    // On success the list is not changed here; it is refreshed through the next
                    // card-update broadcast.
                    BalanceHelper.enqueueCardUpdate(PaymentInstrumentListActivity.this);
                } else {
                    String message = responseJson.getString("err_message");

                    // Dismisses any earlier error dialog before showing the new message.
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }

                    dialog = new MessageDialog(PaymentInstrumentListActivity.this, message);
                    dialog.confirmText("確定")
                            .withCancelGone()
                            .withResultGone()
                            .setCallback(new BaseDialog.BaseDialogCallback() {
                                @Override
                                public void onConfirm() {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                        dialog = null;
                                    }
                                }

                                @Override
                                public void onCancel2() {

                                }
                            })
                            .show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_instrument_list);
        setToolbarTitle("電信帳單綁定付款");

        initToolbar();

        // Same load-and-fallback rule as the broadcast receiver, so the first render and later
        // refreshes agree.
        rows = PaymentInstrumentStore.getInstance().getAll();

        if (rows.size() == 0) {
            addDefaultRow();
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        adapter = new PaymentInstrumentAdapter(this, this, rows);

        RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // Registers the receiver before enqueuing the update below, so a broadcast sent for that
        // update is not missed.
        IntentFilter filter = new IntentFilter("tw.com.quavazo.android.pi.services.action.ACTION_LATER_UPDATE_CARD");
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, filter);

        BalanceHelper.enqueueCardUpdate(this);
    }

    // Shows a single unbound FET row when no instruments are stored
    private void addDefaultRow() {
        try {
            // Replaces rows with a new list rather than adding to the existing one; if
            // construction throws, rows may be left as an empty list.
            rows = new ArrayList<>();

            PaymentInstrumentRow row = new PaymentInstrumentRow();


            row.setProvider("FET");

            row.setStatus(PaymentInstrumentRow.UNBIND);

            rows.add(row);
        } catch (Exception e) {
            AppUtil.reportException(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
    }

    @Override
    public void onUnbindClick(PaymentInstrumentRow row) {
        // Acts only on rows whose status is UNBIND, starting the binding flow for them; other rows
        // are ignored.
        if (row.getStatus().equals(PaymentInstrumentRow.UNBIND)) {
            String profileId = ProfileRow.getInstance().getId();

            Intent intent = new Intent();
            intent.setClass(this, TermsActivity.class);
            intent.putExtra("show_title", "綁定電信帳單付款");
            // The current profile id is appended to the binding page address, so ProfileRow must
            // already hold the signed-in profile.
            intent.putExtra("connect_url", "https://www.wallet.example/fetpayment/binding/request/" + profileId);
            // Passes TermsActivity the result path to watch for in the page.
            intent.putExtra("micro_payment_expected", "/fetpayment/binding/result?");
            startActivityForResult(intent, 301);
        }
    }

    @Override
    public void onBindClick(PaymentInstrumentRow row) {
        // Only rows already in BINDED status get the reversal confirmation.
        if (row.getStatus().equals(PaymentInstrumentRow.BINDED)) {
            MessageDialog dialog = new MessageDialog(this, "是否要解除綁定電信帳單付款？", "解除綁定電信帳單付款");
            // Switches the dialog to its second layout and binds the buttons from that view, so
            // the confirm and cancel labels apply there.
            dialog.firstStub.setVisibility(View.GONE);
            dialog.secondStub.setVisibility(View.VISIBLE);
            dialog.bindButtons(dialog.secondView)
                    .confirmText("解除綁定")
                    .cancelText("取消")
                    .setCallback(new BaseDialog.BaseDialogCallback() {
                        @Override
                        public void onConfirm() {
                            try {
                                // The loading indicator shown here is cleared by onFinish in
                                // responseListener.
                                PaymentInstrumentListActivity.this.showLoading();
                                String url = AppUtil.getApiUrl("/api/enterprise/fetpayment/binding/reversal");
                                JSONObject params = new JSONObject();

                                try {
                                    params.put("", "");
                                    ApiRequest2 request = new ApiRequest2(
                                            url
                                            , params
                                            , PaymentInstrumentListActivity.this.responseListener
                                            , PaymentInstrumentListActivity.this.errorListener
                                            , 120);
                                    // Queues the reversal call; its outcome arrives through
                                    // responseListener or errorListener.
                                    AppUtil.getInstance().addToRequestQueue(request, false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onCancel2() {

                        }
                    })
                    .show();
        }
    }

    @Override
    public void onSettingsClick() {
        // Opens the channels page in TermsActivity without expecting a result, unlike the binding
        // flow.
        Intent intent = new Intent();
        intent.setClass(this, TermsActivity.class);
        intent.putExtra("show_title", "適用通路");
        intent.putExtra("connect_url", "https://web.wallet.example/fetnet-channel/");
        startActivity(intent);
    }
}
