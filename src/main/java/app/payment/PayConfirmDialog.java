/*
 * Builds a payment confirmation dialog that sums up one TransactionRow: the receiver and store
 * label, the amount and fee, the funding rows picked by the paymode string, card details and any
 * order discount. All the work happens in the constructor. It inflates the content layout, shows
 * or hides rows by comparing paymode and other string fields, and adds the finished view to the
 * base dialog's rootLayout last. The card nickname is fitted in a posted Runnable, because that
 * needs the real width of the content view.
 */
package app.payment;

import android.content.Context;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tw.com.quavazo.android.pi.rows.TransactionRow;

public final class PayConfirmDialog extends BaseDialog {
    private final LinearLayout parentContainer;
    final LinearLayout contentView;
    private final AmountInputView amountView;
    private LinearLayout payModeLayout;
    private final LinearLayout discountLayout;
    private final TextView discountTitleText;
    private final TextView discountedPriceText;
    private final TextView discountText;
    private final TextView receiverText;
    private final TextView storeTypeText;   // 商家/對象
    private final LinearLayout pointLayout;
    private final TextView pointAmountText;
    private final LinearLayout balanceLayout;
    private final TextView balanceAmountText;
    private final LinearLayout cardLayout;
    final TextView cardAmountText;
    TextView cardNicknameText;  // 卡別名
    TextView cardLabelText;
    final ImageView cardTypeImage;          // 圖示
    final TextView cardLast4Text;           // 後四碼
    private final LinearLayout otherPaymentLayout;
    private final TextView otherPaymentText;
    private final TextView otherPaymentProviderText;
    private LinearLayout feeLayout;
    private final TextView feeText;

    public PayConfirmDialog(Context context, final TransactionRow transaction) {
        super(context);

        // The window attributes are copied first so that only width and height change: full screen
        // width, and a height that fits the content.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        parentContainer = rootLayout;
        contentView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_pay_confirm, null);
        discountLayout = (LinearLayout) contentView.findViewById(R.id.layout_discount);
        payModeLayout = (LinearLayout) contentView.findViewById(R.id.layout_pay_mode);
        discountedPriceText = (TextView) contentView.findViewById(R.id.text_discounted_price);
        discountTitleText = (TextView) contentView.findViewById(R.id.text_discount_title);
        discountText = (TextView) contentView.findViewById(R.id.text_discount);
        cardNicknameText = (TextView) contentView.findViewById(R.id.text_card_nickname);
        cardLabelText = (TextView) contentView.findViewById(R.id.label_card);
        receiverText = (TextView) contentView.findViewById(R.id.text_receiver);

        // An order ID wins over a bill ID. With an order, the receiver nickname is shown either
        // way. Without one, a missing bill ID shows the trader account name and a present bill ID
        // shows the trader name.
        if (transaction.getBillId().isEmpty()) {
            if (!transaction.getOrderId().isEmpty()) {
                receiverText.setText(transaction.getReceiverNickname());
            } else {
                receiverText.setText(transaction.getTraderAccountName());
            }
        } else {
            if (!transaction.getOrderId().isEmpty()) {
                receiverText.setText(transaction.getReceiverNickname());
            } else {
                receiverText.setText(transaction.getTraderName());
            }
        }

        storeTypeText = (TextView) contentView.findViewById(R.id.text_store);

        // Orders and enterprise QR products read "商店". Otherwise trans type "4" reads "繳費對象", type
        // "1" keeps the layout's own text, and any other type reads "商店".
        if (!transaction.getOrderId().isEmpty()) {
            storeTypeText.setText("商店");
        } else {
            if (transaction.isPayqrcodeEnterpriseProduct()) {
                storeTypeText.setText("商店");
            } else {
                if (transaction.getTransType().equals("4")) {
                    storeTypeText.setText("繳費對象");
                } else if (!transaction.getTransType().equals("1")) {
                    storeTypeText.setText("商店");
                }
            }
        }

        amountView = (AmountInputView) contentView.findViewById(R.id.view_amount);
        // Caps the amount view at 100000 before the transaction's money and fee are loaded into
        // it.
        amountView.setMaxMoney(100000);

        AppUtil.getInstance();
        amountView.setViewFeeDescriptionText("手續費");

        amountView.setMoney(transaction.getMoney());
        amountView.setFixedFee(transaction.getFee());

