/*
 * Lets the user choose how to pay the transaction passed in the txn extra and carries the payment
 * through to a result screen. refreshPaymentGroups builds the option groups that PaymentAdapter2
 * shows and preselects one. A tap on pay splits the amount into points, balance, card and other
 * parts, then asks for a fingerprint or a payment code. PinDialogListener or showPaymentCodeDialog
 * copies those parts onto the transaction and opens PayConfirmDialog, whose ConfirmListener reads
 * the package-private fields here and queues the request. apiPayListener or successListener then
 * saves the result and starts the next screen, passing the caller's result on.
 */
package app.payment;

import android.app.Activity;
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
import com.android.volley.VolleyError;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.quavazo.android.pi.exceptions.InvalidRequestException;
import tw.com.quavazo.android.pi.rows.BalanceRow;
import tw.com.quavazo.android.pi.rows.BillRow;
import tw.com.quavazo.android.pi.rows.CreditCardRow;
import tw.com.quavazo.android.pi.rows.FriendRow;
import tw.com.quavazo.android.pi.rows.PaymentInstrumentRow;
import tw.com.quavazo.android.pi.rows.ProfileRow;
import tw.com.quavazo.android.pi.rows.TalkMemberRow;
import tw.com.quavazo.android.pi.rows.TalkMessageRow;
import tw.com.quavazo.android.pi.rows.TalkRoomRow;
import tw.com.quavazo.android.pi.rows.TransactionRow;
import app.ErrorCodeHelper;

/**
 * Fields without private are read and written by ConfirmListener and PinDialogListener, so a
 * change to their meaning reaches those classes too.
 */
public class ParkingFeePaymentActivity extends BaseActivity implements PaymentAdapter2.PaymentListener {

    private RecyclerView recyclerView;
    private PaymentAdapter2 paymentAdapter;
    private List<PaymentGroup<String, Object>> paymentGroups;

    /**
     * Card used for payment: set from CreditCardRepository.findCard in refreshPaymentGroups and
     * from a card choice in onSelectionChanged. It is copied onto the transaction at verification
     * when non-null.
     */
    CreditCardRow mCard = null;
    private CopyOnWriteArrayList<CreditCardRow> creditCards;
    private List<PaymentInstrumentRow> otherPayments;
    private BalanceRow balance;
    /**
     * Second argument to findCard. It starts true and is set false for power-bill transactions and
     * whenever the list is rebuilt after a card update or a new card.
     */
    private boolean loadCards = true;
    private int pointsAmount = 0;

    /**
     * Deserialized from the txn extra and changed in place as verification and responses fill it.
     */
    TransactionRow transaction;
    String source;
    /**
     * Assigned only by fixed mode in refreshPaymentGroups, by onPointsToggled and by
     * setPointsEnabled; the pay click unboxes it.
     */
    private Boolean pointsEnabled;
    /**
     * Its tag is the group key (balance, other or credit_card) that the pay click turns into a
     * payment mode.
     */
    TaggedPosition selectedPayment; // 目前選取的支付選項
    BottomButtonBar loadingView; // 付款按鈕
    private boolean hasCreditCards = false;
    private boolean hasOtherPayments = false;
    private boolean hasBalance = false;
    private boolean isOnlyPiPoint = false;
    /**
     * Generated once per activity and sent as c in the request bodies.
     */
    String nonce;
    boolean pinDialogShown = false;
    /**
     * Fingerprint token that ConfirmListener appends to the payment code; set to empty before each
     * new prompt so an earlier token is not sent again.
     */
    String pinCode = "";

    /**
     * When true the points group is not built and pointsEnabled is set false; it is set for the
     * two insurance sources and for isP2pTrasnType() transactions.
     */
    private Boolean fixedPaymentMode = false;
    String paymentMode = "1"; // 紀錄 RESTFUL param：/* 支付扣款方式，1:combine點 + 信 2:直接扣信用卡 3:combine點 + 餘額 4:直接扣餘額 5:combine點 + 其他金融工具 6:直接扣其他金融工具 7:全數P幣
    /**
     * These four amounts are worked out by the pay click and copied onto the transaction when
     * verification succeeds.
     */
    int pointsUsed = 0;
    int balanceUsed = 0;
    int cardUsed = 0;
    int otherUsed = 0;
    /**
     * Set after error code 821 so that the next prompt skips the fingerprint and shows the code
     * dialog with its error flag; showPaymentCodeDialog clears it.
     */
    private Boolean skipFido = false;
    /**
     * Amount due for the current tap: the special price when discounted, else the plain money.
     */
    private int money = 0;

