/*
 * Builds the payment-result screen entirely inside onCreateView. It reads a TransactionRow from
 * the fragment arguments, inflates the result layout and loads the BillRow whose id matches the
 * transaction. It then shows or fills each card (bill id, products, barcode, points, payment
 * method) from fields of those two rows. The payment-method code decides which method card
 * appears, and a card nickname is cut to whatever width is left on screen. The back button's
 * listener, built in the constructor, forwards to the activity's onBackPressed.
 */
package app.payment;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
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

public final class PaySuccessFragment extends Fragment {
    private BillRow bill;
    private BottomButtonBar backButton;
    /**
     * Package-private field rather than a local, because the barcode click listener reads its id
     * after onCreateView has returned.
     */
    TransactionRow transaction;
    private BottomButtonBar helpButton;
    private TextView barcodeView;
    private TextView labelView;
    private TextView traderNameView;
    private TextView nicknameView;
    private TextView subtitleView;
    private TextView qrcodeView;
    private TextView typeView;
    private TextView amountView;
    private TextView purposeView;
    private View.OnClickListener backListener;

    private LinearLayout barcodeLayout;
    private LinearLayout billIdLayout;
    private TextView billIdView;
    private LinearLayout productsLayout;
    private LinearLayout productsContainer;

    private ImageView logoImage;
    private LinearLayout methodLayout;
    private LinearLayout cardLayout;
    private ImageView cardTypeImage;
    private TextView cardLast4View;
    private LinearLayout balanceLayout;
    private TextView balanceView;
    private LinearLayout otherPaymentLayout;
    private TextView providerView;

    private LinearLayout feeLayout;
    private TextView feeView;
    private TextView messageView;
    private TextView dateView;
    private TextView enterpriseView;
    private TextView cardAmountView;
    private TextView otherPaymentAmountView;
    private LinearLayout pointLayout;
    private TextView pointView;
    private LinearLayout expectPointLayout;
    private TextView expectPointView;

