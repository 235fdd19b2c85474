/*
 * Shows one payment transaction, passed in as a serialized TransactionRow, as a filled-in detail
 * screen and reports back to the caller through the activity result. onCreate does all the work in
 * one pass: it looks up views, loads the stored bill for finished transactions, and shows or hides
 * each section from the transaction's flags and code strings, parsing JSON product and payment
 * lists along the way. A JSON error is reported through AppUtil and stops only the section being
 * built. Every exit finishes with RESULT_OK; only the bind dialog's confirm and the order-detail
 * button put extras on the result Intent.
 */
package app.payment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.BillRow;
import tw.com.quavazo.android.pi.rows.TransactionRow;

public class TransactionDetailActivity extends BaseActivity
{
    /**
     * Deserialized from the "txn" extra in onCreate; both click listeners read it only when a
     * button is tapped, so it is always set by then.
     */
    private TransactionRow transaction;
    /**
     * Starts as a fresh BillRow and is replaced by the stored bill only for a finished
     * transaction, so for unfinished ones the bill checks below run against the fresh row.
     */
    private BillRow bill;
    /**
     * Optional "source" extra; it may be null, which VehicleBindListener checks before comparing
     * it.
     */
    private String source;

    /**
     * The bar at back_button; it is made visible only for order transactions and returns the
     * order's history entry to the caller.
     */
    private BottomButtonBar detailButton;
    /**
     * The bar at vehicle_bind_button; its listener decides between offering vehicle binding and
     * simply closing.
     */
    private BottomButtonBar bindButton;

    private TextView traderNameView;
    private ImageView statusImage;
    private TextView statusView;
    private TextView paymentResultView;
    private LinearLayout productSectionLayout;
    private TextView labelView;
    private TextView cardNicknameView;
    private LinearLayout billIdLayout;
    private TextView billIdView;
    private TextView merchantLabelView;
    private TextView amountView;
    private TextView enterpriseLabelView;
    private TextView feeView;
    private TextView detailView;
    private TextView dateView;
    private LinearLayout barcodeLayout;
    private TextView barcodeView;
    private TextView purposeView;
    private TextView balanceView;
    private TextView cardAmountView;
    private LinearLayout cardLayout;
    private ImageView cardTypeImage;
    private TextView cardLast4View;
    private LinearLayout balanceLayout;
    private LinearLayout productsContainer;
    private LinearLayout feeLayout;
    private LinearLayout paymentMethodLayout;
    private LinearLayout otherPaymentLayout;
    private TextView otherPaymentNameView;
    private LinearLayout pointLayout;
    private TextView pointAmountView;