        // Outside P2P transfers, the amount view's fee is flagged hidden and its description text
        // is replaced with spaces.
        if (!transaction.isP2pTrasnType()) {
            amountView.feeHidden = true;
            amountView.feeDescText.setText("        ");
        }

        pointAmountText = (TextView) contentView.findViewById(R.id.text_point_amount);
        balanceAmountText = (TextView) contentView.findViewById(R.id.text_balance_amount);
        cardAmountText = (TextView) contentView.findViewById(R.id.text_card_amount);
        otherPaymentText = (TextView) contentView.findViewById(R.id.text_7_11_PApayment_info);
        otherPaymentProviderText = (TextView) contentView.findViewById(R.id.text_other_payment_provider);

        //point
        pointLayout = (LinearLayout) contentView.findViewById(R.id.layout_point);
        // The point row shows only for paymodes 1, 3, 5 and 7 with a positive point amount. The
        // null check keeps null away from parseInt, but a non-numeric amount throws
        // NumberFormatException out of the constructor.
        if ((transaction.getPaymode().equals("1") || transaction.getPaymode().equals("3") || transaction
			.getPaymode().equals("5") || transaction.getPaymode().equals("7"))
			&& transaction.getPointAmount() != null && Integer
			.parseInt(transaction.getPointAmount()) > 0) {
            pointLayout.setVisibility(View.VISIBLE);
            pointAmountText.setText(transaction.getPointAmount());
        }

        // Paymode 7 hides the pay-mode section; every other paymode shows it.
        if (transaction.getPaymode().equals("7")) {
            payModeLayout.setVisibility(View.GONE);
        } else {
            payModeLayout.setVisibility(View.VISIBLE);
        }

        //card
        if (transaction.getPaymode().equals("1")) {
            cardAmountText.setText(transaction.getCardAmountDollar());
            cardAmountText.setVisibility(View.VISIBLE);
        }

        //balance
        if (transaction.getPaymode().equals("3")) {
            balanceAmountText.setText(transaction.getBalanceAmountDollar());
            balanceAmountText.setVisibility(View.VISIBLE);
        }

        //other payment
        if (transaction.getPaymode().equals("5")) {
            otherPaymentText.setText(transaction.getOtherPaymentAmountDollar());
            otherPaymentText.setVisibility(View.VISIBLE);
        }

        //balance
        balanceLayout = (LinearLayout) contentView.findViewById(R.id.layout_balance);
        // The balance row appears for paymodes 3 and 4, though only 3 filled in an amount above.
        if (transaction.getPaymode().equals("3") || transaction.getPaymode().equals("4")) {
            balanceLayout.setVisibility(View.VISIBLE);
        }

        //card
        cardLayout = (LinearLayout) contentView.findViewById(R.id.layout_card);
        cardTypeImage = (ImageView) contentView.findViewById(R.id.image_card_type);
        cardLast4Text = (TextView) contentView.findViewById(R.id.text_card_last_4);