    public PaySuccessFragment() {
        // Built once per fragment instance and attached to the back button at the end of
        // onCreateView.
        backListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Throws NullPointerException if the fragment has no arguments. If the key is absent,
        // transaction stays null and the first getter call below fails.
        transaction = (TransactionRow) getArguments().getSerializable("TransactionRow_data");
        View view = inflater.inflate(R.layout.payonline_payment_result, container, false);
        backButton = (BottomButtonBar) view.findViewById(R.id.back_button);
        helpButton = (BottomButtonBar) view.findViewById(R.id.help_button);
        traderNameView = (TextView) view.findViewById(R.id.trader_name);
        logoImage = (ImageView) view.findViewById(R.id.trader_avatar);
        subtitleView = (TextView) view.findViewById(R.id.subtitle);
        traderNameView.setText(transaction.getTraderAccountName());
        methodLayout = (LinearLayout) view.findViewById(R.id.method_card);
        nicknameView = (TextView) view.findViewById(R.id.nickname);
        labelView = (TextView) view.findViewById(R.id.label);

        bill = new BillRow();
        // The placeholder BillRow is replaced by the DAO result. The checks below call bill
        // getters directly, so findBill is expected to return a row for this transaction id, with
        // non-null bill id, products and barcode status.
        bill = BillDao.getInstance().findBill(transaction.getId());
        billIdLayout = (LinearLayout) view.findViewById(R.id.bill_id_card);
        billIdView = (TextView) view.findViewById(R.id.bill_id_view);
        if (!bill.getBillId().isEmpty()) {
            billIdLayout.setVisibility(View.VISIBLE);
            billIdView.setText(bill.getBillId());
        } else {
            billIdLayout.setVisibility(View.GONE);
        }

        productsLayout = (LinearLayout) view.findViewById(R.id.products_card);
        productsContainer = (LinearLayout) view.findViewById(R.id.products_container);
        if (!bill.getProducts().isEmpty()) {
            try {
                // Products are stored as a JSON array string, and each element needs "name", "num"
                // and "amount" keys. A missing key throws JSONException into the catch below, and
                // any rows already added stay on screen.
                JSONArray jsonArray = new JSONArray(bill.getProducts());
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    LinearLayout productItem = new LinearLayout(getActivity());

                    TextView productName = new TextView(getActivity());
                    productName.setText(jsonObject.getString("name"));
                    productName.setTextColor(0xFF2C3D47);
                    productName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                    // The third argument is the layout weight: 2 for the name and 4 each for the
                    // quantity and the amount.
                    productName.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,
                            TableLayout.LayoutParams.WRAP_CONTENT, 2));
                    productItem.addView(productName);

                    TextView productNum = new TextView(getActivity());
                    productNum.setText("x" + jsonObject.getString("num"));
                    productNum.setTextColor(0xFF2C3D47);
                    productNum.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                    productNum.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,
                            TableLayout.LayoutParams.WRAP_CONTENT, 4));
                    productNum.setGravity(Gravity.CENTER_HORIZONTAL);
                    productItem.addView(productNum);

                    TextView productAmount = new TextView(getActivity());
                    productAmount.setText(jsonObject.getString("amount"));
                    productAmount.setTextColor(0xFF2C3D47);
                    productAmount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                    productAmount.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,
                            TableLayout.LayoutParams.WRAP_CONTENT, 4));
                    productAmount.setGravity(Gravity.CENTER_HORIZONTAL);
                    productItem.addView(productAmount);

                    productsContainer.addView(productItem);
                    // Set inside the loop, so the products card only becomes visible once a row
                    // exists. An array such as "[]" adds no rows and never sets it visible.
                    productsLayout.setVisibility(View.VISIBLE);
                }

                // When the flag is "N", one ellipsis row is appended after the listed items.
                if ("N".equals(bill.getIsCompletedProduct())) {
                    TextView view1 = new TextView(getActivity());
                    view1.setText("......");
                    view1.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,
                            TableLayout.LayoutParams.WRAP_CONTENT, 4));
                    productsContainer.addView(view1);
                }
            } catch (Exception ex) {
                // Any parse or view error is reported, and the rest of the screen is still built.
                AppUtil.reportException(ex);
            }
        }

        barcodeLayout = (LinearLayout) view.findViewById(R.id.barcode_card);
        barcodeView = (TextView) view.findViewById(R.id.barcode_button);
        // Only the statuses "Y" and "W" show the barcode card and wire its button. Any other value
        // leaves the card as the layout defines it.
        if (bill.getBarcodeStatus().equals("Y") || bill.getBarcodeStatus().equals("W")) {
            barcodeLayout.setVisibility(View.VISIBLE);
            barcodeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Opens BarcodeActivity with the transaction id under "txn_id", sliding in
                    // from the bottom while the current screen stays put.
                    final Intent intent = new Intent(getActivity(), BarcodeActivity.class);
                    intent.putExtra("txn_id", transaction.getId());
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_nochange);
                }
            });
        }
        qrcodeView = (TextView) view.findViewById(R.id.qrcode_button);
        if(transaction.isPayqrcodeEnterpriseProduct()) {
            qrcodeView.setVisibility(View.GONE);
        }

        typeView = (TextView) view.findViewById(R.id.type);
        // Enterprise products, and any trans type other than "4" or "1", get the "商店" label. For
        // example, type "3" gets "商店", while a non-enterprise type "4" gets "繳費對象".
        if (transaction.isPayqrcodeEnterpriseProduct()) {
            typeView.setText("商店");
        } else if(!transaction.getTransType().equals("4") && !transaction.getTransType().equals("1")) {
            typeView.setText("商店");
        } else {
            typeView.setText("繳費對象");
        }
        amountView = (TextView) view.findViewById(R.id.amount);
        amountView.setText(transaction.getMoneyDollar());
        purposeView = (TextView) view.findViewById(R.id.purpose);
        purposeView.setText(transaction.getPurposeText());
        balanceView = (TextView) view.findViewById(R.id.balance_amount);
        cardAmountView = (TextView) view.findViewById(R.id.card_amount);
        otherPaymentAmountView = (TextView) view.findViewById(R.id.other_payment_amount);
        // The split amounts appear here only when both parts are positive. Balance 100 with card
        // 50 shows both. Balance 0 with card 150 shows neither here, though the card amount can
        // still appear for payment method "10" below.
        if (transaction.getBalanceAmount() > 0 && transaction.getCardAmount() > 0) {
            balanceView.setText(transaction.getBalanceAmountDollar());
            cardAmountView.setText(transaction.getCardAmountDollar());
            balanceView.setVisibility(View.VISIBLE);
            cardAmountView.setVisibility(View.VISIBLE);
        }
        enterpriseView = (TextView) view.findViewById(R.id.enterprise_type);
        messageView = (TextView) view.findViewById(R.id.transfer_message);
        dateView = (TextView) view.findViewById(R.id.messaged_at);
        if (!transaction.getMessage().isEmpty()) {
            // The creation date uses the device's default locale and time zone and appears in
            // parentheses, e.g. "(2020/01/31)".
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
            messageView.setText(transaction.getMessage());
            messageView.setVisibility(View.VISIBLE);
            dateView.setVisibility(View.VISIBLE);
            dateView.setText("(" + simpleDateFormat.format(transaction.getCreatedAt()) + ")");
        }

        if (transaction.isPayqrcodeEnterpriseProduct()) {
            enterpriseView.setVisibility(View.VISIBLE);
        }

        pointLayout = (LinearLayout) view.findViewById(R.id.point_card);
        pointView = (TextView) view.findViewById(R.id.point_amount);
        // The string is parsed as an int, so a non-numeric value throws NumberFormatException out
        // of onCreateView. Only values above zero are shown, e.g. "25" becomes "$25".
        if(transaction.getPointAmount() != null && Integer.parseInt(transaction.getPointAmount()) > 0) {
            pointLayout.setVisibility(View.VISIBLE);
            pointView.setText("$" + transaction.getPointAmount());
        }

        expectPointLayout = (LinearLayout) view.findViewById(R.id.expect_point_card);
        expectPointView = (TextView) view.findViewById(R.id.expect_point_amount);
        // Null, the literal text "null" and the empty string are skipped before parsing. Unlike
        // points, zero is shown, so "0" becomes "+0".
        if (transaction.getExpectPointAmount() != null &&
                !transaction.getExpectPointAmount().equals("null") &&
                !transaction.getExpectPointAmount().equals("") &&
                Integer.parseInt(transaction.getExpectPointAmount()) >= 0) {
            expectPointLayout.setVisibility(View.VISIBLE);
            expectPointView.setText("+" + transaction.getExpectPointAmount());
        }

        // Code "8" hides the method card. "10" and "2" show the card card, "9" and "1" the balance
        // card, and "24" and "16" the other-payment card. Any other code leaves the layout's
        // method card as inflated. Within each pair, only the first code also shows its amount
        // line.
        if (transaction.getPaymentMethod().equals("8")) {
            methodLayout.setVisibility(View.GONE);
        } else if (transaction.getPaymentMethod().equals("10") || transaction.getPaymentMethod().equals("2")) {
            cardLayout = (LinearLayout) view.findViewById(R.id.card_card);
            cardTypeImage = (ImageView) view.findViewById(R.id.card_type);
            cardLast4View = (TextView) view.findViewById(R.id.card_last4);
            cardTypeImage.setImageResource(transaction.getCard().getCardTypeImageForPaymentMode());
            if (transaction.getPaymentMethod().equals("10")) {
                cardAmountView.setText(transaction.getCardAmountDollar());
                cardAmountView.setVisibility(View.VISIBLE);
            }
            // With a nickname, the last four digits start with a "..." prefix. With no nickname,
            // the prefix is dropped and the nickname view turns INVISIBLE, so it still keeps its
            // space in the row.
            cardLast4View.setText("..." + transaction.getCardLast4Code());
            if (transaction.getCardNickName().equals("")) {
                nicknameView.setVisibility(View.INVISIBLE);
                cardLast4View.setText(transaction.getCardLast4Code());
            } else {
                DisplayMetrics metrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                // Screen width minus 54 dp scaled by ScreenUtil.Metrics.density. For example, 1080
                // px at density 3 gives 1080 − 162 = 918.
                int maxWidth = metrics.widthPixels - (int) (ScreenUtil.Metrics.density * 54.0F);
                float labelWidth = 0;
                float cardLast4Width= 0;
                float cardAmountWidth= 0;
                float cardTypeWidth = 0;

                int leftWidth = 0;
                String cardNickName = "";

                // measure(0, 0) is an UNSPECIFIED spec, so each view reports the natural width of
                // its current content. The last-four view is measured while it still carries the
                // "..." prefix.
                labelView.measure(0, 0);
                labelWidth = labelView.getMeasuredWidth();

                cardLast4View.measure(0, 0);
                cardLast4Width = cardLast4View.getMeasuredWidth();

                // The card amount width is only subtracted for "10", the one code where that
                // amount is shown on this row.
                if (transaction.getPaymentMethod().equals("10")) {
                    cardAmountView.measure(0, 0);
                    cardAmountWidth = cardAmountView.getMeasuredWidth();
                }
                cardTypeImage.measure(0,0);
                cardTypeWidth = cardTypeImage.getMeasuredWidth();

                // Continuing the example, widths of 200 for the label, 150 for the amount, 60 for
                // the icon and 120 for the last four leave 918 − 530 = 388 px for the nickname.
                maxWidth = maxWidth - (int) labelWidth - (int) cardAmountWidth - (int) cardTypeWidth - (int) cardLast4Width;
                Paint textPaint = nicknameView.getPaint();
                // Subpixel text is set on the nickname view's own paint, so it also affects how
                // that view draws, not just this measurement.
                textPaint.setSubpixelText(true);
                // Measuring forwards, breakText returns how many leading characters fit within
                // maxWidth. If maxWidth is zero or negative, nothing fits and it returns 0.
                leftWidth = textPaint.breakText(transaction.getCardNickName(), 0, transaction.getCardNickName().length(), true, maxWidth, null);

                cardNickName = transaction.getCardNickName().substring(0, leftWidth);
                // When the whole nickname fits, or none of it does, the last four digits lose
                // their "..." prefix. If only part fits, the prefix marks the cut. For example,
                // "MyTravelCard" with room for 8 characters shows "MyTravel" and "...1234", while
                // room for all 12 shows "MyTravelCard" and "1234".
                if (cardNickName.length() == transaction.getCardNickName().length() || leftWidth == 0 || leftWidth > transaction.getCardNickName().length())
                    cardLast4View.setText(transaction.getCardLast4Code());
                nicknameView.setText(cardNickName);
            }
            cardLayout.setVisibility(View.VISIBLE);
        } else if (transaction.getPaymentMethod().equals("9") || transaction.getPaymentMethod().equals("1")) {
            balanceLayout = (LinearLayout) view.findViewById(R.id.balance_card);
            balanceLayout.setVisibility(View.VISIBLE);
            if (transaction.getPaymentMethod().equals("9")) {
                balanceView.setText(transaction.getBalanceAmountDollar());
                balanceView.setVisibility(View.VISIBLE);
            }
        } else if (transaction.getPaymentMethod().equals("24") || transaction.getPaymentMethod().equals("16")) {
            otherPaymentLayout = (LinearLayout) view.findViewById(R.id.other_payment_card);
            providerView= (TextView) view.findViewById(R.id.other_payment_provider_name);
            otherPaymentLayout.setVisibility(View.VISIBLE);
            // The provider name is only filled when other-payment details exist. Otherwise the
            // provider view keeps its layout text.
            if (transaction.getOtherPayment() != null) {
                providerView.setText(transaction.getOtherPayment().getProviderName());
            }
            if (transaction.getPaymentMethod().equals("24")) {
                otherPaymentAmountView.setText(transaction.getOtherPaymentAmountDollar());
                otherPaymentAmountView.setVisibility(View.VISIBLE);
            }
        }

        feeLayout = (LinearLayout) view.findViewById(R.id.fee_card);
        feeView = (TextView) view.findViewById(R.id.fee_amount);
        // The fee text is always set. The fee card's visibility is not changed here.
        feeView.setText(transaction.getFeeDollar());
        backButton.setOnClickListener(backListener);

        return view;
    }
}
