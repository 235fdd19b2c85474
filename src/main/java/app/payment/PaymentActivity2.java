/*
 * Runs the checkout screen for a payment request held in thirdWayInfo: it fills a TransactionRow
 * from the request, lists points, wallet balance and saved cards in grouped rows, and submits the
 * chosen split to the server. buildPaymentList builds the groups and pre-selects one. Adapter
 * callbacks (onSelectionChanged, onPointsToggled, onAddCreditCard) update the selection and
 * rebuild or refresh the list. The pay click splits the amount into points, balance, card and
 * other parts and picks a paymentMode. It then opens either the fingerprint dialog (answered by
 * PaymentAuthCallback) or the payment-code dialog, and both lead to PayConfirmDialog, whose
 * PaymentConfirmListener sends the request. responseListener and errorListener report the outcome
 * to PassengerAidlService and broadcast a leave action.
 */
package app.payment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.BalanceRow;
import tw.com.quavazo.android.pi.rows.CreditCardRow;
import tw.com.quavazo.android.pi.rows.PaymentInstrumentRow;
import tw.com.quavazo.android.pi.rows.ProfileRow;
import tw.com.quavazo.android.pi.rows.TransactionRow;
import tw.com.quavazo.android.pi.services.PassengerAidlService;
import app.ErrorCodeHelper;

/**
 * Fields without a private modifier are read and written directly by PaymentAuthCallback and
 * PaymentConfirmListener, so renaming or hiding them breaks those classes.
 */
public class PaymentActivity2 extends BaseActivity implements OnNavigationListener, PaymentAdapter2.PaymentListener {
    /**
     * The same BalanceRow object goes into both the points group and the balance group, so setting
     * its used flag in one group also sets it in the other.
     */
    private BalanceRow balanceRow;
    /**
     * This is the card attached to the transaction. buildPaymentList sets it through findCard, and
     * it changes only when the user selects a row tagged credit_card.
     */
    CreditCardRow mCard;
    /**
     * onCreate first loads the non-deleted cards here, and buildPaymentList then replaces that
     * list with the enabled cards before anything reads it.
     */
    private CopyOnWriteArrayList<CreditCardRow> creditCards;
    private List<PaymentInstrumentRow> paymentInstruments;
    /**
     * This string is appended to the payment code in the request. PaymentAuthCallback.onTokenUsed
     * sets it, and it is reset to empty before each fingerprint or code prompt.
     */
    String paymentCodeSuffix = "";

    private String partnerId;
    String partnerUserId, billId;
    private int pointsAmount = 0;
    /**
     * This value is passed to findCard. Once set to false by a restricted source, a successful
     * card add or the card-update broadcast, nothing here sets it back to true.
     */
    private boolean allowAllCards = true;
    /**
     * The pay click computes these four amounts. The fingerprint and code paths then copy them
     * into the transaction, so they must be set before either prompt is shown.
     */
    int cardUsed = 0, otherUsed = 0, pointsUsed = 0, balanceUsed = 0;

    /**
     * Groups are added in the order points ("1"), then "balance", then "credit_card". The points
     * group sits at index 0 only while pointsUnavailable is false, and onSelectionChanged relies
     * on this.
     */
    private List<PaymentGroup<String, Object>> paymentGroups;
    /**
     * This is true while the fingerprint dialog is up. It is cleared on fingerprint cancel, on
     * fingerprint unavailable, and on a wrong-code response.
     */
    boolean verifying = false;
    /**
     * A wrong-code response sets this to true, so the next prompt is the code dialog with its
     * error shown. showPaymentCodeDialog clears it after the dialog is shown.
     */
    private Boolean skipFido = false;
    /**
     * While true, buildPaymentList builds no points group and sets usePoints to false.
     * onSelectionChanged then also clears the item at group index 0.
     */
    private Boolean pointsUnavailable = false;

