/*
 * Shows one locally stored transaction in detail. Each resume reads the id from the launching
 * intent, loads the transaction and its bill from local stores, and then shows, hides and fills
 * views by transaction type, status and payment method; a local broadcast receiver repeats that
 * binding with the id already held. Pending, unexpired transactions get an ExpiryTimer, which
 * rewrites statusText each second through the package-visible transaction and statusText fields.
 * Reject, accept and cancel actions post the id to the server and, on success, save the returned
 * transaction and restart this screen. Paying opens the receipt through openReceipt, after a card
 * is added when none is stored.
 */
package app.payment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.sql.SQLException;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.BalanceBankRow;
import tw.com.quavazo.android.pi.rows.BalanceRow;
import tw.com.quavazo.android.pi.rows.BillRow;
import tw.com.quavazo.android.pi.rows.FriendRow;
import tw.com.quavazo.android.pi.rows.ProfileRow;
import tw.com.quavazo.android.pi.rows.TransactionRow;

public class TransactionDetailActivity3 extends BaseActivity  {

    /**
     * Request code passed to AddCreditCardActivity by AddCardListener. On RESULT_OK with data,
     * onActivityResult opens the receipt.
     */
    public final static int REQUEST_ON_PAY_SUCCESS = 117;

    /**
     * Set from the "trans_id" extra on every non-reload bind; broadcast reloads keep the last
     * value. The action listeners and openReceipt read it when they fire, not when they are
     * created.
     */
    private String transactionId;
    /**
     * Reloaded from TransactionDao on each bind. It is package-private because ExpiryTimer reads
     * its status text on every tick.
     */
    TransactionRow transaction;
    /**
     * Replaced on each bind by the BillDao.findBill result. The binding calls its getters without
     * null checks, so that lookup has to return a row even for a transaction with no bill.
     */
    private BillRow bill;

    /**
     * Re-read from the "is_order" extra on each bind; together with payResultShown it decides
     * whether OrderDetailActivity is opened.
     */
    private boolean isOrder;
    /**
     * Guards the redirect to OrderDetailActivity in bindTransaction. It becomes true once that
     * activity is launched, so later rebinds of an order do not launch it again.
     */
    private boolean payResultShown   = false;
    /**
     * Re-read from the "is_from_pay_success" extra on each bind; onBackPressed returns RESULT_OK
     * to the caller only when it is true.
     */
    private boolean fromPaySuccess   = false;

    private AmountInputView amountView;
    private MoneyInputView  paymentMoneyView;
    private BottomButtonBar    closeButton;
    private BottomButtonBar    receiveToCancelButton;
    private BottomButtonBar    rejectButton;
    private BottomButtonBar    payButton;

    private BottomButtonBar    paymentFromRejectButton;
    private BottomButtonBar    paymentFromAcceptButton;

    private LinearLayout    createdTimeRow;
    private LinearLayout    memoRow, contactRow;

    private LinearLayout    paidTimeRow;
    private LinearLayout    responseTimeRow;

    private LinearLayout    pointRow, paymentMethodRow, feeRow;
    private TextView        pointAmountText;
    private LinearLayout    balanceRow, cardRow;
    private LinearLayout    bankRow;
    private TextView        bankLast4Text, bankNameText;
    private ImageView       bankLogoImage;
    private TextView        balanceAmountText, cardAmountText;
    private LinearLayout    confirmRow, actionButtonsRow, receiveToRow,receiveFromRow,paymentFromRow;
    private LinearLayout    payButtonRow;
    private TextView        feeText;

    private TextView        transactionIdText, paidTimeText;
    private TextView        traderAccountNameText, traderNameText;
    private ImageView       contactIcon;
    private ImageView       traderAvatarImage;

    private TextView        typeText;
    private TextView        tradeTypeText;
    /**
     * Package-private so that ExpiryTimer can overwrite it each second while a countdown runs.
     */
    TextView                statusText;
    private TextView        headerTitleText;

    private TextView        createdTimeText, responseTimeText;
    private TextView        messageTimeText;
    private TextView        messageText;
    private TextView        refundMessageText, refundTimeText;
    private TextView        qrcodeEnterpriseText;
    private TextView        noteText;

    private LinearLayout    noteRow;

    private TextView        billIdText;
    private TextView        orderNoticeText;

    private LinearLayout    productsRow, barcodeRow, discountRow,discountDetailRow;
    private LinearLayout    productsList;
    private TextView        originalMoneyText;
    private TextView        discountTitleText;
    private TextView        discountAmountText;
    private TextView        barcodeButton;
    private LinearLayout    billRow;
    private LinearLayout    mposRow;
    private BottomButtonBar    mposButton;

    private TextView cardLast4Text;
    private TextView cardNicknameText;
    private TextView cardNicknameLabel;
    private ImageView cardTypeImage;

    private Button          refundButton;

    /**
     * Holds at most one running countdown. startExpiryTimer cancels the previous timer before
     * replacing it, and both non-pending binds and onDestroy cancel it.
     */
    private CountDownTimer expiryTimer;

    /**
     * Non-null only between its registration in onCreate and its unregistration in onDestroy.
     */
    private TransactionUpdateReceiver updateReceiver;

    private LinearLayout otherPaymentRow;
    private TextView otherPaymentProviderText, otherPaymentAmountText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already in place while the base class's
        // onCreate runs.
        this.themeResId = R.string.barcode_activity_title;
        super.onCreate(savedInstanceState);

        // The layout has to be set before the findViewById calls below; without it each lookup
        // returns null.
        setContentView(R.layout.transaction_detail_activity);
        this.setToolbarTitle("交易明細");

        initToolbar();

        // init views
        amountView      = (AmountInputView) findViewById(R.id.amountView);
        paymentMoneyView= (MoneyInputView)  findViewById(R.id.paymentMoney);

        closeButton             = (BottomButtonBar) findViewById(R.id.closeButton);
        receiveToCancelButton   = (BottomButtonBar) findViewById(R.id.receiveToCancelButton);
        rejectButton            = (BottomButtonBar) findViewById(R.id.rejectButton);
        payButton               = (BottomButtonBar) findViewById(R.id.payButton);

        paymentFromRejectButton = (BottomButtonBar) findViewById(R.id.paymentFromRejectButton);
        paymentFromAcceptButton = (BottomButtonBar) findViewById(R.id.paymentFromAcceptButton);