    /**
     * Order matters here: the views and the balance are read before refreshPaymentGroups, and
     * fixedPaymentMode has to be settled before it runs because it decides whether the points
     * group exists.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        themeResId = R.string.screen_parking_fee_payment;
        pinDialogShown = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parking_fee_payment);
        initViews();
        loadingView = (BottomButtonBar)findViewById(R.id.pay_button);
        nonce = AccountCipher.randomString(16);

        // Sets BalanceRowHolder.instance before BalanceRow.getInstance() is read.
        if (BalanceRowHolder.instance == null) BalanceRowHolder.instance = new BalanceRowHolder();
        balance = BalanceRow.getInstance();
        pointsAmount = balance.getPointsAmout();
        source = getIntent().getStringExtra("source");
        // The intent has to carry a TransactionRow under txn, since isOnlyPiPoint is read from it
        // right away.
        transaction = (TransactionRow) getIntent().getSerializableExtra("txn");
        isOnlyPiPoint = transaction.isOnlyPiPoint();

        // The two insurance sources pay only by card, so points are set to zero and the points
        // group will not be built.
        if ("fubon_bill_query".equals(source) || "fubon_scan".equals(source)) {
            fixedPaymentMode = true;
            pointsUsed = 0;
        }

        // 預設不打開Ｐ幣支付，除非用戶有切換。
        if (AppUtil.getInstance().new EncryptedPrefs().getString("PREFS_POINTS", "POINT_DISABLED")
                .equals("POINT_DISABLED")) { pointsUsed = 0; cardUsed = money; paymentMode = "2"; }
        // The preference check just above makes mode 2 the default, with points off, when
        // PREFS_POINTS is unset or disabled. money is still 0 at that point, and the click
        // listener works out every amount again on each tap.
        loadingView.setOnClickListener(payClickListener);

        // A points-only transaction with a positive point balance stores POINT_ENABLE for later
        // reads of the preference; pointsEnabled itself is not changed here.
        if (isOnlyPiPoint) {
            if ( 0 < balance.getPointsAmout() ) { // 有 P 幣
                AppUtil.EncryptedPrefs prefs = AppUtil.getInstance().new EncryptedPrefs();
                prefs.putString("PREFS_POINTS", "POINT_ENABLE");
                if (prefs.editor != null) prefs.editor.apply();
            }
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new ItemSpacingDecoration(this));

        // refreshPaymentGroups replaces this list right away with the enabled cards.
        creditCards = CreditCardRepository.getInstance().getNonDeletedCards();
        // Has to run before refreshPaymentGroups, which reads fixedPaymentMode.
        if (transaction.isP2pTrasnType()) fixedPaymentMode = true;
        refreshPaymentGroups();

        // 註冊卡片更新的廣播，收到後重新拿取卡片列表
        IntentFilter laterUpdateFilter = new IntentFilter("tw.com.quavazo.android.pi.services.action.ACTION_LATER_UPDATE_CARD");
        // Removed in onDestroy; on the update action the receiver rebuilds the groups without
        // reloading cards.
        LocalBroadcastManager.getInstance(this).registerReceiver(laterUpdateReceiver, laterUpdateFilter);
    }

    /**
     * Rebuilds all groups from the repositories on each call and works out the default selection
     * again. The adapter is created on the first call and only updated after that.
     */
    private void refreshPaymentGroups() {
        // Power-bill transactions look up the card with 2 and with loadCards forced to false;
        // others use 0 and the current loadCards.
        if (transaction.isTaiPowerSource()) {
            loadCards = false;
            mCard = CreditCardRepository.getInstance().findCard(2, loadCards);
        } else {
            mCard = CreditCardRepository.getInstance().findCard(0, loadCards);
        }
        creditCards = CreditCardRepository.getInstance().getEnabledCards();
        otherPayments = PaymentInstrumentStore.getInstance().getAll();

        // -------- 以下依各種狀況放入付款選項 --------
        if (0 < creditCards.size()) hasCreditCards = true;
        // Other instruments are offered only outside p2p, power-bill and parking-fee transactions,
        // only for the mpos_order or donation source or one role name, and only when at least one
        // instrument exists.
        if (!transaction.isP2pTrasnType() && !transaction.isTaiPowerSource() && !transaction.isParkingFeeSource()
                && ("mpos_order".equals(source) || "donation".equals(source) || (transaction.getRoleName() != null && transaction.getRoleName().equals("yo_woo")))
                && 0 < otherPayments.size()) { hasOtherPayments = true; }
        // Balance is offered when money is deposited, except for power bills and the two insurance
        // sources.
        if (!transaction.isTaiPowerSource() && 0 < balance.getDepositedAmount()
                && !"fubon_bill_query".equals(source) && !"fubon_scan".equals(source)) { hasBalance = true; }

        // The group order is points (key 1), balance, other, then credit_card; onSelectionChanged
        // expects the points group at index 0 whenever it exists.
        paymentGroups = new ArrayList<>();
        if (!fixedPaymentMode) {
            List<Object> pointSelection = new ArrayList<>(); pointSelection.add(balance);
            paymentGroups.add(new PaymentGroup<>("1", pointSelection));
        } else { pointsEnabled = false; }
        // A points-only transaction shows just the points group and skips preselection, which
        // leaves selectedPayment as it was; the pay click does not read it in that case.
        if (!isOnlyPiPoint) {
            if (hasBalance) {
                List<Object> balList = new ArrayList<>(); balList.add(balance);
                paymentGroups.add(new PaymentGroup<>("balance", balList));
            }
            if (hasOtherPayments) {
                List<Object> other_instruments = new ArrayList<>();
                for (PaymentInstrumentRow instrument : otherPayments) { other_instruments.add(instrument); }
                paymentGroups.add(new PaymentGroup<>("other", other_instruments));
            }
            List<Object> selectedCreditCards = new ArrayList<>();
            if (hasCreditCards) {
                for (CreditCardRow creditCard:creditCards) {
                    if (transaction.isTaiPowerSource() && !creditCard.isEsun()) { // 繳電費時略過不支援的卡
                        continue;
                    }
                    selectedCreditCards.add(creditCard);
                }
            }

            // Adds a placeholder entry while fewer than six cards are enabled; it is not a row
            // object, so setItemUsed and the card matching below skip it.
            if (CreditCardRepository.getInstance().getEnabledCards().size() < 6) //僅開放6張卡
                selectedCreditCards.add("new_credit_card");

            // The card group is added even when it is empty, so it always exists for the selection
            // walk.
            paymentGroups.add(new PaymentGroup<>("credit_card", selectedCreditCards));

            // ---------------- 選擇支付選項 start ----------------

            List<String> securedPaymentOrder = PaymentOrderHelper.getPaymentTypes(); boolean breaker = false;

            // Walks the secured order and stops at the first type that has a group; in that pass
            // every non-matching group is cleared. Example: if credit_card comes first but no card
            // exists, the inner break leaves breaker false and the next type is tried.
            for (int it =0; it < securedPaymentOrder.size(); it++) {

                if (!breaker) {

                    for (int gp =0; gp < paymentGroups.size(); gp++) {

                        if (paymentGroups.get(gp).key.equals(securedPaymentOrder.get(it))) {

                            if("credit_card".equals(paymentGroups.get(gp).key)){

                                if(!hasCreditCards) break;

                                List<Object> items = paymentGroups.get(gp).items;

                                for(int itm= 0 ;itm < items.size();itm++){

                                    Object item = items.get(itm);

                                    if(item instanceof CreditCardRow){

                                        // Only the card whose id equals mCard's is marked used and
                                        // selected; if none matches, breaker is still set below
                                        // and nothing is selected.
                                        if (((CreditCardRow)item).getId().equals(mCard.getId())) {

                                            ((CreditCardRow)item).setUsed(true);
                                            selectedPayment = new TaggedPosition(securedPaymentOrder.get(it), item, -1);

                                        }

                                    }

                                }

                            }else {

                                List<Object> items = paymentGroups.get(gp).items;

                                // Every item of a non-card group is marked used, and the selection
                                // ends on the last item: with two other instruments, both are
                                // flagged and the second is selected.
                                for (int or = 0; or < items.size(); or++) {

                                    Object item = items.get(or);
                                    setItemUsed(item, true);
                                    selectedPayment = new TaggedPosition(securedPaymentOrder.get(it), item, -1);

                                }
                            }

                            breaker = true;
                        }else { // 其它 Payment Method and Group 領域清空
                            List<Object> items = paymentGroups.get(gp).items;
                            for(int bb=0; bb < items.size(); bb++) { setItemUsed(items.get(bb), false); }
                        }
                    }
                }
            }

        } // if (!isOnlyPiPoint)

        // Created once; later rebuilds from a broadcast or a new card push the new lists into the
        // same adapter.
        if (paymentAdapter == null) {
            paymentAdapter = new PaymentAdapter2(ParkingFeePaymentActivity.this, paymentGroups, this, selectedPayment, pointsEnabled, pointsAmount, transaction);
            recyclerView.setAdapter(paymentAdapter);
        } else {
            paymentAdapter.updateData(paymentGroups, selectedPayment, pointsEnabled, pointsAmount);
        }
    }

