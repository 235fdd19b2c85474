/*
 * Lists the user's credit cards in a RecyclerView and sends a tap either to the card detail screen
 * or to the add-card screen. The adapter is rebuilt from CreditCardRepository on every resume,
 * after an OK result from the add or detail screens, and when the local later-update-card
 * broadcast arrives. That receiver is registered in onCreate and unregistered in onDestroy. The
 * add button checks the enabled-card count against 6 before the binding flow starts: a confirm
 * dialog whose OtpConfirmListener shows progress and then calls requestBinding, which posts the
 * stored token with response and error listeners built around this activity. Launch extras decide
 * whether a card detail opens at once and which deletestate that screen receives.
 */
package app.payment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.CreditCardRow;
import app.ErrorCodeHelper;

public class CreditCardListActivity extends BaseActivity implements CreditCardAdapter.OnCardSelectedListener {
    /**
     * Request codes let onActivityResult tell apart results from the add-card, card-detail and
     * binding screens.
     */
    private static final int REQUEST_ADD_CARD = 111;
    private static final int REQUEST_VIEW_CARD = 112;
    private static final int REQUEST_BINDING = 113;
    private RecyclerView recyclerView;
    /**
     * When fromUrl is set, openCardDetail sends the URL delete state even if isCoBranded is also
     * true.
     */
    private boolean fromUrl = false;
    /**
     * Becomes true only after the add button is pressed at the card limit, and stays true for
     * later detail screens opened by this activity instance.
     */
    private boolean isCoBranded = false;
    private boolean fromNotification = false;
    /**
     * Defaults to an empty string so openCardDetail never receives null when the extra is missing.
     */
    private String cardId = "";