        createdTimeRow          = (LinearLayout) findViewById(R.id.createdTimeRow);
        memoRow                 = (LinearLayout) findViewById(R.id.memoRow);
        contactRow              = (LinearLayout) findViewById(R.id.contactRow);
        paidTimeRow             = (LinearLayout) findViewById(R.id.paidTimeRow);
        responseTimeRow         = (LinearLayout) findViewById(R.id.responseTimeRow);

        pointRow                = (LinearLayout) findViewById(R.id.pointRow);
        pointAmountText         = (TextView)     findViewById(R.id.pointAmountText);
        paymentMethodRow        = (LinearLayout) findViewById(R.id.paymentMethodRow);
        balanceRow              = (LinearLayout) findViewById(R.id.balanceRow);
        cardRow                 = (LinearLayout) findViewById(R.id.cardRow);
        bankRow                 = (LinearLayout) findViewById(R.id.bankRow);
        bankLast4Text           = (TextView)     findViewById(R.id.bankLast4Text);
        bankNameText            = (TextView)     findViewById(R.id.bankNameText);
        bankLogoImage           = (ImageView)    findViewById(R.id.bankLogoImage);
        actionButtonsRow        = (LinearLayout) findViewById(R.id.actionButtonsRow);
        receiveToRow            = (LinearLayout) findViewById(R.id.receiveToRow);
        receiveFromRow          = (LinearLayout) findViewById(R.id.receiveFromRow);
        paymentFromRow          = (LinearLayout) findViewById(R.id.paymentFromRow);
        confirmRow              = (LinearLayout) findViewById(R.id.confirmRow);
        feeRow                  = (LinearLayout) findViewById(R.id.feeRow);

        transactionIdText       = (TextView)     findViewById(R.id.transactionIdText);
        traderAccountNameText   = (TextView)     findViewById(R.id.traderAccountNameText);
        contactIcon             = (ImageView)    findViewById(R.id.contactIcon);


        paidTimeText            = (TextView)     findViewById(R.id.paidTimeText);
        tradeTypeText           = (TextView)     findViewById(R.id.tradeTypeText);
        createdTimeText         = (TextView)     findViewById(R.id.createdTimeText);
        responseTimeText        = (TextView)     findViewById(R.id.responseTimeText);

        balanceAmountText       = (TextView)     findViewById(R.id.balanceAmountText);
        cardAmountText          = (TextView)     findViewById(R.id.cardAmountText);

        cardTypeImage           = (ImageView)    findViewById(R.id.cardTypeImage);
        cardLast4Text           = (TextView)     findViewById(R.id.cardLast4Text);

        headerTitleText         = (TextView)     findViewById(R.id.headerTitleText);
        feeText                 = (TextView)     findViewById(R.id.feeText);

        traderAvatarImage = (ImageView) findViewById(R.id.traderAvatarImage);
        traderNameText    = (TextView)  findViewById(R.id.traderNameText);
        statusText        = (TextView)  findViewById(R.id.statusText);
        typeText          = (TextView)  findViewById(R.id.typeText);
        messageText       = (TextView)  findViewById(R.id.messageText);
        orderNoticeText   = (TextView)  findViewById(R.id.orderNoticeText);
        messageTimeText   = (TextView)  findViewById(R.id.messageTimeText);
        refundMessageText = (TextView)  findViewById(R.id.refundMessageText);
        refundTimeText    = (TextView)  findViewById(R.id.refundTimeText);
        refundButton      = (Button) findViewById(R.id.refundButton);
        qrcodeEnterpriseText = (TextView)  findViewById(R.id.qrcodeEnterpriseText);

        noteRow          = (LinearLayout)  findViewById(R.id.noteRow);
        noteText         = (TextView)  findViewById(R.id.noteText);

        billRow          = (LinearLayout)  findViewById(R.id.billRow);
        billIdText       = (TextView)  findViewById(R.id.billIdText);
        productsRow      = (LinearLayout)  findViewById(R.id.productsRow);
        productsList     = (LinearLayout)  findViewById(R.id.productsList);
        barcodeRow       = (LinearLayout)  findViewById(R.id.barcodeRow);
        barcodeButton    = (TextView)  findViewById(R.id.barcodeButton);
        discountRow = (LinearLayout) findViewById(R.id.discountRow);
        discountDetailRow = (LinearLayout) findViewById(R.id.discountDetailRow);
        originalMoneyText = (TextView)     findViewById(R.id.originalMoneyText);
        discountTitleText = (TextView)     findViewById(R.id.discountTitleText);
        discountAmountText = (TextView)    findViewById(R.id.discountAmountText);
        mposRow           = (LinearLayout) findViewById(R.id.mposRow);
        mposButton        = (BottomButtonBar) findViewById(R.id.mposButton);

        cardNicknameText  = (TextView) findViewById(R.id.cardNicknameText);
        cardNicknameLabel = (TextView) findViewById(R.id.cardNicknameLabel);

        // The close button finishes the screen with a slide animation and sets no result.
        closeButton.setOnClickListener(backClickListener);
        closeButton.enable();

        // The reserveRequestRow view is held as payButtonRow; bindTransaction hides it for the
        // payment types that switch to paymentMoneyView.
        payButtonRow                = (LinearLayout) findViewById(R.id.reserveRequestRow);
        otherPaymentRow             = (LinearLayout) findViewById(R.id.otherPaymentRow);
        otherPaymentProviderText    = (TextView)     findViewById(R.id.otherPaymentProviderText);
        otherPaymentAmountText      = (TextView)     findViewById(R.id.otherPaymentAmountText);

        // add transaction update receiver
        if (updateReceiver == null) {
            // Registered with LocalBroadcastManager, so only broadcasts sent inside this app
            // process reach it. onDestroy unregisters it and clears the field.
            updateReceiver = new TransactionUpdateReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("tw.com.quavazo.android.pi.services.action.BCAST_TRANS_UPDATED");
            LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, filter);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the countdown so that no further ticks write into statusText after the activity is
        // destroyed.
        if (expiryTimer != null) expiryTimer.cancel();

        if (updateReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
            updateReceiver = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Binding runs on each resume rather than once in onCreate. Returning from the refund,
        // card or order screens therefore shows the transaction as it is currently stored.
        bindTransaction(false);
    }