        // The card row is for paymodes 1, 2 and 8. The last four digits start with a "..." prefix,
        // which the posted code below may drop.
        if (transaction.getPaymode().equals("1") || transaction.getPaymode().equals("2") || transaction.getPaymode()
                .equals("8")) {
	            cardTypeImage.setImageResource(transaction.getCard().getCardTypeImageForPaymentMode());
            cardLast4Text.setText("..." + transaction.getCardLast4Code());

            // Posted to the view's queue so it runs later, once the view is attached and laid out
            // and getWidth() returns its real width.
            contentView.post(new Runnable() {
                @Override
                public void run() {

            // An empty nickname leaves a single space in the nickname field and shows the digits
            // without the prefix.
            if (transaction.getCardNickName().equals("")) {
                cardNicknameText.setText(" ");
				cardLast4Text.setText(transaction.getCardLast4Code());
            } else {
                WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics displayMetrics = new DisplayMetrics();
                manager.getDefaultDisplay().getMetrics(displayMetrics);

                // Reserves 54 dp of fixed horizontal room, turned into pixels with the stored
                // screen density.
                final int horizontalOffset = (int) (DeviceMetricsUtil.density * 54.0F);
                float totalTextSpace = contentView.getWidth() - horizontalOffset;

                // measure(0, 0) uses an unspecified spec, so each sibling reports its natural
                // width. The card amount counts only for paymode 1, where it is visible.
                cardLabelText.measure(0, 0);
                float cardLabelWidth = cardLabelText.getMeasuredWidth();

                cardLast4Text.measure(0, 0);
                float cardLast4TextWidth = cardLast4Text.getMeasuredWidth();

                float cardAmountTextWidth = 0;
                if (transaction.getPaymode().equals("1")) {
                    cardAmountText.measure(0, 0);
                    cardAmountTextWidth = cardAmountText.getMeasuredWidth();
                }

                cardTypeImage.measure(0, 0);
                float cardTypeImageWidth = cardTypeImage.getMeasuredWidth();

                // width left for the nickname after the other items of the card row
                float availableTextSpace = totalTextSpace - cardLabelWidth - cardAmountTextWidth - cardTypeImageWidth - cardLast4TextWidth;

                Paint paint = cardNicknameText.getPaint();
                paint.setSubpixelText(true);

                // breakText counts how many leading characters fit in the available width. For
                // example, a 1000 px view at density 3 leaves 1000 - 162 = 838 px; minus a 150
                // label, a 200 amount, a 90 image and 120 digits, that gives 278 px. A
                // 20-character nickname of which 12 fit yields 12.
                int length = paint.breakText(transaction.getCardNickName(), 0, transaction.getCardNickName().length(), true, availableTextSpace, null);

                String text = transaction.getCardNickName().substring(0, length);
                // When the whole nickname fits, or none of it does, the digits lose their "..."
                // prefix; only a partly fitting nickname keeps it.
                if (text.length() == transaction.getCardNickName().length() || length == 0
                        || length > transaction.getCardNickName().length()) {
                    cardLast4Text.setText(transaction.getCardLast4Code());
                }

                cardNicknameText.setText(text);
            }

                }
            });
            // The row becomes visible at once; the nickname text arrives later from the posted
            // Runnable.
            cardLayout.setVisibility(View.VISIBLE);
        }
        otherPaymentLayout = (LinearLayout) contentView.findViewById(R.id.layout_other_payment);
        // The other-payment row is for paymodes 5 and 6. The provider name is filled in only when
        // the transaction carries an other-payment entry.
        if (transaction.getPaymode().equals("5") || transaction.getPaymode().equals("6")) {
            if (transaction.getOtherPayment() != null) {
                otherPaymentProviderText.setText(transaction.getOtherPayment().getProviderName());
            }
            otherPaymentLayout.setVisibility(View.VISIBLE);
        }

        feeLayout = (LinearLayout) contentView.findViewById(R.id.layout_fee);
        feeText = (TextView) contentView.findViewById(R.id.text_fee);
        // Orders always show a fee of "$0". The fee row itself is hidden for every non-P2P
        // transaction.
        if (!transaction.getOrderId().isEmpty()) {
            feeText.setText("$0");
        } else {
            feeText.setText(transaction.getFeeDollar());
        }
        if (!transaction.isP2pTrasnType()) {
            feeLayout.setVisibility(View.GONE);
        }

        // Discounts apply to orders only. With isDiscount "Y", the discount row shows unless
        // isTaishi is "Y" and the card is not Taishin. When it shows, the amount view takes the
        // special price, the discount reads "-$" plus the discount, and the money value goes to
        // the discounted-price text. Otherwise the amount view keeps the plain money.
        if (!transaction.getOrderId().isEmpty()) {
            if ("Y".equals(transaction.getIsDiscount())) {
                if ("Y".equals(transaction.getIsTaishi())) {
                    if (transaction.getCard().isTaishin()) {
                        discountLayout.setVisibility(View.VISIBLE);
                        discountTitleText.setText(transaction.getDiscountTitle());
                        amountView.setMoney(transaction.getSpecialPrice());
                        discountText.setText("-$" + transaction.getDiscount());
                        discountedPriceText.setText("$" + transaction.getMoney());
                    } else {
                        amountView.setMoney(transaction.getMoney());
                    }
                } else {
                    discountLayout.setVisibility(View.VISIBLE);
                    discountTitleText.setText(transaction.getDiscountTitle());
                    amountView.setMoney(transaction.getSpecialPrice());
                    discountText.setText("-$" + transaction.getDiscount());
                    discountedPriceText.setText("$" + transaction.getMoney());
                }
            } else {
                amountView.setMoney(transaction.getMoney());
            }
            // For orders, the amount view's fee area is made INVISIBLE, so it keeps its space.
            amountView.feeLayout.setVisibility(View.INVISIBLE);
        }
        // Added last, once every row is set, so the dialog gets a fully filled content view.
        parentContainer.addView(contentView);
    }
}