    /**
     * Writes the split stored on the transaction into paymentMethod and puts that into body;
     * ConfirmListener's water and generic branches use it. Points are added for modes 1, 3 and 7
     * when the parsed amount is above zero, and a non-numeric amount throws NumberFormatException.
     * Modes 1-2, 3-4 and 5-6 add the card, balance or other entry with a non-positive subtotal
     * sent as 0; mode 7 adds points only.
     */
    void putPaymentMethod(JSONObject body, JSONObject paymentMethod) throws JSONException {
        if ((transaction.getPaymode().equals("1") || transaction.getPaymode().equals("3") || transaction.getPaymode().equals("7"))
                && Integer.parseInt(transaction.getPointAmount()) > 0) {
            JSONObject pointObj = new JSONObject();
            if (BalanceRowHolder.instance == null) BalanceRowHolder.instance = new BalanceRowHolder();
            pointObj.put("id", BalanceRow.getInstance().getPointId());
            pointObj.put("subtotal", Integer.parseInt(transaction.getPointAmount()));
            paymentMethod.put("pipoint", pointObj);
        }
        if (transaction.getPaymode().equals("1") || transaction.getPaymode().equals("2")) {
            JSONObject cardObj = new JSONObject();
            cardObj.put("id", transaction.getCardId());
            if (transaction.getCardAmount() > 0) {
                cardObj.put("subtotal", transaction.getCardAmount());
            } else {
                cardObj.put("subtotal", 0);
            }
            paymentMethod.put("credit_card", cardObj);
        } else if (transaction.getPaymode().equals("3") || transaction.getPaymode().equals("4")) {
            JSONObject balanceObj = new JSONObject();
            if (BalanceRowHolder.instance == null) BalanceRowHolder.instance = new BalanceRowHolder();
            balanceObj.put("id", BalanceRow.getInstance().getId());
            if (transaction.getBalanceAmount() > 0) {
                balanceObj.put("subtotal", transaction.getBalanceAmount());
            } else {
                balanceObj.put("subtotal", 0);
            }
            paymentMethod.put("balance", balanceObj);
        } else if (transaction.getPaymode().equals("5") || transaction.getPaymode().equals("6")) {
            JSONObject otherObj = new JSONObject();
            otherObj.put("id", transaction.getOtherPaymentId());
            if (transaction.getOtherPaymentAmount() > 0) {
                otherObj.put("subtotal", transaction.getOtherPaymentAmount());
            } else {
                otherObj.put("subtotal", 0);
            }
            paymentMethod.put("other", otherObj);
        }
        body.put("payment_method", paymentMethod);
    }

    // ---------------- 有無 PI Point + 支付 ----------------