    private BroadcastReceiver laterUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Returning early here keeps equals from being called on a null action.
            if (intent == null || intent.getAction() == null) {
                return;
            }
            if (intent.getAction().equals("tw.com.quavazo.android.pi.services.action.ACTION_LATER_UPDATE_CARD")) {
                refreshCards();
            }
        }
    };


    /**
     * refreshCards replaces this on every call, and onCardSelected reads its creditCards and
     * otherCards lists, so the two must be read from the same instance.
     */
    private CreditCardAdapter adapter;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it LocalBroadcastManager would keep
        // delivering to a destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(laterUpdateReceiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creditcard_list);
        setPageTitle("\u4fe1\u7528\u5361");
        setupToolbar();
        // Reset explicitly because only the limit branch of the add button ever sets it.
        isCoBranded = false;

        if (super.getIntent() != null) {
            fromUrl = super.getIntent().getBooleanExtra("urlin", false);
            fromNotification = super.getIntent().getBooleanExtra("notificationin", false);
            cardId = super.getIntent().getStringExtra("cardid");
            // getStringExtra returns null when the extra is absent, so it is normalised to the
            // empty default.
            if (cardId == null)
                cardId = "";
        }

        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        ImageView addCard = findViewById(R.id.add_credit_card_button_2);
        addCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreditCardRepository cardRepository = CreditCardRepository.getInstance();
                // Six or more enabled cards block binding; for example, 6 enabled cards show the
                // limit dialog, while 5 go on to the bind confirmation.
                int number = CreditCardRepository.getEnabledCards().size();
                if (number >= 6) {
                    isCoBranded = true;
                    // Passing false shows the limit text as the title, a second text as the body,
                    // and both buttons.
                    showCardLimitDialog(false);
                } else {
                    showBindConfirmDialog();
                }
            }
        });
        TextView link = findViewById(R.id.digital_card_link);
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://www.walletapp.example/card"));
                startActivity(i);
            }
        });

        // The detail screen opens before the list is filled; when this activity comes back,
        // onResume rebuilds the list.
        if (fromNotification) {
            openCardDetail(cardId);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("tw.com.quavazo.android.pi.services.action.ACTION_LATER_UPDATE_CARD");
        LocalBroadcastManager.getInstance(this).registerReceiver(laterUpdateReceiver, filter);

        PaymentVerifier.trackScreen(this, R.string.analy_creditcard_list);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding on every resume keeps the list current after any screen launched from here
        // closes.
        refreshCards();
    }

    private void openCardDetail(String id) {
        Intent intent = new Intent(this, CardDetailActivity.class);
        intent.putExtra("id", id);
        // The URL flag is checked first, so a screen reached from a URL always gets the URL delete
        // state.
        if (fromUrl) {
            intent.putExtra("deletestate", "isURLCoBranded");
        } else if (isCoBranded) {
            intent.putExtra("deletestate", "isCoBranded");
        }
        // An OK result for this code triggers a list refresh in onActivityResult.
        startActivityForResult(intent, REQUEST_VIEW_CARD);
        overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is acted on; Android calls onResume right after this, so an OK result
        // refreshes the list twice and other results still get the onResume refresh.
        switch (requestCode) {
            case REQUEST_ADD_CARD:
                switch (resultCode) {
                    case RESULT_OK:
                        refreshCards();
                        recyclerView.requestLayout();
                        break;
                }
                break;
            case REQUEST_VIEW_CARD:
                switch (resultCode) {
                    case RESULT_OK:
                        refreshCards();
                        recyclerView.requestLayout();
                        break;
                }
                break;
            case REQUEST_BINDING:
                switch (resultCode) {
                    case RESULT_OK: {
                        // The card update is queued before the dialog appears; the dialog hides
                        // its cancel button and content layout, so only confirm is visible even
                        // though cancel text is set.
                        BalanceHelper.enqueueCardUpdate(this);
                        String title = "\u8eab\u5206\u9a57\u8b49\u5b8c\u6210";
                        String content = "\u7a0d\u5f8c\u7cfb\u7d71\u5c07\u81ea\u52d5\u7d81\u5b9aPi\u4fe1\u7528\u5361\u81f3\u5e33\u865f\u4e2d\u3002";
                        MessageDialog builder = new MessageDialog(this, content, title);
                        builder.cancelButton.setVisibility(View.GONE);
                        builder.contentLayout.setVisibility(View.GONE);
                        builder.cancelButton.setText("\u53d6\u6d88");
                        builder.confirmButton.setText("\u78ba\u5b9a");
                        builder.show();
                    }
                    break;
                }
                break;
        }
    }

    /**
     * A new adapter is built on each call instead of notifying the old one. Non-deleted cards are
     * the displayed list and enabled cards are passed as the second list.
     */
    private void refreshCards() {
        CreditCardRepository cardRepository = CreditCardRepository.getInstance();
        CopyOnWriteArrayList<CreditCardRow> cards = CreditCardRepository.getNonDeletedCards();
        CopyOnWriteArrayList<CreditCardRow> enabledCards = CreditCardRepository.getEnabledCards();
        adapter = new CreditCardAdapter(this, cards, enabledCards, this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCardSelected(int position) {
        // Works out whether the tapped position is a card or the add-card item that the adapter
        // shows after the cards.
        CreditCardRow row = null;
        // The position right after the listed cards is the add-card item.
        if (adapter.creditCards.size() > 0 && adapter.creditCards.size() < 6) {
            if (position == adapter.creditCards.size()) {
                row = null;
            } else {
                row = adapter.creditCards.get(position);
            }
        } else if (adapter.creditCards.size() == 0) {
            row = null;
        } else if (adapter.otherCards.size() < 6) {
            if (position == adapter.creditCards.size()) {
                row = null;
            } else {
                row = adapter.creditCards.get(position);
            }
        } else {
            // With 6 or more cards and 6 or more others there is no add item, so every position
            // indexes a card directly.
            row = adapter.creditCards.get(position);
        }

        // A null row means the add item was tapped, so it opens AddCreditCardActivity under
        // REQUEST_ADD_CARD.
        if (row != null) {
            openCardDetail(row.getId());
        } else {
            Intent intent = new Intent(this, AddCreditCardActivity.class);
            startActivityForResult(intent, REQUEST_ADD_CARD);
            overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
        }
    }

    /**
     * Reads the token from EncryptedPrefs under key C3 (empty string if unset) and posts it as the
     * token field of the request_binding API. Success and failure are handled by
     * BindingResponseListener and BindingErrorListener, which both hold this activity.
     */
    void requestBinding() {
        try {
            JSONObject payload = new JSONObject();
            AppUtil app = AppUtil.getInstance();
            String token = app.new EncryptedPrefs((byte) 0).getString("C3", "");
            payload.put("token", token);
            ApiRequest2 request = new ApiRequest2(AppUtil.getApiUrl("/api/pipoints/card/request_binding"), payload,
                    new BindingResponseListener(this), new BindingErrorListener(this));
            AppUtil.getInstance().addToRequestQueue(request, false);
        } catch (Exception e) {
            AppUtil.reportException(e);
            hideProgress();
        }
    }

    /**
     * Confirming this dialog goes through OtpConfirmListener, which starts requestBinding.
     */
    void showBindConfirmDialog() {
        MessageDialog dialog = new MessageDialog(this, "\u9032\u884c\u7389\u5c71\u9280\u884cOTP\u9a57\u8b49\u5f8c\uff0c\u5c07\u70ba\u60a8\u7d81\u5b9aPi\u4fe1\u7528\u5361\u3002", "\u7acb\u5373\u7d81\u5b9aPi\u4fe1\u7528\u5361");
        dialog.cancelButton.setText("\u53d6\u6d88");
        dialog.confirmButton.setText("\u540c\u610f");
        dialog.listener = new OtpConfirmListener(this);
        dialog.show();
    }

    void showErrorDialog(String errCode, JSONObject response) {
        ConfirmDialog builder = null;

        // Code 819 gets a two-button dialog whose confirm opens IdentityActivity. builder stays
        // null on this branch, so the block below is skipped.
        if (ErrorCodeHelper.isCode819(errCode)) {
            String title = "\u5c1a\u672a\u586b\u5beb\u8eab\u5206\u8b49/\u5c45\u7559\u8b49\u865f";
            String content = "\u624b\u6a5f\u865f\u78bc\u6216\u8eab\u5206\u8b49/\u5c45\u7559\u8b49\u865f\u6709\u8aa4\uff0c\u8acb\u78ba\u8a8d\u8cc7\u6599\u662f\u5426\u6b63\u78ba\u6216\u6d3d\u5ba2\u670d\u70ba\u60a8\u8655\u7406\u3002";
            MessageDialog dialog = new MessageDialog(this, content, title);
            final String cancel = "\u53d6\u6d88";
            dialog.cancelButton.setText(cancel);
            final String confirm = "\u78ba\u5b9a";
            dialog.confirmButton.setText(confirm);
            dialog.listener = new IdentityVerifyListener(this);
            dialog.show();
        } else {
            // Any other code shows a one-button dialog whose message ErrorCodeHelper looks up
            // after taking in the server response.
            builder = new ConfirmDialog(this, ErrorCodeHelper.getInstance().withErrorMessage(response).getErrorMessage(errCode));
        }
        if (builder != null) {
            final String confirm = "\u78ba\u5b9a";
            builder.confirmButton.setText(confirm);
            builder.show();
        }
    }

    /**
     * The same limit string moves between the title and the body depending on isTitle. When
     * isTitle is true, the title is empty and the cancel button and content layout are hidden.
     */
    void showCardLimitDialog(boolean isTitle) {
        String messageTitle = isTitle?"":"\u4fe1\u7528\u5361\u7d81\u5361\u5f35\u6578\u5df2\u9054\u4e0a\u9650";
        String content = isTitle?"\u4fe1\u7528\u5361\u7d81\u5361\u5f35\u6578\u5df2\u9054\u4e0a\u9650":"\u8acb\u5148\u522a\u9664\u4efb\u4e00\u5f35\u5361\u7247\u5f8c\uff0c\u518d\u91cd\u65b0\u64cd\u4f5c\u4e00\u6b21\u3002";
        MessageDialog builder = new MessageDialog(this, content, messageTitle);
        final String cancel = "\u53d6\u6d88";
        builder.cancelButton.setText(cancel);
        if (isTitle) {
            builder.cancelButton.setVisibility(View.GONE);
            builder.contentLayout.setVisibility(View.GONE);
        }
        final String confirm = "\u78ba\u5b9a";
        builder.confirmButton.setText(confirm);
        builder.show();
    }

    /**
     * Shows a confirm-only dialog with an empty title. LimitDialogListener does nothing on either
     * button, so the dialog only informs the user.
     */
    void showEditLimitDialog() {
        String content = "\u4fe1\u7528\u5361\u7de8\u8f2f\u6b21\u6578\u5df2\u9054\u672c\u65e5\u4e0a\u9650\uff0c\u8acb\u9694\u65e5\u518d\u8a66\u3002";
        MessageDialog builder = new MessageDialog(this, content, "");
        final String cancel = "\u53d6\u6d88";
        builder.cancelButton.setText(cancel);
        builder.cancelButton.setVisibility(View.GONE);
        builder.contentLayout.setVisibility(View.GONE);
        final String confirm = "\u78ba\u5b9a";
        builder.confirmButton.setText(confirm);
        builder.listener = new LimitDialogListener(this);
        builder.show();
    }
}