    private LinearLayout expectPointLayout;
    private TextView expectPointView;

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        // Assigned before super.onCreate so the overlay style is already in place when the base
        // class's onCreate runs.
        themeResId = R.style.OverlayStyle;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_detail);

        // The launching Intent must carry a TransactionRow under "txn"; it is dereferenced without
        // a null check from here on.
        transaction = (TransactionRow) getIntent().getSerializableExtra("txn");
        source = getIntent().getStringExtra("source");
        initViews();

        bindButton = (BottomButtonBar) findViewById(R.id.vehicle_bind_button);
        detailButton = (BottomButtonBar) findViewById(R.id.back_button);

        traderNameView = (TextView) findViewById(R.id.up_trade_name);
        statusImage = (ImageView) findViewById(R.id.up_parking_icon);
        labelView = (TextView) findViewById(R.id.up_label);
        paymentResultView = (TextView) findViewById(R.id.payment_result);

        traderNameView.setText(transaction.getTraderAccountName());

        paymentMethodLayout = (LinearLayout) findViewById(R.id.up_payment_method_layout);

        cardNicknameView = (TextView) findViewById(R.id.up_card_nickname);

        bill = new BillRow();
        // Only a finished transaction has a stored bill, looked up by the transaction id.
        if (transaction.isDone())
        {
            bill = BillDao.getInstance().findBill(transaction.getId());
        }

        billIdLayout = (LinearLayout) findViewById(R.id.bill_id_layout);
        billIdView = (TextView) findViewById(R.id.bill_id_text);
        // The bill id row is revealed only when an id is present; otherwise the layout's own
        // visibility stands.
        if (!bill.getBillId().isEmpty())
        {
            billIdLayout.setVisibility(View.VISIBLE);
            billIdView.setText(bill.getBillId());
        }

        productSectionLayout = (LinearLayout) findViewById(R.id.product_section);
        productsContainer = (LinearLayout) findViewById(R.id.up_products_container);
        if (!bill.getProducts().isEmpty())
        {
            try
            {
                // Products are a JSON array string of objects with "name", "num" and "amount";
                // each becomes one horizontal row of three 18dip text views weighted 2, 4 and 4.
                // For example {"name":"Tea","num":"2","amount":"$60"} gives the row Tea, x2, $60.
                JSONArray products = new JSONArray(bill.getProducts());
                for (int i = 0; i < products.length(); i += 1)
                {
                    JSONObject product = products.getJSONObject(i);

                    LinearLayout row = new LinearLayout(this);

                    TextView nameView = new TextView(this);
                    nameView.setText(product.getString("name"));
                    nameView.setTextColor(0xFF2C3D47);
                    nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                    nameView.setLayoutParams(new TableLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 2.0f));
                    row.addView(nameView);

                    TextView countView = new TextView(this);
                    countView.setText("x" + product.getString("num"));
                    countView.setTextColor(0xFF2C3D47);
                    countView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                    countView.setLayoutParams(new TableLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 4.0f));
                    countView.setGravity(Gravity.CENTER_HORIZONTAL);
                    row.addView(countView);

                    TextView amountView = new TextView(this);
                    amountView.setText(product.getString("amount"));
                    amountView.setTextColor(0xFF2C3D47);
                    amountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                    amountView.setLayoutParams(new TableLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 4.0f));
                    amountView.setGravity(Gravity.CENTER_HORIZONTAL);
                    row.addView(amountView);

                    productsContainer.addView(row);

                    // Set inside the loop, so the section is revealed only once at least one
                    // product row has been added; an empty array leaves its visibility unchanged.
                    productSectionLayout.setVisibility(View.VISIBLE);
                }

                // An "N" flag marks the list as partial, so a "......" line is appended after the
                // product rows.
                if ("N".equals(bill.getIsCompletedProduct())) {
                    TextView leftProductsView = new TextView(this);
                    leftProductsView.setText("......");
                    leftProductsView.setLayoutParams(new TableLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 4.0f));
                    productsContainer.addView(leftProductsView);
                }
            }
            catch (Exception exception)
            {
                // A malformed array or a product missing a key stops adding rows at that point;
                // rows already added stay on screen and the error is only reported.
                AppUtil.reportException(exception);
            }
        }

        barcodeLayout = (LinearLayout) findViewById(R.id.barcode_show_button);
        barcodeView = (TextView) findViewById(R.id.barcode_button_text);
        // A barcode status of "Y" or "W" reveals the button that opens BarcodeActivity for this
        // transaction id with the modal animation.
        if (bill.getBarcodeStatus().equals("Y") ||
            bill.getBarcodeStatus().equals("W"))
        {
            barcodeLayout.setVisibility(View.VISIBLE);
            barcodeView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    Intent intent = new Intent(TransactionDetailActivity.this, BarcodeActivity.class);
                    intent.putExtra("txn_id", transaction.getId());
                    startActivity(intent);
                    overridePendingTransition(R.anim.modal_in, R.anim.modal_out);
                }
            });
        }

        statusView = (TextView) findViewById(R.id.up_status);
        // These transaction kinds hide the status text, even if the order branch below then sets
        // text on it.
        if (transaction.isParkingFeeSource() ||
            transaction.isPayqrcodeEnterpriseProduct() ||
            transaction.getPurpose().equals("12") ||
            transaction.isPlatform() ||
            transaction.isTaiPowerSource()) {
            statusView.setVisibility(View.GONE);
        }

        // A non-empty order id takes priority: it shows the waiting icon and message and reveals
        // the order-detail button, and only without one are the vehicle or platform payment counts
        // shown.
        if (!transaction.getOrderId().isEmpty())
        {
            statusImage.setImageResource(R.drawable.ic_bill_waiting);
            statusView.setText("您的訂單已送往商店\n商家將在訂單收到後5分鐘內回覆您");
            detailButton.setVisibility(View.VISIBLE);
        }
        else if (!transaction.getVehicleNo().isEmpty() || transaction.isPlatform())
        {
            try
            {
                // Both fields hold JSON arrays of payment entries, and only their lengths are used
                // here. With 3 successes and 1 failure the result shows the success count 3 above
                // the failure count 1 and the icon switches to the exclamation mark; with no
                // failures only the success line appears and the icon is left as it was.
                JSONArray paymentFailure =
                    new JSONArray(transaction.getPaymentFailure());
                JSONArray paymentSuccess =
                    new JSONArray(transaction.getPaymentSuccess());

                String result;
                if (paymentFailure.length() > 0)
                {
                    statusImage.setImageResource(R.drawable.ic_tr_exclamation);
                    result = String.format("繳費成功 %1$d 筆", paymentSuccess.length()) +
                        "\n" +
                        String.format("繳費失敗 %1$d 筆", paymentFailure.length());
                    paymentResultView.setText(result);
                }
                else
                {
                    result = String.format("繳費成功 %1$d 筆", paymentSuccess.length());
                    paymentResultView.setText(result);
                }
            }
            catch (Exception exception)
            {
                AppUtil.reportException(exception);
            }
        }

        merchantLabelView = (TextView)findViewById(R.id.up_merchant_label);
        // Enterprise QR products are checked first, so they read as a store even when the type is
        // "4"; type "1" keeps whatever text the layout gives the label.
        if (transaction.isPayqrcodeEnterpriseProduct()) {
            merchantLabelView.setText("商店");
        } else if (transaction.getTransType().equals("4")) {
            merchantLabelView.setText("繳費對象");
        } else if (transaction.getTransType().equals("1")) {
        } else {
            merchantLabelView.setText("商店");
        }

        amountView = (TextView) findViewById(R.id.up_amount);
        // A discounted transaction shows its special price, grouped with the default locale's
        // separator (12345 becomes 12,345 in an English locale), except when it is also flagged
        // Taishi and the card is not Taishin, in which case the regular amount shows.
        if ("Y".equals(transaction.getIsDiscount()))
        {
            if ("Y".equals(transaction.getIsTaishi())) {
                if (transaction.getCard().isTaishin()) {
                    String discountAmount = String.format("%,d", transaction.getSpecialPrice());
                    amountView.setText("$" + discountAmount);
                } else {
                    amountView.setText(transaction.getMoneyDollar());
                }
            } else {
                String discountAmount = String.format("%,d", transaction.getSpecialPrice());
                amountView.setText("$" + discountAmount);
            }
        }
        else
        {
            amountView.setText(transaction.getMoneyDollar());
        }

        purposeView = (TextView) findViewById(R.id.up_purpose);
        purposeView.setText(transaction.getPurposeText());

        balanceView = (TextView) findViewById(R.id.up_money2);
        cardAmountView = (TextView) findViewById(R.id.up_card_amount);

        balanceView = (TextView) findViewById(R.id.up_balance_amount);
        // The balance and card split is filled in only when both parts are positive; otherwise
        // both views are left untouched here, though the payment-method branch below may still
        // show one of them.
        if (transaction.getBalanceAmount() > 0 && transaction.getCardAmount() > 0)
        {
            balanceView.setText(transaction.getBalanceAmountDollar());
            cardAmountView.setText(transaction.getCardAmountDollar());

            balanceView.setVisibility(View.VISIBLE);
            cardAmountView.setVisibility(View.VISIBLE);
        }
        enterpriseLabelView = (TextView) findViewById(R.id.up_enterprise);

        detailView = (TextView) findViewById(R.id.up_trade_detail);
        dateView = (TextView)findViewById(R.id.up_trade_date);
        // A transaction with no vehicle number that is not a platform payment shows its message
        // text with the creation day in parentheses in year/month/day form; every other one gets
        // the itemised payment list built below.
        if (transaction.getVehicleNo().isEmpty() && !transaction.isPlatform()) {
            if (!transaction.getMessage().isEmpty()) {
                SimpleDateFormat messageDateFormat = new SimpleDateFormat("yyyy/MM/dd");
                detailView.setText(transaction.getMessage());
                detailView.setVisibility(View.VISIBLE);
                dateView.setVisibility(View.VISIBLE);
                dateView.setText("(" + messageDateFormat.format(transaction.getCreatedAt()) + ")");
            }
            if (transaction.isPayqrcodeEnterpriseProduct()) {
                enterpriseLabelView.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            try
            {
                JSONArray paymentFailure =
                    new JSONArray(transaction.getPaymentFailure());
                JSONArray paymentSuccess =
                    new JSONArray(transaction.getPaymentSuccess());

                StringBuilder paymentResult = new StringBuilder();
                // A vehicle number heads the list only for purpose "9", or purpose "14" on a
                // platform payment, and only when one is present.
                if ((transaction.isPlatform() && transaction.getPurpose().equals("14")) ||
                    transaction.getPurpose().equals("9")) {
                    if (!TextUtils.isEmpty(transaction.getVehicleNo())) {
                        paymentResult.append("車號:" + transaction.getVehicleNo() + "\n");
                    }
                }
                paymentResult.append("繳費明細:\n");
                // With failures, each list gets a count header and a trailing blank line, plus one
                // extra blank line at the end; without failures only the success entries are
                // listed, with no count. Each entry is its bill_no, " $" and its integer money, so
                // {"bill_no":"A1","money":100} becomes "A1 $100".
                if (paymentFailure.length() > 0)
                {
                    paymentResult.append(String.format("繳費成功 %1$d 筆", paymentSuccess.length()) + "\n");
                    for (int i = 0; i < paymentSuccess.length(); i += 1)
                    {
                        JSONObject payment = paymentSuccess.getJSONObject(i);
                        paymentResult.append(payment.getString("bill_no") +
                            " $" + payment.getInt("money") + "\n");
                    }
                    paymentResult.append("\n");

                    paymentResult.append(String.format("繳費失敗 %1$d 筆", paymentFailure.length()) + "\n");
                    for (int i = 0; i < paymentFailure.length(); i += 1)
                    {
                        JSONObject payment = paymentFailure.getJSONObject(i);
                        paymentResult.append(payment.getString("bill_no") +
                            " $" + payment.getInt("money") + "\n");
                    }
                    paymentResult.append("\n");
                    paymentResult.append("\n");
                }
                else
                {
                    for (int i = 0; i < paymentSuccess.length(); i += 1)
                    {
                        JSONObject payment = paymentSuccess.getJSONObject(i);
                        paymentResult.append(payment.getString("bill_no") +
                            " $" + payment.getInt("money") + "\n");
                    }
                    paymentResult.append("\n");
                }

                // Platform payments and purpose "9" each get their own footnote; any other purpose
                // ends with the list.
                if (transaction.isPlatform()) {
                    paymentResult.append("*每筆繳費資料結果將分別列出在「交易紀錄」，如繳費失敗建議您重新操作，或請洽詢各負責機關。");
                } else if (transaction.getPurpose().equals("9")) {
                    paymentResult.append("*每張停車單繳費結果將分別列出在「交易紀錄」供您查詢，如繳費失敗建議您重新操作，或請洽詢各縣市停管機關。");
                }

                detailView.setText(paymentResult.toString());

                detailView.setVisibility(View.VISIBLE);
            }
            catch (Exception exception)
            {
                // Bad JSON or an entry missing bill_no or money aborts before setText, so the
                // detail view keeps its earlier text and visibility.
                AppUtil.reportException(exception);
            }
        }

        pointLayout = (LinearLayout) findViewById(R.id.up_point_discount_layout);
        pointAmountView = (TextView) findViewById(R.id.up_point_amount);
        // The point discount row appears only for a positive amount; the string must hold a
        // decimal integer, since Integer.parseInt runs on it directly.
        if (transaction.getPointAmount() != null) {
            if (Integer.parseInt(transaction.getPointAmount()) > 0) {
                pointLayout.setVisibility(View.VISIBLE);
                pointAmountView.setText("$" + transaction.getPointAmount());
            }
        }

        expectPointLayout = (LinearLayout) findViewById(R.id.up_expect_point_layout);
        expectPointView = (TextView) findViewById(R.id.up_expect_point_amount);
        // Null, the text "null" and the empty string all count as missing. A usable total takes
        // precedence over the single expected amount, and zero still shows, as "+0", because the
        // test is >= 0.
        if (transaction.getExpectPointAmount() != null && !transaction.getExpectPointAmount().equals("null") && !transaction.getExpectPointAmount().equals("")) {
            if (transaction.getTotalExpectPointAmount() != null && !transaction.getTotalExpectPointAmount().equals("null") && !transaction.getTotalExpectPointAmount().equals("")) {
                if (Integer.parseInt(transaction.getTotalExpectPointAmount()) >= 0) {
                    expectPointLayout.setVisibility(View.VISIBLE);
                    expectPointView.setText("+" + transaction.getTotalExpectPointAmount());
                }
            } else {
                if (Integer.parseInt(transaction.getExpectPointAmount()) >= 0) {
                    expectPointLayout.setVisibility(View.VISIBLE);
                    expectPointView.setText("+" + transaction.getExpectPointAmount());
                }
            }
        }

        // The payment method code picks the block shown: "8" hides the method block, "10" and "2"
        // show the card row, "9" and "1" the balance row, "24" and "16" the other-provider row,
        // and any other code leaves them all as laid out. Of each pair only "10", "9" and "24"
        // also fill in an amount.
        if (transaction.getPaymentMethod().equals("8")) {
            paymentMethodLayout.setVisibility(View.GONE);
        } else if (transaction.getPaymentMethod().equals("10") ||
                   transaction.getPaymentMethod().equals("2")) {
            cardLayout = (LinearLayout) findViewById(R.id.up_card_layout);
            cardTypeImage = (ImageView) findViewById(R.id.up_card_type);
            cardLast4View = (TextView) findViewById(R.id.up_card_last4);
            cardTypeImage.setImageResource(transaction.getCard().getCardTypeImageForPaymentMode());
            if (transaction.getPaymentMethod().equals("10")) {
                cardAmountView.setText(transaction.getCardAmountDollar());
                cardAmountView.setVisibility(View.VISIBLE);
            }
            // The "..." prefix is the default; it is dropped below when there is no nickname or
            // when the nickname needs no cutting.
            cardLast4View.setText("..." + transaction.getCardLast4Code());
            if (transaction.getCardNickName().equals("")) {
                cardNicknameView.setVisibility(View.INVISIBLE);
                cardLast4View.setText(transaction.getCardLast4Code());
            } else {
                // Cut the nickname to the width left beside the other views of the card row
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                // The nickname's width is the screen width less 54 times the density, less the
                // natural widths of the label, card image, last-four text and, for method "10",
                // the card amount; measure(0, 0) asks for unconstrained sizes. For example 1080 px
                // at density 3 leaves 918, and subtracting 200, 90 and 150 leaves 478 px.
                float nicknameMaxWidth = displayMetrics.widthPixels - (int) (DisplayDensity.density * 54);
                labelView.measure(0, 0);
                float labelViewWidth = labelView.getMeasuredWidth();
                cardLast4View.measure(0, 0);
                float cardLast4ViewWidth = cardLast4View.getMeasuredWidth();
                float cardAmountViewWidth = 0;
                if (transaction.getPaymentMethod().equals("10")) {
                    cardAmountView.measure(0, 0);
                    cardAmountViewWidth = cardAmountView.getMeasuredWidth();
                }
                cardTypeImage.measure(0, 0);
                float cardTypeImageWidth = cardTypeImage.getMeasuredWidth();
                float empNicknameMaxWidth = nicknameMaxWidth - labelViewWidth - cardAmountViewWidth - cardTypeImageWidth - cardLast4ViewWidth;

                Paint paint = cardNicknameView.getPaint();
                paint.setSubpixelText(true);
                // breakText counts how many leading characters fit in that width. If all fit, or
                // none fit (as when the width left is negative), the last four digits lose the
                // "..." prefix; otherwise the prefix stays beside the cut nickname.
                int returnValue = paint.breakText(
                    transaction.getCardNickName(),
                    0,
                    transaction.getCardNickName().length(),
                    true,
                    empNicknameMaxWidth,
                    null);
                String str = transaction.getCardNickName().substring(0,returnValue);

                if (str.length() == transaction.getCardNickName().length() ||
                    returnValue == 0 ||
                    returnValue > transaction.getCardNickName().length()) {
                    cardLast4View.setText(transaction.getCardLast4Code());
                }
                cardNicknameView.setText(str);
            }

            cardLayout.setVisibility(View.VISIBLE);
        } else if (transaction.getPaymentMethod().equals("9") ||
                   transaction.getPaymentMethod().equals("1")) {
            balanceLayout = (LinearLayout) findViewById(R.id.up_balance_layout);
            balanceLayout.setVisibility(View.VISIBLE);
            if (transaction.getPaymentMethod().equals("9")) {
                balanceView.setText(transaction.getBalanceAmountDollar());
                balanceView.setVisibility(View.VISIBLE);
            }
        } else if (transaction.getPaymentMethod().equals("24") ||
                   transaction.getPaymentMethod().equals("16")) {
            TextView otherPaymentAmountView = (TextView) findViewById(R.id.up_other_payment_amount);
            otherPaymentLayout = (LinearLayout) findViewById(R.id.up_other_payment_layout);
            otherPaymentNameView = (TextView) findViewById(R.id.up_other_payment_name);
            otherPaymentLayout.setVisibility(View.VISIBLE);
            // The provider name is filled in only when an other-payment record exists; the row is
            // shown either way.
            if (transaction.getOtherPayment() != null) {
                otherPaymentNameView.setText(transaction.getOtherPayment().getProviderName());
            }
            if (transaction.getPaymentMethod().equals("24")) {
                otherPaymentAmountView.setText(transaction.getOtherPaymentAmountDollar());
                otherPaymentAmountView.setVisibility(View.VISIBLE);
            }
        }

        feeLayout = (LinearLayout) findViewById(R.id.up_fee_layout);
        feeView = (TextView) findViewById(R.id.up_fee);
        feeView.setText(transaction.getFeeDollar());

        bindButton.setOnClickListener(bindClickListener);
        detailButton.setOnClickListener(detailClickListener);
   }

    @Override public void onBackPressed()
    {
        // Back finishes with RESULT_OK and an empty Intent, like the plain exits of both buttons,
        // so the caller gets RESULT_OK whichever way the screen closes.
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    /**
     * Built as a field initializer, before onCreate runs; it reads transaction and source only at
     * click time.
     */
    private View.OnClickListener bindClickListener = new VehicleBindListener(this);

    /**
     * Handles taps on the bind button and, as the dialog's ConfirmListener, the answer to the
     * binding prompt; as an inner class it reads the activity's transaction and source.
     */
    final class VehicleBindListener implements View.OnClickListener, BaseDialog.ConfirmListener {
        private Activity activity;

        VehicleBindListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            // Every path closes the screen with RESULT_OK. Only a purpose "9" transaction with a
            // vehicle number, not opened from "parking_fee_notification", not yet bound and with
            // fewer than 20 stored vehicles gets the binding dialog instead; once 20 vehicles are
            // stored the prompt is never offered.
            if (!transaction.getOrderId().isEmpty()) {
                activity.setResult(Activity.RESULT_OK, new Intent());
                activity.finish();
            } else {
                if (!transaction.getVehicleNo().isEmpty() && transaction.getPurpose().equals("9")) {
                    if (null != source && source.equals("parking_fee_notification")) {
                        activity.setResult(Activity.RESULT_OK, new Intent());
                        activity.finish();
                    } else {
                        if (!transaction.hasVehicleBind()) {
                            if (VehicleRowStore.getInstance().getAllVehicles().size() < 20) {
                                MessageDialog messageDialog = new MessageDialog(activity, R.style.ConfirmDialogTheme);
                                AppUtil.getInstance();
                                messageDialog.confirmButton.setText("前往約定");
                                AppUtil.getInstance();
                                messageDialog.cancelButton.setText("暫不約定");
                                // The dialog answers through onConfirm or onCancel2 on this same
                                // listener.
                                messageDialog.listener = this;
                                messageDialog.show();
                            } else {
                                activity.setResult(Activity.RESULT_OK, new Intent());
                                activity.finish();
                            }
                        } else {
                            activity.setResult(Activity.RESULT_OK, new Intent());
                            activity.finish();
                        }
                    }
                } else {
                    activity.setResult(Activity.RESULT_OK, new Intent());
                    activity.finish();
                }
            }
        }

        @Override
        public void onConfirm() {
            // Confirming finishes with extras for the payment_setting dashboard direction, a
            // binding flag of "true", and the vehicle number and type.
            Intent intent = new Intent();
            intent.putExtra("dashboard_direction", "payment_setting");
            intent.putExtra("direction_to_binding_car", "true");
            intent.putExtra("vehicle_no", transaction.getVehicleNo());
            intent.putExtra("vehicle_type", transaction.getVehicleType());
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }

        @Override
        public void onCancel2() {
            // Declining closes the screen the same way as the other plain exits.
            activity.setResult(Activity.RESULT_OK, new Intent());
            activity.finish();
        }
    }

    /**
     * Reached only for order transactions; it returns the transaction id with trans_type
     * "transHistory" and is_order true.
     */
    private View.OnClickListener detailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Activity activity = TransactionDetailActivity.this;

            Intent intent = new Intent();
            intent.putExtra("trans_type", "transHistory");
            intent.putExtra("txn_id", transaction.getId());
            intent.putExtra("is_order", true);
            activity.setResult(activity.RESULT_OK, intent);
            activity.finish();
            // Called right after finish so that this pair of animations replaces the default exit
            // transition.
            activity.overridePendingTransition(R.anim.gone_to_back, R.anim.back_to_gone);
        }
    };
}