    private View.OnClickListener payClickListener = new View.OnClickListener() { // 支付按鈕作用
        // Works out the split for this tap and starts verification; each early return leaves the
        // transaction untouched, because the amounts reach it only after verification succeeds.
        @Override public void onClick(View v) {

            String payType = "";

            if ("Y".equals(transaction.getIsDiscount())) {
                money = transaction.getSpecialPrice();
            } else {
                money = transaction.getMoney();
            }

            // A points-only transaction has no selection, so payType stays empty, which maps to
            // mode 7 below.
            if (!isOnlyPiPoint) {

                // A null selection means nothing was preselected or chosen, and the message treats
                // that as having no card.
                if (selectedPayment==null) {
                    Toast.makeText(ParkingFeePaymentActivity.this, "您必須新增一張信用卡，才可進行付款", Toast.LENGTH_SHORT).show();
                    return;
                }

                payType = selectedPayment.tag;
            }

            // Without a payment password the PaymentVerifier confirm dialog is shown and the tap
            // ends.
            if (!ProfileRow.getInstance().isHavePayPassward()) { // 尚未設定支付密碼
                PaymentVerifier.showConfirmDialog(ParkingFeePaymentActivity.this, false);
                return;
            }

            // Points cover as much as they can: money 100 with 30 points gives pointsUsed 30, and
            // money 20 with 30 points gives 20.
            if (pointsEnabled) { // P幣開關是否打開
                if (pointsAmount - money >= 0) {
                    pointsUsed = money;
                } else {
                    pointsUsed = pointsAmount;
                }
            } else { pointsUsed = 0; }

            // For the insurance sources only a card selection sets amounts, charging the full
            // money; pointsEnabled was set false when the groups were built in fixed mode.
            if ("fubon_bill_query".equals(source) || "fubon_scan".equals(source)) {
                if ("credit_card".equals(payType)) {
                    cardUsed = money;
                    otherUsed = 0;
                    balanceUsed = 0;
                } //// 保險強制只能信用卡
            } else {
                // A donation without a resolved card handles only balance and other; any other
                // selection keeps the amounts from earlier taps.
                if ("donation".equals(source) && mCard == null) {
                    if ("balance".equals(payType)) {
                        balanceUsed = balance.getDepositedAmount();
                        cardUsed = 0;
                        otherUsed = 0;
                        balanceUsed = money - pointsUsed;
                        if (balanceUsed <= 0) {
                            balanceUsed = 0;
                        }
                    } else if ("other".equals(payType)) {
                        balanceUsed = 0;
                        cardUsed = 0;
                        otherUsed = money - pointsUsed;
                        if (otherUsed <= 0) {
                            otherUsed = 0;
                        }
                    }
                } else {
                    // Each branch zeroes the other instruments and charges money minus points,
                    // floored at 0: money 100 with 30 points leaves 70 on the chosen instrument,
                    // and 100 points leave 0.
                    if ("balance".equals(payType)) {
                        cardUsed = 0;
                        otherUsed = 0;
                        balanceUsed = balance.getDepositedAmount();
                        balanceUsed = money - pointsUsed;
                        if (balanceUsed <= 0) {
                            balanceUsed = 0;
                        }
                    } else if ("credit_card".equals(payType)) {
                        balanceUsed = 0;
                        otherUsed = 0;
                        cardUsed = money - pointsUsed; // 還是要記得扣掉Pi幣啊
                        if (cardUsed <= 0) {
                            cardUsed = 0;
                        }
                    } else if ("other".equals(payType)) {
                        balanceUsed = 0;
                        cardUsed = 0;
                        otherUsed = money - pointsUsed;
                        if (otherUsed <= 0) {
                            otherUsed = 0;
                        }
                    }
                }
            }

            // Points on with an instrument give the odd combined modes and points off give the
            // even direct ones; when nothing matches, the earlier paymentMode stays.
            if (pointsEnabled && "credit_card".equals(payType)) {//pi 信
                paymentMode = "1"; // 支付扣款方式，1:combine點 + 信 2:直接扣信用卡 3:combine點 + 餘額 4:直接扣餘額 5:combine點 + 其他金融工具 6:直接扣其他金融工具,
            } else if (pointsEnabled && "balance".equals(payType)) { // pi 餘額
                paymentMode = "3";
            } else if (pointsEnabled && "other".equals(payType)) { // pi 其他金融工具
                paymentMode = "5";
            } else if ("credit_card".equals(payType)) { // 信
                paymentMode = "2";
            } else if ("balance".equals(payType)) { // 餘額
                paymentMode = "4";
            } else if ("other".equals(payType)) { // 其他金融工具
                paymentMode = "6";
            } else if (pointsEnabled && "".equals(payType)) {  // 全數P幣支付
                paymentMode = "7";
            }

            if (pointsEnabled && "balance".equals(payType)) {
                // Checks the charge against balance plus points. With 50 deposited and
                // 30 points, a charge of 100 is refused.
                if (money > balance.getDepositedAmount() + pointsUsed) {
                    Toast.makeText(ParkingFeePaymentActivity.this, "餘額不足，請選擇其他付款方式", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The fingerprint prompt is used when the preference enables it and it is not
                // being skipped after error 821, and PinDialogListener takes over from there;
                // otherwise the code dialog opens at once.
                if (!skipFido && AppUtil.getInstance().new EncryptedPrefs().getString("PREFS_FIDO", "").equals("PREFS_FIDO_ENABLE")) {
                    pinCode = ""; // 清空舊值
                    DialogFragment f = new FingerprintAuthHelper(ParkingFeePaymentActivity.this, new PinDialogListener(ParkingFeePaymentActivity.this)).authenticate(false);
                    if(f != null && getSupportFragmentManager() != null) {
                        pinDialogShown = true;
                        f.show(getSupportFragmentManager(), FingerprintDialog.TAG);
                    }
                } else {
                    pinCode = ""; // 清空舊值
                    showPaymentCodeDialog();
                }
            } else if ("balance".equals(payType)){ // 非 Pi 幣消費者
                // Without points the deposit alone has to cover the full amount.
                if (money > balance.getDepositedAmount()) {
                    Toast.makeText(ParkingFeePaymentActivity.this, "餘額不足，請選擇其他付款方式", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!skipFido && AppUtil.getInstance().new EncryptedPrefs().getString("PREFS_FIDO", "").equals("PREFS_FIDO_ENABLE")) {
                    pinCode = ""; // 清空舊值
                    DialogFragment f = new FingerprintAuthHelper(ParkingFeePaymentActivity.this, new PinDialogListener(ParkingFeePaymentActivity.this)).authenticate(false);
                    if(f != null && getSupportFragmentManager() != null) {
                        pinDialogShown = true;
                        f.show(getSupportFragmentManager(), FingerprintDialog.TAG);
                    }
                } else {
                    pinCode = ""; // 清空舊值
                    showPaymentCodeDialog();
                }
            } else if("".equals(payType)){
                // payType is empty here on the points-only path, and paying then needs the points
                // switch on.
                if (pointsEnabled) {

                    if (!skipFido && AppUtil.getInstance().new EncryptedPrefs().getString("PREFS_FIDO", "").equals("PREFS_FIDO_ENABLE")) {
                        pinCode = ""; // 清空舊值
                        DialogFragment f = new FingerprintAuthHelper(ParkingFeePaymentActivity.this, new PinDialogListener(ParkingFeePaymentActivity.this)).authenticate(false);
                        if(f != null && getSupportFragmentManager() != null) {
                            pinDialogShown = true;
                            f.show(getSupportFragmentManager(), FingerprintDialog.TAG);
                        }
                    } else {
                        pinCode = ""; // 清空舊值
                        showPaymentCodeDialog();
                    }
                } else {
                    Toast.makeText(ParkingFeePaymentActivity.this, "請開啟P幣開關或確認P幣是否足夠", Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                // Card and other selections reach verification without an amount check here.
                if (!skipFido && AppUtil.getInstance().new EncryptedPrefs().getString("PREFS_FIDO", "").equals("PREFS_FIDO_ENABLE")) {
                    pinCode = ""; // 清空舊值
                    DialogFragment f = new FingerprintAuthHelper(ParkingFeePaymentActivity.this, new PinDialogListener(ParkingFeePaymentActivity.this)).authenticate(false);
                    if(f != null && getSupportFragmentManager() != null) {
                        pinDialogShown = true;
                        f.show(getSupportFragmentManager(), FingerprintDialog.TAG);
                    }
                } else {
                    pinCode = ""; // 清空舊值
                    showPaymentCodeDialog();
                }
            }
        }
    }; // payClickListener

    // ---------------- 結束 PI Point 支付 ----------------

    // 有開啟指紋驗證時先跳指紋視窗，否則直接輸入支付密碼
    private void requestPaymentVerification() {
        // Only called after error 821, right after skipFido is set, so it always ends in the code
        // dialog with its error flag; it repeats the verification step of the pay click.
        String fido = AppUtil.getInstance().new EncryptedPrefs().getString("PREFS_FIDO", "");
        if (!skipFido && fido.equals("PREFS_FIDO_ENABLE")) {
            pinCode = ""; // 清空舊值
            DialogFragment f = new FingerprintAuthHelper(ParkingFeePaymentActivity.this, new PinDialogListener(ParkingFeePaymentActivity.this)).authenticate(false);
            if(f != null && getSupportFragmentManager() != null) {
                pinDialogShown = true;
                f.show(getSupportFragmentManager(), FingerprintDialog.TAG);
            }
            return;
        }
        pinCode = ""; // 清空舊值
        showPaymentCodeDialog();
    }

    /**
     * Package-private because PinDialogListener falls back to it. skipFido is cleared right after
     * the dialog is shown, before any code is entered, so the skip lasts for this one prompt.
     */
    final void showPaymentCodeDialog() {
        PaymentCodeInputDialog inputDialog = new PaymentCodeInputDialog();
        if (skipFido) inputDialog.showError = true;
        inputDialog.locked = true;

        inputDialog.listener = new PaymentCodeInputDialog.OnCodeEnteredListener(){
            @Override public void onCodeEntered(String code) {

                // Same copy as PinDialogListener.onSuccess: the tap's mode and amounts become the
                // transaction fields that ConfirmListener and putPaymentMethod read.
                transaction.setPaymentCode(code);
                transaction.setPaymode(paymentMode);
                transaction.setPointAmount(String.valueOf(pointsUsed)); // 點數欄位為 String
                transaction.setBalanceAmount(balanceUsed);
                transaction.setCardAmount(cardUsed);
                transaction.setOtherPaymentAmount(otherUsed);
                // The selected value is stored as the other payment for modes 5 and 6, which the
                // click sets only for an other selection.
                if (paymentMode.equals("6") || paymentMode.equals("5")) {
                    transaction.setOtherPayment((PaymentInstrumentRow)selectedPayment.value);
                }
                if (mCard != null) transaction.setCard(mCard);
                transaction.calculateFee();

                // This path reads the latitude and longitude keys, while ConfirmListener's POS
                // branch reads LAT and LNG.
                String myLatitude = AppUtil.getInstance().new EncryptedPrefs().getString("latitude", "");
                String myLongitude = AppUtil.getInstance().new EncryptedPrefs().getString("longitude", "");

                if ((myLatitude != null) && (myLongitude != null)) {
                    transaction.setLatitude(myLatitude);
                    transaction.setLongtitude(myLongitude);
                }

                // 改 status 為 0 , 跳出確認支付視窗
                transaction.setStatus("0");
                // The confirm dialog gets a new ConfirmListener, which sends the request when the
                // user confirms.
                PayConfirmDialog dialog = new PayConfirmDialog(ParkingFeePaymentActivity.this, transaction);
                dialog.listener = new ConfirmListener(ParkingFeePaymentActivity.this, dialog);
                dialog.show();
            }
        }; inputDialog.show(getSupportFragmentManager(), "PaymentCodeDialog");

        skipFido = false;
    }

    // ---------------- (Handle each response) ----------------

    Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
        // Handles the accept request from the receive-type flow. Any throw, including a
        // non-success status, lands in the catch, which opens the result page without an error
        // code.
        @Override public void onResponse(JSONObject response) {
            try {
                if (!"success".equals(response.getString("status"))) {
                    String errMessage = response.getString("err_message");
                    String errCode = response.getString("err_code");
                    String errType = response.getString("err_type");
                    throw new InvalidRequestException(errMessage, errCode, errType);
                }
                JSONObject result = new JSONObject(response.getString("response"));
                // A wrong payment code, given here under the key invalid_paymentcode, shows a
                // dialog and keeps the user on this screen.
                if ("invalid_paymentcode".equals(result.getString("result"))) {
                    AppUtil.getInstance();
                    new MessageDialog(ParkingFeePaymentActivity.this, "支付密碼錯誤，請重新操作").show();
                    return;
                }
                if ("success".equals(result.getString("result"))) {
                    // Donation listeners are notified before the save, so they hear of the success
                    // even if the save then throws.
                    sendDonationComplete();
                    transaction.setByJSONObject(result.getJSONObject("txn"));
                    try {
                        TransactionDao.getInstance().save(transaction);
                    } catch (SQLException e) {
                        AppUtil.reportException(e);
                        // Rethrowing after the report sends the flow to the catch and its result
                        // page.
                        throw e;
                    }
                    // && binds tighter than ||, so this reads: any balance used, or a non-null
                    // point amount above zero.
                    if (transaction.getBalanceAmount() > 0 || transaction.getPointAmount() != null
                            && Integer.parseInt(transaction.getPointAmount()) > 0) {
                        BalanceHelper.enqueueBalanceUpdate(ParkingFeePaymentActivity.this);
                    }
                    Intent intent = new Intent(ParkingFeePaymentActivity.this, PaymentSuccessActivity.class);
                    intent.putExtra("txn", transaction);
                    // The forward-result flag sends the next activity's result to this activity's
                    // caller, which matters because this one finishes at once.
                    intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    return;
                }
                sendDonationComplete();
                Intent intent = new Intent(ParkingFeePaymentActivity.this, PaymentResultActivity.class);
                intent.putExtra("txn", transaction);
                intent.putExtra("error_code", result.getString("err_code"));
                // gov_source is passed on unless it is empty or taipei.
                if (!"".equals(transaction.getGovSource()) && !"taipei".equals(transaction.getGovSource())) {
                    intent.putExtra("gov_source", transaction.getGovSource());
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            } catch (Exception e) {
                AppUtil.reportException(e);
                sendDonationComplete();
                Intent intent = new Intent(ParkingFeePaymentActivity.this, PaymentResultActivity.class);
                intent.putExtra("txn", transaction);
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        }
    };

    Response.ErrorListener errorListener = new Response.ErrorListener() {
        // Network and HTTP failures are only reported and answered with a generic dialog; the
        // activity stays open.
        @Override public void onErrorResponse(VolleyError error) {
            AppUtil.reportException(error);
            new MessageDialog(ParkingFeePaymentActivity.this, R.string.general_error).show();
        }
    };

    Response.Listener<JSONObject> apiPayListener = new Response.Listener<JSONObject>() {
        // Handles every pay-type request. A success is saved and routed by memo, role and QR
        // prefix; error 821 or a known code keeps the user here; anything else, or any throw,
        // leaves for a result or failure page.
        @Override public void onResponse(JSONObject response) {
            try {
                if (!"success".equals(response.getString("status"))) {
                    String errMessage = response.getString("err_message");
                    String errCode = response.getString("err_code");
                    String errType = response.getString("err_type");
                    throw new InvalidRequestException(errMessage, errCode, errType);
                }
                JSONObject result = new JSONObject(response.getString("response"));
                // A wrong payment code shows a dialog and stays, with nothing cleared.
                if ("invalid_payment_code".equals(result.getString("result"))) {
                    AppUtil.getInstance();
                    new MessageDialog(ParkingFeePaymentActivity.this, "支付密碼錯誤，請重新操作").show();
                    return;
                }
                if ("success".equals(result.getString("result"))) {
                    JSONObject txnJson = new JSONObject();
                    boolean hasMemo = false;
                    // A memo on a non-power transaction marks a multi-bill result: every entry in
                    // txns is saved, and only the last one is copied into transaction. Example:
                    // three entries save three rows, and transaction ends up holding the third.
                    if (result.has("memo") && !transaction.isTaiPowerSource()) {
                        hasMemo = true;
                        if (result.has("txns")) {
                            JSONArray txnArray = result.getJSONArray("txns");
                            ArrayList<TransactionRow> rows = new ArrayList<>();
                            int length = txnArray.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject item = txnArray.getJSONObject(i);
                                TransactionRow row = new TransactionRow();
                                row.setByJSONObject(item);
                                if (i == length - 1) { // 最後一筆同步回目前交易
                                    transaction.setByJSONObject(item);
                                }
                                rows.add(row);
                            }
                            TransactionDao.getInstance().saveAll(rows);
                        }
                    } else {
                        // Single-result path: txn and then txns are read as objects, the later one
                        // winning, and txnJson keeps the last one read for the barcode step.
                        if (result.has("txn")) {
                            txnJson = result.getJSONObject("txn");
                            transaction.setByJSONObject(txnJson);
                        }
                        if (result.has("txns")) {
                            txnJson = result.getJSONObject("txns");
                            transaction.setByJSONObject(txnJson);
                        }
                        try {
                            TransactionDao.getInstance().save(transaction);
                        } catch (SQLException e) {
                            AppUtil.reportException(e);
                            throw e;
                        }
                    }
                    // When the cart holds a qrcode_otp, the barcode fields of txnJson are saved as
                    // a BillRow; a missing barcode object throws into the catch.
                    if (transaction.getCart().has("qrcode_otp")) {
                        JSONObject barcode = txnJson.getJSONObject("barcode");
                        BillRow bill = new BillRow(transaction.getId(), transaction.getCart().getString("qrcode_otp"), txnJson);
                        bill.setBarcodeType(barcode.getString("bill_barcode_type"));
                        bill.setBarcodeData(barcode.getString("bill_barcode_data"));
                        bill.setBarcodeStatus(barcode.getString("bill_barcode_status"));
                        BillDao.getInstance().save(bill);
                    }
                    // Same precedence as in the accept handler: any balance used, or points above
                    // zero, queues a balance refresh.
                    if (transaction.getBalanceAmount() > 0 || transaction.getPointAmount() != null
                            && Integer.parseInt(transaction.getPointAmount()) > 0) {
                        BalanceHelper.enqueueBalanceUpdate(ParkingFeePaymentActivity.this);
                    }
                    // With both friend and talk_room present, the friend, the room and its members
                    // are stored, and a message tied to the transaction, with the current time in
                    // yyyyMMddHHmmss form as its id, is saved and handed to TalkService.
                    if (result.has("friend") && result.has("talk_room")) {
                        FriendRow friend = new FriendRow(result.getJSONObject("friend"));
                        FriendDao.getInstance().save(friend);
                        JSONObject roomJson = result.getJSONObject("talk_room");
                        TalkRoomRow room = new TalkRoomRow(friend, roomJson);
                        RoomStore.getInstance().saveTalkRoom(room);
                        JSONArray members = roomJson.getJSONArray("members");
                        ArrayList<TalkMemberRow> memberRows = new ArrayList<>();
                        for (int i = 0; i < members.length(); i++) {
                            memberRows.add(new TalkMemberRow(room, members.getJSONObject(i)));
                        }
                        TalkMemberRepo.getInstance().saveAll(memberRows);
                        DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                        TalkMessageRow message = new TalkMessageRow();
                        message.setId(format.format(new Date()));
                        message.setSenderId(ProfileRow.getInstance().getId());
                        message.setRoomId(room.getId());
                        message.setContent("");
                        message.setReceiverId(transaction.getTraderId());
                        message.setTransactionId(transaction.getId());
                        message.setType("2");
                        message.setStatus("3");
                        message.setReadCount(0);
                        message.setReadUserIds("[]");
                        message.setCreatedAt(new Date());
                        message.setUpdatedAt(new Date());
                        TalkMessageRepo.getInstance().save(message);
                        TalkService.sendSendMessage(ParkingFeePaymentActivity.this);
                    }
                    // A local broadcast is sent on every success before the routing below.
                    Intent updated = new Intent();
                    updated.setAction("tw.com.quavazo.android.pi.services.action.BCAST_TRANS_UPDATED");
                    LocalBroadcastManager.getInstance(ParkingFeePaymentActivity.this).sendBroadcast(updated);
                    // Pending temp products and the reservation_order preference are cleared on
                    // success; the failure path below does the same before it checks error codes.
                    if (TempProductStore.getInstance().getAllTempProducts().size() > 0) {
                        try {
                            AppUtil.EncryptedPrefs prefs = AppUtil.getInstance().new EncryptedPrefs();
                            prefs.putString("reservation_order", "");
                            if (prefs.editor != null) prefs.editor.apply();
                            TempProductStore.getInstance().clearAllProducts();
                        } catch (SQLException e) {
                            AppUtil.reportException(e);
                        }
                    }
                    // Multi-bill routing compares the selected bill count with the memo lists.
                    // With 3 selected: 3 successes open success with the summed money; 2 successes
                    // and 1 failure match neither count, so success opens with the partial sum; 3
                    // failures open failure with the original money.
                    if (hasMemo) {
                        JSONArray txns = result.getJSONArray("txns");
                        JSONObject memo = result.getJSONObject("memo");
                        JSONArray successes = memo.getJSONArray("payment_success");
                        JSONArray failures = memo.getJSONArray("payment_failure");
                        String expectedPoints = "";
                        if (result.has("total_expected_pipoints")) {
                            expectedPoints = result.getString("total_expected_pipoints");
                        }
                        if (txns.length() == 0) {
                            goToFailurePage(transaction);
                            return;
                        }
                        TransactionRow row = new TransactionRow(txns.getJSONObject(0));
                        row.setPaymentSuccess(successes.toString());
                        row.setPaymentFailure(failures.toString());
                        row.setVehicleNo(transaction.getVehicleNo());
                        row.setVehicleType(transaction.getVehicleType());
                        row.setIsPlatform(transaction.isPlatform());
                        // org.json's getString gives the text null for a JSON null, so that string
                        // counts as no expected points.
                        if (expectedPoints != null && !expectedPoints.equals("null") && !expectedPoints.equals("")) {
                            row.setTotalExpectPointAmount(expectedPoints);
                        } else {
                            row.setTotalExpectPointAmount("");
                        }
                        // Purpose 9 needs vehicle_bind in the result; getString throws when it is
                        // absent.
                        if (transaction.getPurpose().equals("9")) {
                            row.setHasVehicleBind(result.getString("vehicle_bind"));
                        }
                        row.setSelectedBills(transaction.getSelectedBills());
                        if (transaction.getSelectedBills().size() == successes.length()) {
                            int paid = 0;
                            if (successes.length() > 0) {
                                for (int i = 0; i < successes.length(); i++) {
                                    // Each success money has to be an integer string, or parseInt
                                    // throws.
                                    paid += Integer.parseInt(successes.getJSONObject(i).getString("money"));
                                }
                            }
                            row.setMoney(paid);
                            goToSuccessPage(row);
                        }
                        if (transaction.getSelectedBills().size() != failures.length()
                                && transaction.getSelectedBills().size() != successes.length()) {
                            int paid = 0;
                            if (successes.length() > 0) {
                                for (int i = 0; i < successes.length(); i++) {
                                    paid += Integer.parseInt(successes.getJSONObject(i).getString("money"));
                                }
                            }
                            row.setMoney(paid);
                            goToSuccessPage(row);
                        }
                        if (transaction.getSelectedBills().size() == failures.length()) {
                            TransactionRow failedRow = new TransactionRow(txns.getJSONObject(0));
                            failedRow.setMoney(transaction.getMoney());
                            goToFailurePage(failedRow);
                        }
                        return;
                    }
                    // A QR OTP starting with 5 for either of the two role names returns the return
                    // URL to the caller instead of opening a success page.
                    if (!transaction.getQrcodeOtp().isEmpty() && transaction.getQrcodeOtp().substring(0, 1).equals("5")
                            && transaction.getRoleName() != null && transaction.getRoleName().equals("edenred")) {
                        Intent data = new Intent();
                        data.putExtra("web_payment_return_url", transaction.getReturnURL());
                        data.putExtra("platform", "edenred");
                        setResult(RESULT_OK, data);
                        finish();
                        return;
                    }
                    if (!transaction.getQrcodeOtp().isEmpty() && transaction.getQrcodeOtp().substring(0, 1).equals("5")
                            && transaction.getRoleName() != null && transaction.getRoleName().equals("yo_woo")) {
                        Intent data = new Intent();
                        data.putExtra("web_payment_return_url", transaction.getReturnURL());
                        data.putExtra("platform", "yowoo");
                        setResult(RESULT_OK, data);
                        finish();
                        return;
                    }
                    // Plain success.
                    goToSuccessPage(transaction);
                    return;
                }
                if (TempProductStore.getInstance().getAllTempProducts().size() > 0) {
                    try {
                        AppUtil.EncryptedPrefs prefs = AppUtil.getInstance().new EncryptedPrefs();
                        prefs.putString("reservation_order", "");
                        if (prefs.editor != null) prefs.editor.apply();
                        TempProductStore.getInstance().clearAllProducts();
                    } catch (SQLException e) {
                        AppUtil.reportException(e);
                    }
                }
                // Error 821 enables the pay button again and prompts through the code dialog,
                // skipping the fingerprint; a new code repeats the copy onto the transaction and
                // opens a fresh confirm dialog.
                String errorCode = result.getString("err_code");
                if (ErrorCodeHelper.isCode821(errorCode)) {
                    loadingView.enable();
                    skipFido = true;
                    requestPaymentVerification();
                    return;
                }
                // A known code shows its message from ErrorCodeHelper and keeps the user on this
                // screen.
                if (ErrorCodeHelper.isKnownErrorCode(errorCode)) {
                    loadingView.enable();
                    String message = ErrorCodeHelper.getInstance().withErrorMessage(result).getErrorMessage(errorCode);
                    new MessageDialog(ParkingFeePaymentActivity.this, message).show();
                    return;
                }
                sendDonationComplete();
                String errorMessage = "";
                // err_message is optional; without it the result page gets an empty message.
                if (result.has("err_message")) {
                    try {
                        errorMessage = result.getString("err_message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Same role handling as on success, except that the second role goes to its own
                // failure page.
                if (!transaction.getQrcodeOtp().isEmpty() && transaction.getQrcodeOtp().substring(0, 1).equals("5")
                        && transaction.getRoleName() != null && transaction.getRoleName().equals("edenred")) {
                    Intent data = new Intent();
                    data.putExtra("web_payment_return_url", transaction.getReturnURL());
                    data.putExtra("platform", "edenred");
                    setResult(RESULT_OK, data);
                    finish();
                    return;
                }
                if (!transaction.getQrcodeOtp().isEmpty() && transaction.getQrcodeOtp().substring(0, 1).equals("5")
                        && transaction.getRoleName() != null && transaction.getRoleName().equals("yo_woo")) {
                    goToYowooFailurePage(transaction);
                    return;
                }
                Intent intent = new Intent(ParkingFeePaymentActivity.this, PaymentResultActivity.class);
                intent.putExtra("txn", transaction);
                intent.putExtra("error_code", errorCode);
                intent.putExtra("error_message", errorMessage);
                if (!"".equals(transaction.getGovSource()) && !"taipei".equals(transaction.getGovSource())) {
                    intent.putExtra("gov_source", transaction.getGovSource());
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            } catch (Exception e) {
                // Any throw from the status check, parsing or saving ends here, and the routing
                // mirrors the failure path without an error code.
                AppUtil.reportException(e);
                if (!transaction.getQrcodeOtp().isEmpty() && transaction.getQrcodeOtp().substring(0, 1).equals("5")
                        && transaction.getRoleName() != null && transaction.getRoleName().equals("edenred")) {
                    Intent data = new Intent();
                    data.putExtra("web_payment_return_url", transaction.getReturnURL());
                    data.putExtra("platform", "edenred");
                    setResult(RESULT_OK, data);
                    finish();
                    return;
                }
                if (!transaction.getQrcodeOtp().isEmpty() && transaction.getQrcodeOtp().substring(0, 1).equals("5")
                        && transaction.getRoleName() != null && transaction.getRoleName().equals("yo_woo")) {
                    goToYowooFailurePage(transaction);
                    return;
                }
                goToFailurePage(transaction);
            }
        }
    };

    /**
     * Shared success exit: notifies donation listeners, passes the caller's result on, and keeps
     * the parking-notification source for the next screen.
     */
    private void goToSuccessPage(TransactionRow row) {
        sendDonationComplete();
        Intent intent = new Intent(this, PaymentSuccessActivity.class);
        intent.putExtra("txn", row);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        if (source != null && source.equals("parking_fee_notification")) {
            intent.putExtra("source", "parking_fee_notification");
        }
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Same shape as goToSuccessPage but to the result screen; callers pass the current transaction
     * or a row built from the first txns entry.
     */
    private void goToFailurePage(TransactionRow row) {
        sendDonationComplete();
        Intent intent = new Intent(this, PaymentResultActivity.class);
        intent.putExtra("txn", row);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        if (source != null && source.equals("parking_fee_notification")) {
            intent.putExtra("source", "parking_fee_notification");
        }
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Adds the platform extra to the result page and, unlike goToFailurePage, does not pass the
     * notification source.
     */
    private void goToYowooFailurePage(TransactionRow row) {
        sendDonationComplete();
        Intent intent = new Intent(this, PaymentResultActivity.class);
        intent.putExtra("txn", row);
        intent.putExtra("platform", "yowoo");
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    // ---------------- 以下 View 存取器與其他 UI listeners（自外部發動）----------------


    private BroadcastReceiver laterUpdateReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            // Intents without an action are ignored; the card-update action rebuilds the groups
            // without reloading cards.
            if (intent == null || intent.getAction() == null) return; {
                if (intent.getAction().equals("tw.com.quavazo.android.pi.services.action.ACTION_LATER_UPDATE_CARD")) { loadCards = false; refreshPaymentGroups(); }
            }
        }
    };

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 111 is the request code from onAddCreditCard; only a successful add rebuilds the
            // card list.
            case 111:
                switch (resultCode) {
                    case Activity.RESULT_OK: { //新增信用卡成功後，重新取得卡片列表
                        loadCards = false; refreshPaymentGroups();
                    } break;
                    case Activity.RESULT_CANCELED: break;
                } break;
            default: break;
        }
    }

    /**
     * Marks only the chosen item in its group, clears every other group and pushes the state to
     * the adapter; resolvePosition maps the adapter position to a group index. mCard changes only
     * for a card selection, so otherwise it keeps the earlier card, which verification still
     * copies onto the transaction.
     */
    @Override public final void onSelectionChanged(TaggedPosition newSelect) { // implements PaymentAdapter2.PaymentListener
        selectedPayment = newSelect;
        Object obj = selectedPayment.value;
        int sPos = selectedPayment.position;
        ViewHolderInfo p = paymentAdapter.resolvePosition(sPos);
        for (int i = 0; i < paymentGroups.size(); i++) {
            // Index 0 is the points group when not in fixed mode, and skipping it keeps its state.
            // The same BalanceRow object sits in the balance group, though, so clearing that group
            // clears the flag of the object both groups hold.
            if (!fixedPaymentMode && i == 0) continue;
            if (i == p.position) {
                List<Object> items = paymentGroups.get(p.position).items;
                for (int ii = 0; ii < items.size(); ii++) {
                    Object item = items.get(ii);
                    if (item.equals(obj)) setItemUsed(item, true); else setItemUsed(item, false);
                }
            } else {
                List<Object> items = paymentGroups.get(i).items;
                for (int ii = 0; ii < items.size(); ii++) setItemUsed(items.get(ii), false);
            }
        } if (selectedPayment.tag.equals("credit_card"))
            mCard = (CreditCardRow) selectedPayment.value;
        // The adapter takes the new state before it redraws.
        paymentAdapter.updateData(paymentGroups, selectedPayment, pointsEnabled, pointsAmount);
    }

    /**
     * Flags the row types that carry a used state; anything else, such as the new-card placeholder
     * string, is ignored.
     */
    private static void setItemUsed(Object item, boolean used) {
        if (item instanceof CreditCardRow) {
            ((CreditCardRow) item).setUsed(used);
            return;
        }
        if (item instanceof BalanceRow) {
            ((BalanceRow) item).setBalanceUsed(used);
            return;
        }
        if (item instanceof PaymentInstrumentRow) {
            ((PaymentInstrumentRow) item).setUsed(used);
        }
    }

    /**
     * The result comes back to onActivityResult under request code 111.
     */
    @Override public final void onAddCreditCard() {
        Intent addCard = new Intent(ParkingFeePaymentActivity.this, AddCreditCardActivity.class);
        startActivityForResult(addCard, 111);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * The stored state is the opposite of the argument: true stores pointsEnabled false and
     * POINT_DISABLED, and false stores true and POINT_ENABLE. The preference is applied only when
     * the editor is non-null, then the adapter redraws.
     */
    @Override public final void onPointsToggled(boolean enabled) {
        pointsEnabled = enabled; // (new state)
        if(pointsEnabled){
            pointsEnabled = false;
            AppUtil.EncryptedPrefs prefs = AppUtil.getInstance().new EncryptedPrefs();
            prefs.putString("PREFS_POINTS", "POINT_DISABLED");
            if (prefs.editor != null) prefs.editor.apply();
        } else {
            pointsEnabled = true;
            AppUtil.EncryptedPrefs prefs = AppUtil.getInstance().new EncryptedPrefs();
            prefs.putString("PREFS_POINTS", "POINT_ENABLE");
            if (prefs.editor != null) prefs.editor.apply();
        }

        paymentAdapter.updateData(paymentGroups, selectedPayment, pointsEnabled, pointsAmount);
    }

    /**
     * Changes only the flag; the preference and the adapter are left as they are.
     */
    @Override public final void setPointsEnabled(boolean newPointsState) {

        pointsEnabled = newPointsState;

    }

    /**
     * What goes back depends on source: mpos_order uses the default back handling, the insurance
     * sources return RESULT_OK with an empty intent, and donation and power-bill sources finish
     * with no result. The rest return a web_payment_back state for the two role names before
     * finishing.
     */
    @Override public void onBackPressed() {

        if(source.equals("mpos_order")){
            super.onBackPressed();
            return;
        }

        if(source.equals("fubon_scan") || source.equals("fubon_bill_query")){

            setResult(Activity.RESULT_OK, new Intent());
            finish();

        }else if(source.equals("donation") || source.equals("tai_power")){

            finish();

        }else {
            if (transaction != null && transaction.getRoleName() != null && transaction.getRoleName().equals("edenred")) {
                Intent i = new Intent();
                i.putExtra("platform", "edenred");
                i.putExtra("web_payment_state", "web_payment_back");
                setResult(RESULT_OK, i);

            } else if (transaction != null && transaction.getRoleName() != null && transaction.getRoleName().equals("yo_woo")) {
                Intent i = new Intent();
                i.putExtra("platform", "yowoo");
                i.putExtra("web_payment_state", "web_payment_back");
                setResult(RESULT_OK, i);
            }
            finish();
        }
    }

    /**
     * Called before each exit that follows a response, so donation listeners hear of both success
     * and failure.
     */
    private void sendDonationComplete(){
        if(source.equals("donation")){
            Intent donationCompleteIntent = new Intent("donation_complete");
            LocalBroadcastManager.getInstance(ParkingFeePaymentActivity.this).sendBroadcast(donationCompleteIntent);
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(laterUpdateReceiver);
    }

}