    /**
     * This stays null until buildPaymentList pre-selects an item or the adapter reports a choice.
     * The pay click shows a toast and stops while it is still null.
     */
    TaggedPosition selection;
    /**
     * This is a boxed Boolean that the pay click unboxes. It must be set first, by
     * buildPaymentList, onPointsToggled or setPointsEnabled.
     */
    private Boolean usePoints;
    BottomButtonBar submitButton;
    /**
     * The pay click sets the mode as follows: 1 is points plus card, 2 is card, 3 is points plus
     * balance, 4 is balance, 5 is points plus other, and 6 is other.
     */
    String paymentMode = "1";
    /**
     * This is the amount charged. It stays 0 until the pay click sets it to either the special
     * price or the full money.
     */
    private int money = 0;
    private boolean hasCreditCards = false, flagUnused = false, hasBalance = false;

    private PaymentAdapter2 adapter;
    private RecyclerView recyclerView;
    TransactionRow transaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        themeResId = R.style.Theme_PI;
        verifying = false;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment2);
        initToolbar();

        this.transaction = new TransactionRow();
        // The transaction number is stored as the receiver nickname and the fee starts at zero.
        // calculateFee recomputes the fee after a payment method is attached.
        transaction.setReceiverNickname(thirdWayInfo.transactionNo);
        transaction.setFee(0);
        transaction.setMoney(thirdWayInfo.money);

        partnerId = thirdWayInfo.partner_id;
        partnerUserId = thirdWayInfo.user_id;
        // returnUrl is kept as billId. PaymentConfirmListener sends it as bill_id, and the result
        // intents send returnUrl as the order id.
        billId = thirdWayInfo.returnUrl;

        submitButton = (BottomButtonBar) findViewById(R.id.submit_button);

        // The holder is created before BalanceRow.getInstance() is called, and
        // PaymentConfirmListener uses the same order.
        if (BalanceRowHolder.instance == null) {
            BalanceRowHolder.instance = new BalanceRowHolder();
        }
        balanceRow = BalanceRow.getInstance();
        // The points total is read once here. buildPaymentList does not refresh it, so the adapter
        // and the pay click keep using this value.
        pointsAmount = balanceRow.getPointsAmout();
        if (BalanceRowHolder.instance == null) {
            BalanceRowHolder.instance = new BalanceRowHolder();
        }
        balanceRow = BalanceRow.getInstance();

        String pointsControl = AppUtil.getInstance()
                .new EncryptedPrefs().getString("PREFS_POINTS", "POINT_DISABLED");
        // These presets run while money is still 0, so cardUsed becomes 0. The pay click
        // recomputes pointsUsed, cardUsed and paymentMode before any of them are sent.
        if (pointsControl.equals("POINT_DISABLED")) {
            pointsUsed = 0;
            cardUsed = money;
            paymentMode = "2";
        }

        submitButton.setOnClickListener(payClickListener);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this));

        // buildPaymentList, called just below, overwrites this list with the enabled cards.
        creditCards = CreditCardRepository.getInstance().getNonDeletedCards();

        // The adapter is still null at this point, so this first build creates it and attaches it
        // to the RecyclerView.
        buildPaymentList();

        IntentFilter filter = new IntentFilter("tw.com.quavazo.android.pi.services.action.ACTION_LATER_UPDATE_CARD");
        // This registration is paired with the unregister in onDestroy. The receiver calls
        // buildPaymentList whenever this action is broadcast.
        LocalBroadcastManager.getInstance(this).registerReceiver(cardUpdateReceiver, filter);
    }

    /**
     * Rebuilds every group from the card repository, the instrument store and the balance row,
     * pre-selects an item from the stored payment order, and then creates the adapter or pushes
     * the new data into it. onCreate, a successful card add and the card-update broadcast all call
     * it.
     */
    private void buildPaymentList() {
        if (transaction.isTaiPowerSource()) {
            allowAllCards = false;
            // For restricted sources, findCard gets 2 together with the now-false allowAllCards.
            // Every other source uses 0 with the current flag.
            mCard = CreditCardRepository.getInstance().findCard(2, allowAllCards);
        } else {
            mCard = CreditCardRepository.getInstance().findCard(0, allowAllCards);
        }

        creditCards = CreditCardRepository.getInstance().getEnabledCards();
        paymentInstruments = PaymentInstrumentStore.getInstance().getAll();

        // These flags are only ever set to true here. A rebuild that finds no cards or no deposit
        // leaves the earlier true value in place.
        if (creditCards.size() > 0) hasCreditCards = true;
        if (balanceRow.getDepositedAmount() > 0) hasBalance = true;

        paymentGroups = new ArrayList<>();

        if (!pointsUnavailable) {
            List<Object> pointsGroup = new ArrayList<>();
            pointsGroup.add(balanceRow);
            paymentGroups.add(new PaymentGroup<String, Object>("1", pointsGroup));
        } else {
            usePoints = false;
        }
        if (hasBalance) {
            List<Object> walletGroup = new ArrayList<>();
            walletGroup.add(balanceRow);
            paymentGroups.add(new PaymentGroup<String, Object>("balance", walletGroup));
        }
        // The credit_card group is always added, even with no cards. For restricted sources, cards
        // whose isEsun check fails are left out.
        List<Object> cards = new ArrayList<>();
        if (hasCreditCards) {
            for (CreditCardRow card : creditCards) {
                if (transaction.isTaiPowerSource() && !card.isEsun()) continue;
                cards.add(card);
            }
        }
        // The add-card placeholder is shown only while fewer than 6 enabled cards exist. With 5
        // cards it appears; with 6 it does not.
        if (CreditCardRepository.getInstance().getEnabledCards().size() < 6)
            cards.add("new_credit_card");
        paymentGroups.add(new PaymentGroup<String, Object>("credit_card", cards));

        // pre-select the first stored payment type that has a group; clear the others
        List<String> pList = PaymentOrderHelper.getPaymentTypes();
        flagUnused = false;
        // The stored types are tried in order, and the first one that matches a group wins.
        // flagUnused then skips every later type. Example: with types [balance, credit_card] and
        // groups [1, balance, credit_card], x=0 clears the points item, marks the balance row and
        // selects it, and then clears every card.
        for (int x = 0; x < pList.size(); x++) {
            if (!flagUnused) {
                for (int i = 0; i < paymentGroups.size(); i++) {
                    if (paymentGroups.get(i).key.equals(pList.get(x))) {
                        if ("credit_card".equals(paymentGroups.get(i).key)) {
                            // If the card group has no cards, the loop breaks without setting
                            // flagUnused, so the next stored type is tried. Groups after this one
                            // are not cleared in this pass.
                            if (!hasCreditCards) break;
                            for (Object e : paymentGroups.get(i).items) {
                                if (e instanceof CreditCardRow) {
                                    CreditCardRow card = (CreditCardRow) e;
                                    // Only the card whose id matches mCard is marked used and
                                    // becomes the selection, and it is tagged with the stored type
                                    // string.
                                    if (card.getId().equals(mCard.getId())) {
                                        card.setUsed(true);
                                        selection = new TaggedPosition(pList.get(x), card, -1);
                                    }
                                }
                            }
                        } else {
                            // For a non-card group every item is marked used, and the selection
                            // ends up on the group's last item.
                            for (Object e : paymentGroups.get(i).items) {
                                setItemUsed(e, true);
                                selection = new TaggedPosition(pList.get(x), e, -1);
                            }
                        }
                        flagUnused = true;
                    } else {
                        for (Object e : paymentGroups.get(i).items) {
                            setItemUsed(e, false);
                        }
                    }
                }
            }
        }

        // Later rebuilds reuse the same adapter and replace its groups, selection and points
        // state.
        if (adapter == null) {
            adapter = new PaymentAdapter2(this, paymentGroups, this, selection, usePoints, pointsAmount, transaction);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.updateData(paymentGroups, selection, usePoints, pointsAmount);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate, so broadcasts after destroy do not
        // rebuild the list.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cardUpdateReceiver);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 111 comes from onAddCreditCard. Only RESULT_OK rebuilds the list, and
            // it first locks allowAllCards to false.
            case 111:
                switch (resultCode) {
                    case RESULT_OK:
                        allowAllCards = false;
                        buildPaymentList();
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    @Override
    public void onSelectionChanged(TaggedPosition selection) {
        this.selection = selection;
        Object newObject = selection.value;
        int index = selection.position;

        ViewHolderInfo info = adapter.resolvePosition(index);
        // Clear the used flags outside the selected item; the points group (index 0)
        // is left alone unless points are unavailable.
        for (int i = 0; i < paymentGroups.size(); i++) {
            // The points group is skipped so that picking a payment method does not clear the
            // points row's used flag.
            if (!pointsUnavailable && (i == 0)) continue;
            if (i == info.position) {
                for (Object e : paymentGroups.get(info.position).items) {
                    // Items are matched with equals, so only the reported object is marked used.
                    // For example, choosing the second card clears the first card and the add-card
                    // placeholder.
                    if (e.equals(newObject))
                        setItemUsed(e, true);
                    else
                        setItemUsed(e, false);
                }
            } else {
                for (Object e : paymentGroups.get(i).items)
                    setItemUsed(e, false);
            }
        }
        // Choosing balance or other leaves mCard as it was. The auth paths still attach a non-null
        // mCard to the transaction in every mode.
        if (selection.tag.equals("credit_card"))
            mCard = (CreditCardRow) selection.value;

        adapter.updateData(paymentGroups, this.selection, usePoints, pointsAmount);
    }

    /**
     * Items of any other type, such as the add-card placeholder string, are ignored.
     */
    private static void setItemUsed(Object item, boolean used) {
        if (item instanceof CreditCardRow) {
            ((CreditCardRow) item).setUsed(used);
        } else if (item instanceof BalanceRow) {
            ((BalanceRow) item).setBalanceUsed(used);
        } else if (item instanceof PaymentInstrumentRow) {
            ((PaymentInstrumentRow) item).setUsed(used);
        }
    }

    @Override
    public void onAddCreditCard() {
        // Request code 111 must match the case in onActivityResult, or the list will not rebuild
        // after a card is added.
        startActivityForResult(new Intent(this, AddCreditCardActivity.class),
                111);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
    }

    @Override
    public void onPointsToggled(boolean isChecked) {
        // The incoming value is inverted here. If isChecked is true, usePoints ends false and
        // POINT_DISABLED is stored; if it is false, usePoints ends true and POINT_ENABLE is
        // stored.
        this.usePoints = isChecked;
        if (usePoints) {
            usePoints = false;
            AppUtil.EncryptedPrefs prefs = AppUtil.getInstance().new EncryptedPrefs();
            prefs.putString("PREFS_POINTS", "POINT_DISABLED");
            if (prefs.editor != null) {
                prefs.editor.apply();
            }
        } else {
            usePoints = true;
            AppUtil.EncryptedPrefs prefs = AppUtil.getInstance().new EncryptedPrefs();
            prefs.putString("PREFS_POINTS", "POINT_ENABLE");
            if (prefs.editor != null) {
                prefs.editor.apply();
            }
        }
        adapter.updateData(paymentGroups, selection, usePoints, pointsAmount);
    }

    @Override
    public void setPointsEnabled(boolean enabled) {
        // Sets the flag only. It does not write the preference or refresh the adapter.
        this.usePoints = enabled;
    }

    private View.OnClickListener payClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Users without a pay password get the PaymentVerifier confirm dialog instead of any
            // payment prompt.
            if (ProfileRow.getInstance().isHavePayPassward()) {
                // A null selection means buildPaymentList found nothing to pre-select and the user
                // has not picked anything.
                if (selection == null) {
                    Toast.makeText(PaymentActivity2.this,
                            "您的錢包沒有任何信用卡，請先新增信用卡再進行交易", Toast.LENGTH_SHORT).show();
                    return;
                }

                // A transaction flagged "Y" for discount charges the special price instead of the
                // full money.
                if ("Y".equals(transaction.getIsDiscount())) money = transaction.getSpecialPrice();
                else money = transaction.getMoney();

                // The selection tag decides which of the three branches below gets the remainder
                // that points do not cover.
                String type = selection.tag;

                // Points cover at most the charged amount. With money 500 and points 200, pointsUsed is
                // 200 and the card pays 300. With points 800, pointsUsed is 500 and the card pays
                // 0.
                if (usePoints) {
                    if (pointsAmount - money >= 0) {
                        pointsUsed = money;
                    } else {
                        pointsUsed = pointsAmount;
                    }
                } else {
                    pointsUsed = 0;
                }

                if ("balance".equals(type)) {
                    cardUsed = 0;
                    otherUsed = 0;
                    balanceUsed = balanceRow.getDepositedAmount();
                    // The balance share is the amount left after points, floored at 0. With money
                    // 500 and points 200, balanceUsed is 300.
                    balanceUsed = money - pointsUsed;
                    if (balanceUsed <= 0) balanceUsed = 0;
                } else if ("credit_card".equals(type)) {
                    balanceUsed = 0;
                    otherUsed = 0;
                    // With money 500 and points 200, cardUsed is 300. If points cover everything,
                    // cardUsed is 0.
                    cardUsed = money - pointsUsed;
                    if (cardUsed <= 0) cardUsed = 0;
                } else if ("other".equals(type)) {
                    balanceUsed = 0;
                    cardUsed = 0;
                    otherUsed = money - pointsUsed;
                    if (otherUsed <= 0) otherUsed = 0;
                }
                // An unknown tag keeps the previous paymentMode, and it also leaves the previous
                // amounts in place.
                if (usePoints && "credit_card".equals(type)) {
                    paymentMode = "1";
                } else if (usePoints && "balance".equals(type)) {
                    paymentMode = "3";
                } else if (usePoints && "other".equals(type)) {
                    paymentMode = "5";
                } else if ("credit_card".equals(type)) {
                    paymentMode = "2";
                } else if ("balance".equals(type)) {
                    paymentMode = "4";
                } else if ("other".equals(type)) {
                    paymentMode = "6";
                }

                // Balance plus points must cover the charged amount. With money 500 and points 200, a
                // balance of 300 passes. A balance of 299 shows the insufficient-balance toast and
                // no prompt appears.
                if (usePoints && "balance".equals(type)) {
                    if (money > (balanceRow.getDepositedAmount() + pointsUsed)) {
                        Toast.makeText(PaymentActivity2.this, "餘額不足，請選擇其他付款方式", Toast.LENGTH_SHORT).show();
                    } else {
                        String fingerprintControl = AppUtil.getInstance()
                                .new EncryptedPrefs().getString("PREFS_FIDO", "");
                        // Fingerprint is used only when skipFido is false and the PREFS_FIDO
                        // preference holds PREFS_FIDO_ENABLE. If the helper returns no dialog,
                        // nothing else is shown from this click.
                        if (!skipFido && fingerprintControl.equals("PREFS_FIDO_ENABLE")) {
                            paymentCodeSuffix = "";
                            FingerprintAuthHelper helper = new FingerprintAuthHelper(
                                    PaymentActivity2.this,
                                    new PaymentAuthCallback(PaymentActivity2.this));
                            DialogFragment dialog = helper.authenticate(false);
                            if (dialog != null && getSupportFragmentManager() != null) {
                                verifying = true;
                                dialog.show(getSupportFragmentManager(), FingerprintDialog.TAG);
                            }
                        } else {
                            paymentCodeSuffix = "";
                            showPaymentCodeDialog();
                        }
                    }
                } else if ("balance".equals(type)) {
                    // Without points, the whole amount must fit in the deposit. With money 500, a
                    // balance of 499 shows the toast.
                    if (money > balanceRow.getDepositedAmount()) {
                        Toast.makeText(PaymentActivity2.this, "餘額不足，請選擇其他付款方式", Toast.LENGTH_SHORT).show();
                    } else {
                        String fingerprintControl = AppUtil.getInstance()
                                .new EncryptedPrefs().getString("PREFS_FIDO", "");
                        if (!skipFido && fingerprintControl.equals("PREFS_FIDO_ENABLE")) {
                            paymentCodeSuffix = "";
                            FingerprintAuthHelper helper = new FingerprintAuthHelper(
                                    PaymentActivity2.this,
                                    new PaymentAuthCallback(PaymentActivity2.this));
                            DialogFragment dialog = helper.authenticate(false);
                            if (dialog != null && getSupportFragmentManager() != null) {
                                verifying = true;
                                dialog.show(getSupportFragmentManager(), FingerprintDialog.TAG);
                            }
                        } else {
                            paymentCodeSuffix = "";
                            showPaymentCodeDialog();
                        }
                    }
                } else {
                    // Card and other payments get no amount check here and go straight to
                    // fingerprint or the payment-code dialog.
                    String fingerprintControl = AppUtil.getInstance()
                            .new EncryptedPrefs().getString("PREFS_FIDO", "");
                    if (!skipFido && fingerprintControl.equals("PREFS_FIDO_ENABLE")) {
                        paymentCodeSuffix = "";
                        FingerprintAuthHelper helper = new FingerprintAuthHelper(
                                PaymentActivity2.this,
                                new PaymentAuthCallback(PaymentActivity2.this));
                        DialogFragment dialog = helper.authenticate(false);
                        if (dialog != null && getSupportFragmentManager() != null) {
                            verifying = true;
                            dialog.show(getSupportFragmentManager(), FingerprintDialog.TAG);
                        }
                    } else {
                        paymentCodeSuffix = "";
                        showPaymentCodeDialog();
                    }
                }
                // The status is set to "0" as soon as a prompt is started, even before a code is
                // entered.
                transaction.setStatus("0");
            } else
                PaymentVerifier.showConfirmDialog(PaymentActivity2.this, false);
        }
    };

    /**
     * Shows a locked code dialog, with its error shown after a wrong-code reply. Entering a code
     * copies the split amounts and mode into the transaction and opens the confirm dialog that
     * sends the request.
     */
    final void showPaymentCodeDialog() {
        PaymentCodeInputDialog dialog = new PaymentCodeInputDialog();
        if (skipFido) dialog.showError = true;
        dialog.locked = true;
        dialog.listener = new PaymentCodeInputDialog.OnCodeEnteredListener() {
            @Override
            public void onCodeEntered(String paymentCode) {
                transaction.setPaymentCode(paymentCode);
                transaction.setPaymode(paymentMode);

                transaction.setPointAmount(String.valueOf(pointsUsed));
                transaction.setBalanceAmount(balanceUsed);
                transaction.setCardAmount(cardUsed);
                transaction.setTransType("4");
                transaction.setOtherPaymentAmount(otherUsed);

                if (paymentMode.equals("6") || paymentMode.equals("5")) {
                    // Modes 5 and 6 come only from the "other" tag, so the selection value is cast
                    // to PaymentInstrumentRow here.
                    PaymentInstrumentRow instrument = (PaymentInstrumentRow) selection.value;
                    transaction.setOtherPayment(instrument);
                }
                // A non-null mCard is attached whatever the mode, including balance payments.
                if (mCard != null) transaction.setCard(mCard);

                // The fee is computed only after the amounts, the instrument and the card are all
                // set on the transaction.
                transaction.calculateFee();

                // Coordinates stored in preferences are copied into the transaction and later sent
                // as latitude and longitude. When nothing is stored, the default empty string is
                // used.
                String Latitude = AppUtil.getInstance()
                        .new EncryptedPrefs().getString("latitude", "");
                String Longitude = AppUtil.getInstance()
                        .new EncryptedPrefs().getString("longitude", "");

                if (Latitude != null && Longitude != null) {
                    transaction.setLatitude(Latitude);
                    transaction.setLongtitude(Longitude);
                }

                transaction.setStatus("0");

                PayConfirmDialog confirmDialog = new PayConfirmDialog(PaymentActivity2.this, transaction);
                confirmDialog.listener = new PaymentConfirmListener(PaymentActivity2.this, confirmDialog);
                confirmDialog.show();
            }
        };
        dialog.show(getSupportFragmentManager(), "PaymentCodeDialog");
        // skipFido is cleared after showing the dialog, so a later pay click can use fingerprint
        // again.
        skipFido = false;
    }

    /**
     * Both branches send third_way_fail with extraInfo as the back URL and returnUrl as the order
     * id. A timeout sends error code app_9999 and any other error sends app_4002, then each
     * reports the error and broadcasts the leave action.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            if (error instanceof TimeoutError) {
                Intent responseCheck = new Intent(PaymentActivity2.this,
                        PassengerAidlService.class);
                responseCheck.setAction("third_way_fail");
                responseCheck.putExtra("third_way_err_code", "app_9999");
                responseCheck.putExtra("third_way_back_url",
                        thirdWayInfo.extraInfo);
                responseCheck.putExtra("third_way_order_id",
                        thirdWayInfo.returnUrl);
                AppUtil.flushState();
                startService(responseCheck);
                Intent bcastLeave = new Intent();
                bcastLeave.setAction("tw.com.quavazo.android.pi.services.action.BCAST_CLIENT_LEAVE");
                LocalBroadcastManager.getInstance(PaymentActivity2.this)
                        .sendBroadcast(bcastLeave);
                AppUtil.reportException(error);
                return;
            }

            Intent responseCheck = new Intent(PaymentActivity2.this,
                    PassengerAidlService.class);
            responseCheck.setAction("third_way_fail");
            responseCheck.putExtra("third_way_err_code", "app_4002");
            responseCheck.putExtra("third_way_back_url",
                    thirdWayInfo.extraInfo);
            responseCheck.putExtra("third_way_order_id",
                    thirdWayInfo.returnUrl);
            AppUtil.flushState();
            startService(responseCheck);
            Intent bcastLeave = new Intent();
            bcastLeave.setAction("tw.com.quavazo.android.pi.services.action.BCAST_CLIENT_LEAVE");
            LocalBroadcastManager.getInstance(PaymentActivity2.this)
                    .sendBroadcast(bcastLeave);
            AppUtil.reportException(error);
        }
    };

    /**
     * If the outer status is not success, the server's err_code is reported. A wrong code asks
     * again, and success saves the transaction and reports third_way_success. Any exception thrown
     * in this method ends as app_4001.
     */
    Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            JSONObject txn;

            try {
                if ("success".equals(response.getString("status"))) {
                    JSONObject json = new JSONObject(response.getString("response"));
                    // wrong payment code: ask for the code again without fingerprint
                    if ("invalid_paymentcode".equals(json.getString("result"))
                            || ("failure".equals(json.getString("result"))
                            && json.has("err_code")
                            && ErrorCodeHelper.isCode821(json.getString("err_code")))) {
                        verifying = false;
                        // The submit button is re-enabled so the user can pay again after a wrong
                        // code.
                        submitButton.enable();

                        // Because skipFido is set just before the check, the fingerprint branch is
                        // skipped and the code dialog opens with its error shown.
                        skipFido = true;
                        String fingerprintControl = AppUtil.getInstance()
                                .new EncryptedPrefs().getString("PREFS_FIDO", "");
                        if (!skipFido && fingerprintControl.equals("PREFS_FIDO_ENABLE")) {
                            paymentCodeSuffix = "";
                            FingerprintAuthHelper helper = new FingerprintAuthHelper(
                                    PaymentActivity2.this,
                                    new PaymentAuthCallback(PaymentActivity2.this));
                            DialogFragment dialog = helper.authenticate(false);
                            if (dialog != null && getSupportFragmentManager() != null) {
                                verifying = true;
                                dialog.show(getSupportFragmentManager(), FingerprintDialog.TAG);
                            }
                        } else {
                            paymentCodeSuffix = "";
                            showPaymentCodeDialog();
                        }
                    } else if ("success".equals(json.getString("result"))) {
                        txn = json.getJSONObject("txn");
                        // Server transaction fields are merged into the same transaction object
                        // before it is saved.
                        transaction.setByJSONObject(txn);

                        try {
                            TransactionDao.getInstance().save(transaction);
                        } catch (SQLException e) {
                            AppUtil.reportException(e);
                            // The rethrown SQLException is caught by the outer catch. It is
                            // reported a second time and ends as third_way_fail with app_4001.
                            throw e;
                        }
                        // A balance refresh is queued when balance or points were spent. Point
                        // amount "200" queues one, while a card-only payment with "0" does not.
                        if (transaction.getBalanceAmount() > 0 ||
                                (transaction.getPointAmount() != null && Integer.parseInt(transaction.getPointAmount()) > 0)) {
                            BalanceHelper.enqueueBalanceUpdate(PaymentActivity2.this);
                        }

                        Intent responseCheck = new Intent(PaymentActivity2.this,
                                PassengerAidlService.class);
                        responseCheck.setAction("third_way_success");
                        responseCheck.putExtra("third_way_back_url",
                                thirdWayInfo.extraInfo);
                        responseCheck.putExtra("third_way_order_id",
                                thirdWayInfo.returnUrl);
                        AppUtil.flushState();
                        startService(responseCheck);
                        Intent bcastLeave = new Intent();
                        bcastLeave.setAction("tw.com.quavazo.android.pi.services.action.BCAST_CLIENT_LEAVE");
                        LocalBroadcastManager.getInstance(PaymentActivity2.this)
                                .sendBroadcast(bcastLeave);
                    } else {
                        // A result that is not success and has no err_code sends nothing, so the
                        // screen stays open.
                        if (json.has("err_code")) {
                            Intent responseCheck = new Intent(PaymentActivity2.this,
                                    PassengerAidlService.class);
                            responseCheck.setAction("third_way_fail");
                            responseCheck.putExtra("third_way_err_code",
                                    json.getString("err_code"));
                            responseCheck.putExtra("third_way_back_url",
                                    thirdWayInfo.extraInfo);
                            responseCheck.putExtra("third_way_order_id",
                                    thirdWayInfo.returnUrl);
                            AppUtil.flushState();
                            startService(responseCheck);
                            Intent bcastLeave = new Intent();
                            bcastLeave.setAction("tw.com.quavazo.android.pi.services.action.BCAST_CLIENT_LEAVE");
                            LocalBroadcastManager.getInstance(PaymentActivity2.this)
                                    .sendBroadcast(bcastLeave);
                        }
                    }
                } else {
                    Intent responseCheck = new Intent(PaymentActivity2.this,
                            PassengerAidlService.class);
                    responseCheck.setAction("third_way_fail");
                    responseCheck.putExtra("third_way_err_code",
                            response.getString("err_code"));
                    responseCheck.putExtra("third_way_back_url",
                            thirdWayInfo.extraInfo);
                    responseCheck.putExtra("third_way_order_id",
                            thirdWayInfo.returnUrl);
                    AppUtil.flushState();
                    startService(responseCheck);
                    Intent bcastLeave = new Intent();
                    bcastLeave.setAction("tw.com.quavazo.android.pi.services.action.BCAST_CLIENT_LEAVE");
                    LocalBroadcastManager.getInstance(PaymentActivity2.this)
                            .sendBroadcast(bcastLeave);
                }
            } catch (Exception e) {
                AppUtil.reportException(e);

                Intent responseCheck = new Intent(PaymentActivity2.this,
                        PassengerAidlService.class);
                responseCheck.setAction("third_way_fail");
                responseCheck.putExtra("third_way_err_code", "app_4001");
                responseCheck.putExtra("third_way_back_url",
                        thirdWayInfo.extraInfo);
                responseCheck.putExtra("third_way_order_id",
                        thirdWayInfo.returnUrl);
                AppUtil.flushState();
                startService(responseCheck);
                Intent bcastLeave = new Intent();
                bcastLeave.setAction("tw.com.quavazo.android.pi.services.action.BCAST_CLIENT_LEAVE");
                LocalBroadcastManager.getInstance(PaymentActivity2.this)
                        .sendBroadcast(bcastLeave);
            }
        }
    };

    private BroadcastReceiver cardUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this exact action rebuilds the list, and the rebuild first locks allowAllCards
            // to false.
            if (intent != null && intent.getAction() != null &&
                    intent.getAction().equals("tw.com.quavazo.android.pi.services.action.ACTION_LATER_UPDATE_CARD")) {
                allowAllCards = false;
                buildPaymentList();
            }
        }
    };
}