    /**
     * Non-static inner receiver. It rebinds with isReload true, so the transactionId already held
     * is reused instead of being read again from the intent.
     */
    final class TransactionUpdateReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if ("tw.com.quavazo.android.pi.services.action.BCAST_TRANS_UPDATED".equals(intent.getAction())) {
                bindTransaction(true);
            }
        }
    }

    /**
     * Loads the transaction and its bill and rebuilds the screen from them. A false isReload means
     * a resume, which takes the id from the intent; true means an update broadcast, which keeps
     * the current id.
     */
    private void bindTransaction(boolean isReload) {
        if (!isReload) {
            Intent intent = getIntent();
            transactionId = intent.getStringExtra("trans_id");
        }

        // A missing transaction finishes the screen and returns before any view is touched,
        // because every later step dereferences transaction.
        transaction  = TransactionDao.getInstance().findById(this.transactionId);
        isOrder = getIntent().getBooleanExtra("is_order", false);
        fromPaySuccess = getIntent().getBooleanExtra("is_from_pay_success", false);

        if (transaction == null) {
            finish();
            return;
        } else {
            // Orders open OrderDetailActivity once under request code 1. The
            // binding below still runs underneath it.
            if (isOrder &&
                !this.payResultShown) {
                Intent intent = new Intent(this, OrderDetailActivity.class);
                intent.putExtra("txn_id", this.transactionId);
                intent.putExtra("is_from_pay_success", true);

                // Set before startActivityForResult, so a rebind triggered while
                // OrderDetailActivity is in front does not launch it a second time.
                this.payResultShown = true;
                startActivityForResult(intent, 1);
            }
        }

        bill = new BillRow();
        // The row is shown first and hidden again when the bill has no id, so a reload in which
        // the bill id is empty ends with the row hidden.
        billRow.setVisibility(View.VISIBLE);
        bill = BillDao.getInstance().findBill(this.transactionId);

        if (!bill.getBillId().isEmpty()) {
            billIdText.setText(bill.getBillId());
        } else {
            billRow.setVisibility(View.GONE);
        }

        // An empty notice leaves orderNoticeText unchanged; otherwise a fixed second line is
        // appended after a line break.
        if (!bill.getOrderNoticeMessage().isEmpty()) {
            orderNoticeText.setText(bill.getOrderNoticeMessage() + "\n<如內容不全或錯誤，請洽該商店詢問>");
        }

        // products holds a JSON array string whose elements need "name", "num" and "amount" keys.
        // A parse error or a missing key jumps to the catch, which only reports it, so rows added
        // before the failure stay on screen.
        if (!bill.getProducts().isEmpty()) {
            try {
                productsList.setVisibility(View.VISIBLE);

                JSONArray products = new JSONArray(bill.getProducts());
                // Cleared before rows are added, so a rebind does not stack a second copy of the
                // list.
                productsList.removeAllViews();

                for (int i = 0; i < products.length(); i++) {
                    JSONObject product = products.getJSONObject(i);

                    // Each product becomes a horizontal row of three text views weighted 2, 4 and
                    // 4. TableLayout.LayoutParams extends LinearLayout.LayoutParams, so the weight
                    // applies inside this LinearLayout row.
                    LinearLayout tableRow = new LinearLayout(this);
                    TextView tvName = new TextView(this);
                    tvName.setText(product.getString("name"));
                    tvName.setTextColor(0xFF2C3D47);
                    tvName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                    tvName.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT, 2f));
                    tableRow.addView(tvName);

                    TextView tvNum = new TextView(this);
                    // The quantity is shown with an "x" prefix; a num of 3 reads "x3".
                    tvNum.setText("x" + product.getString("num"));
                    tvNum.setTextColor(0xFF2C3D47);
                    tvNum.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                    tvNum.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT, 4f));
                    tvNum.setGravity(Gravity.CENTER_HORIZONTAL);
                    tableRow.addView(tvNum);

                    TextView tvMoney = new TextView(this);
                    tvMoney.setText(product.getString("amount"));
                    tvMoney.setTextColor(0xFF2C3D47);
                    tvMoney.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                    tvMoney.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT, 4f));
                    tvMoney.setGravity(Gravity.CENTER_HORIZONTAL);
                    tableRow.addView(tvMoney);

                    productsList.addView(tableRow);

                    // This call sits inside the loop, so productsRow is shown only when the array
                    // has at least one element. An empty array leaves the row as the layout set
                    // it.
                    productsRow.setVisibility(View.VISIBLE);
                }
                // product list is incomplete: show an ellipsis row
                if ("N".equals(bill.getIsCompletedProduct())) {
                    final TextView tvEllipsis = new TextView(this);

                    tvEllipsis.setText("......");
                    tvEllipsis.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT, 4f));

                    productsList.addView(tvEllipsis);
                }
            } catch (Exception e) {
                AppUtil.reportException(e);
            }
        }

        // barcode
        if (bill.getBarcodeStatus().equals("Y") || bill.getBarcodeStatus().equals("W")) {
            barcodeRow.setVisibility(View.VISIBLE);
            // The listener reads transactionId when clicked and opens BarcodeActivity, sliding it
            // up from the bottom.
            barcodeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(TransactionDetailActivity3.this, BarcodeActivity.class);
                    intent.putExtra("txn_id", transactionId);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_nochange);
                }
            });
        }

        // Both amount views cap their value at 9999999 before any money is set on them.
        amountView.setMaxMoney(9999999);
        paymentMoneyView.setMaxMoney(9999999);
        // Transactions with purpose "11", isPayKEB, isPayTAI_POWER or trans type "4" get no money
        // in amountView here. The last three switch to paymentMoneyView and hide payButtonRow.
        // Purpose "11" on its own gets nothing here and is handled by the purpose "11" step below,
        // which uses the payment money instead.
        if (!transaction.getPurpose().equals("11")
                && !transaction.isPayKEB()
                && !transaction.isPayTAI_POWER()
                && !transaction.getTransType().equals("4")) {
            amountView.setMoney(transaction.getMoney());
        } else {
            if (transaction.isPayKEB() || transaction.isPayTAI_POWER() || transaction.getTransType().equals("4")) {
                amountView.setVisibility(View.GONE);
                paymentMoneyView.setVisibility(View.VISIBLE);
                paymentMoneyView.setMoney(transaction.getMoney());
                payButtonRow.setVisibility(View.GONE);
            }
        }
        try {
            // The friend lookup and listener setup sit in a try, so a failure is only reported and
            // the contact row keeps whatever state it had.
            final FriendRow friend = FriendDao.getInstance().findById(transaction.getTraderId());
            // Only trans type "1" with a friend that has a non-empty real name gets a clickable
            // contact row. Every other case hides the contact icon with INVISIBLE, which keeps its
            // space in the layout.
            if(transaction.getTransType().equals("1")){
                // instanceof is false for null, so this check also covers a missing friend.
                if(friend instanceof FriendRow && !friend.getRealname().isEmpty()){
                    contactRow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A click hands the chat room id, the "open_form" marker and the
                            // transaction id back to the caller as RESULT_OK, then closes this
                            // screen.
                            Intent intent = new Intent();
                            intent.putExtra("room_id", friend.getTalkRoomId());
                            intent.putExtra("open_form", "trans_detail");
                            intent.putExtra("trans_id", transaction.getId());

                            setResult(RESULT_OK, intent);
                            finish();
                            overridePendingTransition(R.anim.fade_in_safe, R.anim.fade_out_safe);
                        }
                    });
                }else {
                    if(contactIcon != null) contactIcon.setVisibility(View.INVISIBLE);
                }
            }else {
                if(contactIcon != null) contactIcon.setVisibility(View.INVISIBLE);
            }
        }catch(Exception e)
        {
            AppUtil.reportException(e);
        }
        // The fee line appears only for payments with no bill id and a positive balance or card
        // amount, such as a payment with balance 0 and card 150. Otherwise the fee row is hidden,
        // the fixed fee is set to 0 and the fee caption is replaced by blank full-width spaces.
        if (transaction.isPayment() &&
                bill.getBillId().isEmpty() &&
                (transaction.getBalanceAmount() > 0 || transaction.getCardAmount() > 0)) {
            AppUtil.getInstance();
            amountView.setViewFeeDescriptionText("手續費");
            amountView.setFee(transaction.getFee());
            feeRow.setVisibility(View.VISIBLE);
        } else {
            feeRow.setVisibility(View.GONE);
            amountView.setFixedFee(0);
            amountView.setViewFeeDescriptionText("　　　　　");
        }

        transactionIdText.setText(transaction.getId());
        traderAccountNameText.setText(transaction.getTraderAccountName());


        createdTimeText.setText(transaction.getCreatedDateTimeText());

        transaction.getId();
        // For a done transaction this hides responseTimeRow, but the isDone-or-isRefunded step
        // further down shows it again, so the row ends up visible.
        if(transaction.isDone()){
            responseTimeRow.setVisibility(View.GONE);
            responseTimeText.setText(transaction.getResponsedDateTimeText());
        }
        // Enterprise-product transactions, and every trans type other than "4" and "1", get the
        // same label; types "4" and "1" get the other label.
        if(transaction.isPayqrcodeEnterpriseProduct()){
            tradeTypeText.setText("商店");
        }else if(transaction.getTransType().equals("4") || transaction.getTransType().equals("1")){
            tradeTypeText.setText("繳費對象");
        }else{
            tradeTypeText.setText("商店");
        }


        // Date-only pattern in the default locale and time zone, used for the message and refund
        // dates. SimpleDateFormat.format accepts a Date or a Number and throws
        // IllegalArgumentException for anything else.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");

        // Joins the type text and the purpose text with a hyphen.
        typeText.setText(transaction.getTypeText() + "-" + transaction.getPurposeText());
        // An empty message leaves the message views as the layout set them. Otherwise the message
        // is shown with its creation date in parentheses, in the yyyy/MM/dd pattern.
        if (!transaction.getMessage().isEmpty()) {
            messageText.setText(transaction.getMessage());
            messageText.setVisibility(View.VISIBLE);
            messageTimeText.setVisibility(View.VISIBLE);
            messageTimeText.setText("(" + sdf.format(transaction.getCreatedAt()) + ")");
        }

        // A note is shown only when it is non-empty, and never for isTPE transactions.
        if(!transaction.isTPE() && !transaction.getNote().isEmpty()){
            noteRow.setVisibility(View.VISIBLE);
            noteText.setText(transaction.getNote());
        }

        // The refund message and refund date follow the same rule as the message above, using
        // getRefundedAt for the date.
        if(!transaction.getRefundMessage().isEmpty()) {
            refundMessageText.setText(transaction.getRefundMessage());
            refundMessageText.setVisibility(View.VISIBLE);
            refundTimeText.setVisibility(View.VISIBLE);
            refundTimeText.setText("(" + sdf.format(transaction.getRefundedAt()) + ")");
        }

        if(transaction.isPayqrcodeEnterpriseProduct())
            qrcodeEnterpriseText.setVisibility(View.VISIBLE);

        // Payment-to and payment-from types show the paid time. Every other type shows the created
        // time, set again here with the same value as above.
        if(transaction.isPaymentToType() || transaction.isPaymentFromType()) {
            paidTimeText.setText(transaction.getPaidDateTimeText());
            paidTimeRow.setVisibility(View.VISIBLE);
        }else{
            createdTimeText.setText(transaction.getCreatedDateTimeText());
            createdTimeRow.setVisibility(View.VISIBLE);
        }

        // Done and refunded transactions show the response time.
        if(transaction.isDone() || transaction.isRefunded()){
            responseTimeText.setText(transaction.getResponsedDateTimeText());
            responseTimeRow.setVisibility(View.VISIBLE);
        }

        // Purpose "11" shows the payment money instead of the money. The discount rows appear when
        // isDiscount is "Y", the payment money differs from the money, and the special price
        // equals the payment money. For example, money 100, payment money 80, special price 80 and
        // discount 20 show 80, "-$20" and "$100". With "Y" and differing amounts but a different
        // special price, nothing is set here.
        if (transaction.getPurpose().equals("11")) {
            if("Y".equals(transaction.getIsDiscount())&&transaction.getPaymentMoney()!=transaction.getMoney()){
                if(transaction.getSpecialPrice()==transaction.getPaymentMoney()){
                    discountDetailRow.setVisibility(View.VISIBLE);
                    discountRow.setVisibility(View.VISIBLE);
                    discountTitleText.setText(transaction.getDiscountTitle());
                    amountView.setMoney(transaction.getPaymentMoney());
                    discountAmountText.setText("-$"+transaction.getDiscount());
                    originalMoneyText.setText("$"+transaction.getMoney());
                }
            }else{
                amountView.setMoney(transaction.getPaymentMoney());
            }
            // For purpose "11" the fee area of amountView is hidden whichever branch above ran.
            amountView.feeLayout.setVisibility(View.INVISIBLE);
        }

        if (transaction.isPayment()) {
            // Points count only when the point amount is non-null, non-empty and parses to more
            // than 0. Integer.parseInt throws NumberFormatException for a non-numeric string, and
            // that exception propagates out of bindTransaction.
            if(transaction.getPointAmount() != null && !transaction.getPointAmount().equals("") && Integer.parseInt(transaction.getPointAmount()) > 0){
                pointRow.setVisibility(View.VISIBLE);
                pointAmountText.setText("$" + transaction.getPointAmount());
                // With points, payment method "8" hides the method row. Method "10" shows the card
                // row, "9" the balance row and "24" the other-payment row, each with its own
                // amount. Any other method shows an empty method row.
                if(transaction.getPaymentMethod().equals("8")){
                    paymentMethodRow.setVisibility(View.GONE);
                }else{
                    paymentMethodRow.setVisibility(View.VISIBLE);
                    if(transaction.getPaymentMethod().equals("10")){
                        // The card amount shows only when it is positive, and the card row only
                        // when a card is attached. cardAmountText is filled before bindCardInfo
                        // because that method measures it for method "10".
                        if (transaction.getCardAmount() > 0) {
                            cardAmountText.setVisibility(View.VISIBLE);
                            cardAmountText.setText(transaction.getCardAmountDollar());
                        }
                        if (transaction.getCard() != null) {
                            cardTypeImage.setImageResource(transaction.getCard().getCardTypeImageForPaymentMode());
                            bindCardInfo();
                            cardRow.setVisibility(View.VISIBLE);
                        }
                    }else if(transaction.getPaymentMethod().equals("9")){
                        balanceRow.setVisibility(View.VISIBLE);
                        balanceAmountText.setText(transaction.getBalanceAmountDollar());
                        balanceAmountText.setVisibility(View.VISIBLE);
                    }else if(transaction.getPaymentMethod().equals("24")) {
                        otherPaymentRow.setVisibility(View.VISIBLE);
                        otherPaymentAmountText.setText(transaction.getOtherPaymentAmountDollar());
                        otherPaymentAmountText.setVisibility(View.VISIBLE);

                        if(transaction.getOtherPayment() != null){
                            otherPaymentProviderText.setText(transaction.getOtherPayment().getProviderName());
                        }
                    }
                }
            } else {
                // Without points the method row is shown in every case. Both amounts show only
                // when the balance and the card amount are each positive. Method "1" adds the
                // balance row, "16" the other-payment row, and "2" with an attached card the card
                // row.
                paymentMethodRow.setVisibility(View.VISIBLE);
                if (transaction.getBalanceAmount() > 0 && transaction.getCardAmount() > 0) {
                    balanceAmountText.setText(transaction.getBalanceAmountDollar());
                    cardAmountText.setText(transaction.getCardAmountDollar());
                    balanceAmountText.setVisibility(View.VISIBLE);
                    cardAmountText.setVisibility(View.VISIBLE);
                }
                if(transaction.getPaymentMethod().equals("1")){
                    balanceRow.setVisibility(View.VISIBLE);
                }
                if(transaction.getPaymentMethod().equals("16")) {
                    otherPaymentRow.setVisibility(View.VISIBLE);

                    if(transaction.getOtherPayment() != null){
                        otherPaymentProviderText.setText(transaction.getOtherPayment().getProviderName());
                    }
                }
                if (transaction.getPaymentMethod().equals("2") && transaction.getCard() != null) {
                    cardTypeImage.setImageResource(transaction.getCard().getCardTypeImageForPaymentMode());
                    bindCardInfo();
                    cardRow.setVisibility(View.VISIBLE);
                }
            }

            // A non-empty payer bank id shows the bank row even when the bank lookup finds
            // nothing. Bank details are filled only for a found bank whose last-four code is
            // non-null.
            if (!transaction.getPayerBankId().isEmpty()) {
                bankRow.setVisibility(View.VISIBLE);
                // This local variable shadows the bankRow field inside the block, so bankRow here
                // means the looked-up BalanceBankRow, not the layout.
                BalanceBankRow bankRow = BankRowRepository.getInstance().getById(transaction.getPayerBankId());
                if (bankRow != null &&
                    bankRow.getLast4Code() != null) {
                    bindBankInfo(bankRow);
                }
            }

        }

        // The fee text is set for non-KEB payments with any positive fee, balance, card or
        // other-payment amount. Whether feeRow is visible is decided separately.
        if(transaction.isPayment() && !transaction.isPayKEB() && (transaction.getFee() > 0 || transaction.getBalanceAmount() > 0 || transaction.getCardAmount() > 0 || transaction.getOtherPaymentAmount() > 0) )
            feeText.setText(transaction.getFeeDollar());

        // hide fee row for bills and TAI_POWER payments
        if (!bill.getBillId().isEmpty() ||
            transaction.isPayTAI_POWER()
        ) {
            feeRow.setVisibility(View.GONE);
        }

        // A created or paid transaction that has not expired counts as pending: its status colour
        // depends on direction, and the countdown takes over the status text. Refunded
        // transactions show the refund time before the status, and all others show the plain
        // status. Both of those cases cancel any running countdown, so a stale tick cannot
        // overwrite the text.
        if ((transaction.isCreated() || transaction.isPaied()) && !transaction.isExpired()) {
            if (transaction.isPaymentToType() || transaction.isReceiveToType()) {
                // Payment-to and receive-to types share the receive-to colour; every other pending
                // type uses the payment-to colour.
                statusText.setTextColor(ContextCompat.getColor(AppUtil.getInstance(), R.color.transStatusReceiveTo));
            } else {
                statusText.setTextColor(ContextCompat.getColor(AppUtil.getInstance(), R.color.transStatusPaymentTo));
            }
            startExpiryTimer();
        } else if (transaction.isRefunded()) {
            if (expiryTimer != null) expiryTimer.cancel();
            statusText.setText(transaction.getRefundDateTimeText() + " " + transaction.getStatusText());
        } else {
            if (expiryTimer != null) expiryTimer.cancel();
            statusText.setText(transaction.getStatusText());
        }

        // Refund controls appear only when the receiver id matches the current profile id, and
        // only for done or refunded transactions.
        if((transaction.getReceiverId().equals(ProfileRow.getInstance().getId()))&&
            (transaction.isDone() || transaction.isRefunded())){
            confirmRow.setVisibility(View.VISIBLE);

            // Creates the holder instance, if none exists yet, before the balance row is read.
            if (BalanceRowHolder.instance == null) BalanceRowHolder.instance = new BalanceRowHolder();
            BalanceRow balance = BalanceRow.getInstance();

            // Refunded or refund-expired transactions only grey the button's text and get no
            // listener here. A completed transaction whose money exceeds the deposited balance,
            // such as money 500 against 300 deposited, gets a not-enough-balance dialog. Any other
            // case opens RefundActivity and closes this screen.
            if(transaction.isRefunded() || transaction.isRefundExpired())
                refundButton.setTextColor(0xFFEDEDED);
            else if(transaction.isCompleted() && balance.getDepositedAmount()<transaction.getMoney()){
                refundButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ConfirmDialog dialog = new ConfirmDialog(TransactionDetailActivity3.this, R.string.refund_balance_not_enough);
                        dialog.show();
                    }
                });
            }else{
                refundButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(TransactionDetailActivity3.this, RefundActivity.class);
                        intent.putExtra("txn_id", transactionId);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.fade_in_safe, R.anim.fade_out_safe);
                    }
                });
            }
        }

        // Pending, unexpired transactions get the action row that matches their type. The types
        // are checked in the order receive-from, payment-from, receive-to, payment-to, and only
        // the first match applies.
        if ((transaction.isCreated() || transaction.isPaied()) && !transaction.isExpired()) {
            if (transaction.isReceiveFromType()) {

                receiveFromRow.setVisibility(View.VISIBLE);
                // Each action listener below follows one pattern. A click shows a confirmation
                // MessageDialog built from the trader name, purpose and money text, and registers
                // the listener as its callback. Confirming posts {"txn_id": id} to the server, and
                // replies go to the shared response and error listeners. A failure while building
                // or queueing the request is reported and shows the request-failed dialog.
                // Cancelling does nothing.
                final class ReceiveFromListener implements View.OnClickListener, BaseDialog.BaseDialogCallback {
                    private TransactionDetailActivity3 outer;
                    ReceiveFromListener(TransactionDetailActivity3 outer) { this.outer = outer; }
                    @Override
                    public void onCancel() { }
                    @Override
                    public void onConfirm() {
                        try {
                            JSONObject txn = new JSONObject();
                            txn.put("txn_id", transactionId);

                            ApiRequest2 request = new ApiRequest2(
                                AppUtil.getApiUrl("/api/transaction/reject"),
                                txn,
                                transactionResponseListener,
                                transactionErrorListener,
                                rejectButton,
                                this.outer
                            );

                            AppUtil.getInstance().addToRequestQueue(request, false);
                        } catch (Exception e) {
                            AppUtil.reportException(e);
                            ConfirmDialog dialog = new ConfirmDialog(this.outer, R.string.request_failed);
                            dialog.show();
                        }
                    }
                    @Override
                    public void onClick(View v) {
                        MessageDialog dialog = new MessageDialog(outer, getString(R.string.transaction_receive_from_list_item, transaction.getTraderName(), transaction.getPurposeText(), transaction.getMoneyText()));
                        AppUtil.getInstance();
                        dialog.confirmButton.setText("確認");
                        AppUtil.getInstance();
                        dialog.cancelButton.setText("取消");
                        dialog.listener = this;
                        dialog.show();
                    }

                }
                // Receive-from offers reject, which posts to the reject endpoint, and pay, which
                // goes through startPayment.
                rejectButton.setOnClickListener(new ReceiveFromListener(this));

                payButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startPayment();
                    }
                });

                // Both buttons are enabled only after their listeners are attached.
                rejectButton.enable();
                payButton.enable();

            } else if(transaction.isPaymentFromType()) {

                // Payment-from offers reject and accept, which post to the reject and accept
                // endpoints respectively.
                paymentFromRow.setVisibility(View.VISIBLE);
                //payment from reject
                final class PaymentFromRejectListener implements View.OnClickListener, BaseDialog.BaseDialogCallback {
                    private TransactionDetailActivity3 outer;
                    PaymentFromRejectListener(TransactionDetailActivity3 outer) { this.outer = outer; }
                    @Override
                    public void onCancel() { }
                    @Override
                    public void onConfirm() {
                        try {
                            JSONObject txn = new JSONObject();
                            txn.put("txn_id", transactionId);

                            ApiRequest2 request = new ApiRequest2(
                                AppUtil.getApiUrl("/api/transaction/reject"),
                                txn,
                                transactionResponseListener,
                                transactionErrorListener,
                                paymentFromRejectButton,
                                this.outer
                            );

                            AppUtil.getInstance().addToRequestQueue(request, false);
                        } catch (Exception e) {
                            AppUtil.reportException(e);
                            ConfirmDialog dialog = new ConfirmDialog(this.outer, R.string.request_failed);
                            dialog.show();
                        }
                    }
                    @Override
                    public void onClick(View v) {
                        MessageDialog dialog = new MessageDialog(outer, getString(R.string.transaction_payment_from_reject, transaction.getTraderName(), transaction.getPurposeText(), transaction.getMoneyText()));
                        AppUtil.getInstance();
                        dialog.confirmButton.setText("確認");
                        AppUtil.getInstance();
                        dialog.cancelButton.setText("取消");
                        dialog.listener = this;
                        dialog.show();
                    }
                }
                paymentFromRejectButton.setOnClickListener(new PaymentFromRejectListener(this));

                //payment from accept
                final class PaymentFromAcceptListener implements View.OnClickListener, BaseDialog.BaseDialogCallback {
                    private TransactionDetailActivity3 outer;
                    PaymentFromAcceptListener(TransactionDetailActivity3 outer) { this.outer = outer; }
                    @Override
                    public void onCancel() { }
                    @Override
                    public void onConfirm() {
                        try {
                            JSONObject txn = new JSONObject();
                            txn.put("txn_id", transactionId);

                            ApiRequest2 request = new ApiRequest2(
                                AppUtil.getApiUrl("/api/transaction/accept"),
                                txn,
                                transactionResponseListener,
                                transactionErrorListener,
                                paymentFromAcceptButton,
                                this.outer
                            );

                            AppUtil.getInstance().addToRequestQueue(request, false);
                        } catch (Exception e) {
                            AppUtil.reportException(e);
                            ConfirmDialog dialog = new ConfirmDialog(this.outer, R.string.request_failed);
                            dialog.show();
                        }
                    }
                    @Override
                    public void onClick(View v) {
                        MessageDialog dialog = new MessageDialog(outer, getString(R.string.transaction_payment_from_accept, transaction.getTraderName(), transaction.getPurposeText(), transaction.getMoneyText()));
                        AppUtil.getInstance();
                        dialog.confirmButton.setText("確認");
                        AppUtil.getInstance();
                        dialog.cancelButton.setText("取消");
                        dialog.listener = this;
                        dialog.show();
                    }
                }
                paymentFromAcceptButton.setOnClickListener(new PaymentFromAcceptListener(this));

                paymentFromRejectButton.enable();
                paymentFromAcceptButton.enable();
            } else if (transaction.isReceiveToType()) {
                // Receive-to offers only cancel, which posts to the cancel endpoint.
                receiveToRow.setVisibility(View.VISIBLE);
                final class ReceiveToCancelListener implements View.OnClickListener, BaseDialog.BaseDialogCallback {
                    private TransactionDetailActivity3 outer;

                    ReceiveToCancelListener(TransactionDetailActivity3 outer) { this.outer = outer; }

                    @Override
                    public void onCancel() { }

                    @Override
                    public void onConfirm() {
                        try {
                            JSONObject txn = new JSONObject();
                            txn.put("txn_id", transactionId);

                            ApiRequest2 request = new ApiRequest2(
                                AppUtil.getApiUrl("/api/transaction/cancel"),
                                txn,
                                transactionResponseListener,
                                transactionErrorListener,
                                receiveToCancelButton,
                                this.outer
                            );

                            AppUtil.getInstance().addToRequestQueue(request, false);
                        } catch (Exception e) {
                            AppUtil.reportException(e);
                            ConfirmDialog dialog = new ConfirmDialog(this.outer, R.string.request_failed);
                            dialog.show();
                        }
                    }
                    @Override
                    public void onClick(View v) {
                        MessageDialog dialog = new MessageDialog(
                                this.outer,
                                getString(R.string.transaction_cancel_request,
                                transaction.getTraderName(),
                                transaction.getPurposeText(),
                                transaction.getMoneyText()));
                        AppUtil.getInstance();
                        dialog.confirmButton.setText("確認");
                        AppUtil.getInstance();
                        dialog.cancelButton.setText("取消");
                        dialog.listener = this;
                        dialog.show();
                    }
                }
                receiveToCancelButton.setOnClickListener(new ReceiveToCancelListener(this));
                receiveToCancelButton.enable();
            } else if(transaction.isPaymentToType()) {
                // Purpose "11" with isMPOSSource swaps the generic action row for the mpos row,
                // whose button opens OrderDetailActivity without expecting a result. Other
                // payment-to transactions show the generic action row.
                if (transaction.getPurpose().equals("11") &&
                    transaction.isMPOSSource()) {    //mpos
                    actionButtonsRow.setVisibility(View.GONE);
                    mposRow.setVisibility(View.VISIBLE);

                    mposButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(TransactionDetailActivity3.this, OrderDetailActivity.class);
                            intent.putExtra("txn_id", transactionId);
                            startActivity(intent);
                        }
                    });
                } else {
                    actionButtonsRow.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // This branch covers finished or expired transactions. Refunded ones get the completed
            // amount colour and the action row. Payment-to ones repeat the mpos choice made for
            // pending ones. The rest hide the receive-from row and show the action row.
            if (transaction.isRefunded()) {
                amountView.setColor(ContextCompat.getColor(AppUtil.getInstance(), R.color.transAmountCompleted));
                actionButtonsRow.setVisibility(View.VISIBLE);
            } else if (transaction.isPaymentToType()) {
                if (transaction.getPurpose().equals("11") &&
                    transaction.isMPOSSource()) {    //mpos
                    actionButtonsRow.setVisibility(View.GONE);
                    mposRow.setVisibility(View.VISIBLE);

                    mposButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(TransactionDetailActivity3.this, OrderDetailActivity.class);
                            intent.putExtra("txn_id", transactionId);
                            startActivity(intent);
                        }
                    });
                } else {
                    actionButtonsRow.setVisibility(View.VISIBLE);
                }
            } else {
                receiveFromRow.setVisibility(View.GONE);
                actionButtonsRow.setVisibility(View.VISIBLE);
            }
        }


    }

    // asks to add a credit card first when none is stored
    private void startPayment() {
        // With no stored card, confirming the dialog opens AddCreditCardActivity under
        // REQUEST_ON_PAY_SUCCESS. The receipt then opens from onActivityResult instead of from
        // here.
        if (CreditCardRepository.getInstance().getNonDeletedCards().size() == 0) {
            MessageDialog dialog = new MessageDialog(this, "您必須新增一張信用卡，才可進行付款");
            dialog.cancelButton.setText("取消");
            dialog.confirmButton.setText("新增信用卡");
            dialog.listener = new AddCardListener(this);
            dialog.show();
            return;
        }
        // With a card stored, the receipt opens straight away when an id is held; a null id does
        // nothing.
        if (transactionId != null) {
            openReceipt();
        }
    }


    /**
     * Cancelling first keeps a single countdown when bindTransaction runs again, for example after
     * an update broadcast; otherwise two timers would take turns writing statusText. expiredIn()
     * is passed as the countdown length in milliseconds, with a tick every 1000 ms.
     */
    private void startExpiryTimer() {
        if (expiryTimer != null) expiryTimer.cancel();

        expiryTimer = new ExpiryTimer(this, transaction.expiredIn());
        expiryTimer.start();
    }

    /*
	 * response listener
	 */
    private Response.Listener<JSONObject> transactionResponseListener = new Response.Listener<JSONObject>() {
        // Handles the server's reply to reject, accept and cancel. The body's "response" field
        // holds JSON as a string, so it is parsed a second time, as in
        // {"response":"{\"result\":\"success\",\"txn\":{...}}"}. Only a "success" result saves the
        // transaction and restarts the screen; any other result shows the retry dialog.
        @Override
        public void onResponse(JSONObject json) {
            try {
                JSONObject response = new JSONObject(json.getString("response"));
                String result = response.getString("result");

                if ("success".equals(result)) {
                    TransactionRow txn = new TransactionRow(response.getJSONObject("txn"));
                    // A save failure is reported here and rethrown. The outer catch then reports
                    // it again, and the screen is not restarted.
                    try {
                        TransactionDao.getInstance().save(txn);
                    } catch (SQLException e) {
                        AppUtil.reportException(e);
                        throw e;
                    }

                    // Restarts this screen with only "trans_id", so the new instance reads
                    // is_order and is_from_pay_success as false. The balance refresh is queued
                    // after this screen finishes.
                    Intent intent = new Intent(TransactionDetailActivity3.this, TransactionDetailActivity3.class);
                    intent.putExtra("trans_id", TransactionDetailActivity3.this.transactionId);
                    startActivity(intent);
                    finish();
                    BalanceHelper.enqueueBalanceUpdate(TransactionDetailActivity3.this);
                } else {
                    ConfirmDialog dialog = new ConfirmDialog(TransactionDetailActivity3.this, R.string.request_error_retry);
                    dialog.show();
                }
            } catch (Exception e) {
                // Parse errors, such as a missing "response" or "result" key, are only reported,
                // and no dialog is shown.
                AppUtil.reportException(e);
            }
        }
    };

    /**
	 * error listener
	 */
    private Response.ErrorListener transactionErrorListener = new Response.ErrorListener() {
        // Any network or server error from Volley shows the request-failed dialog and leaves the
        // stored transaction as it was.
        @Override
        public void onErrorResponse(VolleyError error) {
            ConfirmDialog dialog = new ConfirmDialog(TransactionDetailActivity3.this, R.string.request_failed);
            dialog.show();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 comes from the OrderDetailActivity redirect in bindTransaction, and
        // REQUEST_ON_PAY_SUCCESS comes from adding a card. Other codes and non-OK results are
        // ignored.
        switch (requestCode) {
            case 1:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // Calling onResume directly rebinds at once. Android also calls onResume
                        // after delivering the result, so the binding runs a second time.
                        this.payResultShown = true;
                        this.onResume();
                        break;
                }
                break;
            case REQUEST_ON_PAY_SUCCESS:
                switch (resultCode) {
                    case RESULT_OK:
                        // A card added through AddCreditCardActivity needs both a result intent and a
                        // known transaction id before the receipt opens.
                        if (data != null &&
                            transactionId != null
                        ) {
                            openReceipt();
                        }
                        break;
                }
                break;
        }

    }

    /**
     * Reads the transaction again by id instead of using the transaction field. It passes that row
     * to ParkingFeePaymentActivity as the "txn" extra, with source "trans_detail". If the id is no
     * longer stored, a null extra is sent.
     */
    private void openReceipt() {
        TransactionRow txn = TransactionDao.getInstance().findById(transactionId);
        Intent intent = new Intent(TransactionDetailActivity3.this, ParkingFeePaymentActivity.class);

        intent.putExtra("source", "trans_detail");
        intent.putExtra("txn", txn);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in_safe, R.anim.fade_out_safe);
    }

    /**
     * Shows the card's last four digits after a "..." prefix and fits the nickname into the row
     * width. An empty nickname hides the nickname view and drops the prefix. getCardNickName must
     * not return null, because equals is called on it.
     */
    private void bindCardInfo() {
        cardLast4Text.setText("..." + transaction.getCardLast4Code());
        if (transaction.getCardNickName().equals("")) {
            cardNicknameText.setVisibility(View.INVISIBLE);
            cardLast4Text.setText(transaction.getCardLast4Code());
        } else {
            // The free width is the screen width less a 54 dp margin; a 1080 px screen at density
            // 3 loses 162 px, leaving 918. measure(0, 0) passes UNSPECIFIED specs, so each view
            // reports its natural width for its current text. The last-four width includes the
            // prefix, and the card amount counts only for method "10".
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            float sideWidth = displayMetrics.widthPixels - (int) (54 * DeviceMetricsUtil.density);

            cardNicknameLabel.measure(0, 0);
            float nicknameLabelWidth = cardNicknameLabel.getMeasuredWidth();

            cardLast4Text.measure(0, 0);
            float last4Width = cardLast4Text.getMeasuredWidth();

            float cardAmountWidth = 0;
            if(transaction.getPaymentMethod().equals("10")) {
                cardAmountText.measure(0, 0);
                cardAmountWidth = cardAmountText.getMeasuredWidth();
            }
            cardTypeImage.measure(0, 0);
            float cardTypeWidth = cardTypeImage.getMeasuredWidth();

            float maxCardNicknameWidth = sideWidth - nicknameLabelWidth - cardAmountWidth - cardTypeWidth - last4Width;

            Paint nicknamePaint = cardNicknameText.getPaint();
            nicknamePaint.setSubpixelText(true);
            // breakText returns how many leading characters fit in the width left; a label of 200,
            // last four of 120 and image of 90 leave 508 px from 918. If the whole nickname fits,
            // or nothing fits (including a zero or negative width), the prefix is dropped. A
            // truncated nickname keeps "..." before the last four.
            int len = nicknamePaint.breakText(
                    transaction.getCardNickName(),
                    0,
                    transaction.getCardNickName().length(),
                    true,
                    maxCardNicknameWidth,
                    null
            );
            String showNickname = transaction.getCardNickName().substring(0, len);
            if (showNickname.length() == transaction.getCardNickName().length() ||
                    len == 0 || len > transaction.getCardNickName().length())
                cardLast4Text.setText(transaction.getCardLast4Code());
            cardNicknameText.setText(showNickname);
        }
    }

    /**
     * Applies the same fitting as bindCardInfo to the payer bank. A null or empty bank name hides
     * the name view and drops the "..." prefix; otherwise the name is cut to the width left.
     */
    private void bindBankInfo(BalanceBankRow bankRow) {
        bankLast4Text.setText("..." + bankRow.getLast4Code());
        if (bankRow.getBankName() == null ||
            bankRow.getBankName().equals("")) {
            bankNameText.setVisibility(View.INVISIBLE);
            bankLast4Text.setText(bankRow.getLast4Code());
        } else {
            DisplayMetrics displayMetrics = new DisplayMetrics();

            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            float sideWidth = displayMetrics.widthPixels - (int) (54 * DeviceMetricsUtil.density);
            bankNameText.measure(0, 0);
            float nameWidth = bankNameText.getMeasuredWidth();
            bankLast4Text.measure(0, 0);
            float last4Width = bankLast4Text.getMeasuredWidth();
            bankLogoImage.measure(0, 0);
            float logoWidth = bankLogoImage.getMeasuredWidth();

            // Unlike bindCardInfo, the width subtracted here includes bankNameText's own measured
            // width, taken from the text it held before this call, along with the logo and
            // last-four widths.
            float maxBankNameWidth = sideWidth - nameWidth - logoWidth - last4Width;

            Paint paint = bankNameText.getPaint();
            paint.setSubpixelText(true);
            int len = paint.breakText(
                    bankRow.getBankName(),
                    0,
                    bankRow.getBankName().length(),
                    true,
                    maxBankNameWidth,
                    null
            );
            String showBankName = bankRow.getBankName().substring(0, len);
            if (showBankName.length() == bankRow.getBankName().length() ||
                    len == 0 || len > bankRow.getBankName().length())
                bankLast4Text.setText(bankRow.getLast4Code());
            bankNameText.setText(showBankName);
        }
    }

    /**
     * Returns RESULT_OK with an empty intent only when the screen was opened from a pay success.
     * super.onBackPressed is not called, and finish runs without a custom transition.
     */
    @Override
    public void onBackPressed() {
        if (fromPaySuccess) {
            setResult(Activity.RESULT_OK, new Intent());
        }
        finish();
    }

    /**
     * Close-button handler: finishes without setting a result and slides the screen out to the
     * right.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    };
}
