/*
 * Keeps a whole-number amount typed on a NumberKeyboardView, shows it with thousands separators,
 * works out a fee, and enables or disables an optional confirm button. The digit and backspace
 * listeners rebuild the shown text and pass it to setMoney(String), which strips separators and
 * hands the number to setMoney(int). That method rejects values above maxMoney, redraws the text
 * with size, color and padding tiers by digit count, and calls calculateFee. calculateFee re-reads
 * the shown amount, so amountText is the state the fee comes from. A non-negative fixedFee
 * overrides the computed 2% fee, and refreshFeeDisplay shows or hides the fee row.
 */
package app.payment;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 金額鍵盤
 */
public class AmountInputView extends RelativeLayout {
    private final Context mContext;

    private NumberKeyboardView numberKeyboard;
    private TextView amountText;               //金額
    private TextView unitText;                 //單位
    /**
     * Upper limit checked by setMoney(int): any larger value is dropped and the current amount
     * stays, so call setMaxMoney before loading a starting amount above 1000.
     */
    private int maxMoney = 1000;              //金額上限

    /**
     * 固定手續費
     */
    public int fixedFee = -1;

    /**
     * 隱藏手續費
     */
    public boolean feeHidden = false;


    public TextView feeDescText;
    /**
     * Last computed fee; calculateFee and setFee overwrite it and refreshFeeDisplay reads it.
     */
    public int fee = 0;           //手續費
    /**
     * Read once from PaySettings in initViews; when true and no fixed fee is set, the fee stays 0.
     */
    private boolean feeFree = false;    //是否免手續費
    /**
     * Label shown beside a positive fee; setViewFeeDescriptionText replaces it.
     */
    private String feeDescription;
    public LinearLayout feeLayout;
    /**
     * Assigned from outside; setMoney skips it while it is null.
     */
    public BottomButtonBar confirmButton;
    public TextView feeText;

    /**
     * Last accepted amount; it changes only when setMoney(int) gets a value not above maxMoney.
     */
    public int money;

    /**
     * US symbols make the grouping separator a comma, which is the character the parse steps strip
     * before Integer.parseInt.
     */
    private DecimalFormat moneyFormat = new DecimalFormat("#,###", new DecimalFormatSymbols(Locale.US));
    /**
     * The layout's own top padding, captured before any tier changes it, so amounts below 10 can
     * restore it.
     */
    private int basePaddingTop;

    private OnClickListener digitClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The cast expects the keyboard to report a TextView whose text is the pressed digit,
            // which is appended to the shown text; "1,000" plus "5" gives "1,0005", parsed as
            // 10005 and dropped when above maxMoney.
            TextView textView = (TextView) v;
            String oldString = amountText.getText().toString();
            String newString = oldString + textView.getText();

            setMoney(newString);
        }
    };

    private OnClickListener backspaceClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            String oldString = amountText.getText().toString();
            // The shown text holds at least one digit here, so removing one character stays in
            // range; "1,000" becomes "1,00", read as 100.
            String newString = oldString.substring(0, oldString.length() - 1);
            // Removing the only digit, as "5" to "", falls back to 0 so parseInt never gets an
            // empty string.
            if (newString.length() == 0)
                newString = "0";
            setMoney(newString);
        }
    };

    public AmountInputView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.mContext = context;
        initViews();
    }

    public AmountInputView(Context context) {
        super(context);

        this.mContext = context;

        initViews();

    }

    private void initViews() {
        // Inflates into this view, so the findViewById calls below search the inflated children.
        LayoutInflater.from(mContext).inflate(R.layout.number_bd_view, this);
        amountText = (TextView) findViewById(R.id.money_textView);
        unitText = (TextView) findViewById(R.id.NT_textView);
        basePaddingTop = amountText.getPaddingTop();

        feeDescText = (TextView) findViewById(R.id.transferFeeDescText);
        feeText = (TextView) findViewById(R.id.transferFeeText);
        feeLayout = (LinearLayout) findViewById(R.id.transferFeeLinearLayout);

        PaySettings.getInstance();
        feeFree = PaySettings.isFeeFree();

        // Edit mode is the layout preview; AppUtil is not touched there and feeDescription stays
        // unset.
        if (!isInEditMode()) {
            AppUtil.getInstance();
            feeDescription = "手續費低於";
        }

        // Must come last: it writes amountText and calls calculateFee, which need every view above
        // already looked up.
        setMoney(0);
    }

    public void setMoney(String value) {

        // Commas and whitespace are removed so "1,000" parses as 1000; a NumberFormatException
        // here goes to the caller, because only the parse inside setMoney(int) is caught.
        String moneyString = value.toString().replace(",", "").replaceAll("\\s", "");
        setMoney(Integer.parseInt(moneyString));
    }

    public void setMoney(int value) {
        // Over the limit the call is ignored: money, the text and the button state keep their
        // earlier values.
        if (value > maxMoney) {
            return;
        }
        this.money = value;

        try {
            amountText.setText(moneyFormat.format(money));
            calculateFee();

            // Reads back the formatted text rather than money; because it came from moneyFormat it
            // parses to the same value.
            String amount = amountText.getText().toString();
            amount = amount.replace(",", "").replaceAll("\\s", "");
            int moneyInt = Integer.parseInt(amount);

            // Tiers go by digit count, with smaller text for longer numbers and a larger variant
            // on non-hdpi screens; 250 on a non-hdpi screen falls in the 100 to 999 tier and gets
            // 80dp amount text, 36dp unit text and 50px top padding.
            if (!isInEditMode()) {

                if (moneyInt >= 10000) {
                    amountText.setTextColor(ContextCompat.getColor(AppUtil.getInstance(), R.color.amount_normal));
                    if (AppUtil.isHdpi()) {
                        amountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40);
                        unitText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                    } else {
                        amountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 50);
                        unitText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
                    }
                    calculateFee();
                } else if (moneyInt >= 1000) {
                    amountText.setTextColor(ContextCompat.getColor(AppUtil.getInstance(), R.color.amount_normal));
                    if (AppUtil.isHdpi()) {
                        amountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 60);
                        amountText.setPadding(0, 80, 0, 0);
                        unitText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
                    } else {
                        amountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 60);
                        amountText.setPadding(0, 70, 0, 0);
                        unitText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
                    }
                    calculateFee();
                } else if (moneyInt >= 100) {

                    if (AppUtil.isHdpi()) {
                        amountText.setTextColor(ContextCompat.getColor(AppUtil.getInstance(), R.color.amount_normal));
                        amountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 60);
                        amountText.setPadding(0, 70, 0, 0);
                        unitText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
                    } else {
                        amountText.setTextColor(ContextCompat.getColor(AppUtil.getInstance(), R.color.amount_normal));
                        amountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 80);
                        amountText.setPadding(0, 50, 0, 0);
                        unitText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 36);
                    }
                    calculateFee();
                } else if (moneyInt >= 10) {

                    if (AppUtil.isHdpi()) {
                        amountText.setTextColor(ContextCompat.getColor(AppUtil.getInstance(), R.color.amount_normal));
                        amountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 80);
                        amountText.setPadding(0, 50, 0, 0);
                        unitText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 36);
                    } else {
                        amountText.setTextColor(ContextCompat.getColor(AppUtil.getInstance(), R.color.amount_normal));
                        amountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 100);
                        amountText.setPadding(0, 30, 0, 0);
                        unitText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40);
                    }
                    calculateFee();
                } else if (moneyInt > 0) {
                    amountText.setPadding(0, basePaddingTop, 0, 0);
                    if (AppUtil.isHdpi()) {
                        amountText.setTextColor(ContextCompat.getColor(AppUtil.getInstance(), R.color.amount_normal));
                        amountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 100);
                        unitText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40);
                    } else {
                        amountText.setTextColor(ContextCompat.getColor(AppUtil.getInstance(), R.color.amount_normal));
                        amountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 120);
                        unitText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 44);
                    }
                    calculateFee();
                } else if (moneyInt == 0) {
                    amountText.setPadding(0, basePaddingTop, 0, 0);
                    if (AppUtil.isHdpi()) {
                        amountText.setTextColor(ContextCompat.getColor(AppUtil.getInstance(), R.color.amount_zero));
                        amountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 120);
                        unitText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 44);
                    } else {
                        amountText.setTextColor(ContextCompat.getColor(AppUtil.getInstance(), R.color.amount_zero));
                        amountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 140);
                        unitText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 48);
                    }
                    calculateFee();
                }
            }
        } catch (NumberFormatException e) {
            AppUtil.reportException(e);
            ConfirmDialog confirmDialog = new ConfirmDialog(mContext, "資料處理發生錯誤，請重新操作。");
            confirmDialog.show();
            return;
        }

        // The button is enabled only for a positive amount within the limit, so 0 leaves it
        // disabled.
        if (money > 0 && money <= maxMoney) {
            if (confirmButton != null)
                confirmButton.enable();
        } else {
            if (confirmButton != null)
                confirmButton.disable();
        }

    }

    /**
     * A fixedFee of zero or more wins over the passed fee; the default of -1 means no fixed fee is
     * set.
     */
    public void setFee(int fee) {
        this.fee = (fixedFee >= 0) ? fixedFee : fee;
        refreshFeeDisplay();
    }

    public void setViewFeeDescriptionText(String desc) {
        // A three-character label gets two full-width spaces in front, which makes it five
        // characters long.
        if (desc.length() == 3) {
            desc = "　　" + desc;
        }
        this.feeDescription = desc;
        feeDescText.setText(feeDescription);
    }

    public void setMaxMoney(int maxMoney) {
        this.maxMoney = maxMoney;
    }

    /**
     * Stores the fixed fee, shows it and makes the fee row visible; calculateFee then copies it
     * into fee and refreshes the row.
     */
    public void setFixedFee(int fee) {

        fixedFee = fee;
        feeText.setText(String.valueOf(fee));
        feeLayout.setVisibility(View.VISIBLE);
        calculateFee();
    }

    private void calculateFee() {

        if (fixedFee >= 0) {
            this.fee = fixedFee;
        } else {
            this.fee = 0;

            // Example: a shown 30 gives round(0.6) = 1, and 20 gives round(0.4) = 0, which the max
            // below raises to 1; 1000 gives 20. Only an amount of 0 yields a fee of 0.
            if (!this.feeFree) {
                String amount = amountText.getText().toString();
                amount = amount.replace(",", "").replaceAll("\\s", "");
                int moneyInt = Integer.parseInt(amount);

                this.fee = (int) Math.round(moneyInt * 0.02);    //手續費

                if (moneyInt > 0) {
                    this.fee = Math.max(1,this.fee);
                }
                else{
                    this.fee = 0;
                }
            }

        }


        refreshFeeDisplay();
    }

    /**
     * With feeHidden set, a positive fee still updates feeText, but the row's visibility and label
     * are left as they are.
     */
    private void refreshFeeDisplay() {
        if (fee > 0) {
            feeText.setText(String.valueOf(fee));

            if (!feeHidden)
            {
                feeLayout.setVisibility(View.VISIBLE);
                feeDescText.setText(feeDescription);
            }
        } else {

            if (!isInEditMode() && !feeHidden) {
                // INVISIBLE keeps the row's space, so the layout does not shift as the fee drops
                // to 0 and back.
                feeLayout.setVisibility(View.INVISIBLE);

                AppUtil.getInstance();
                feeDescText.setText("　免手續費");

            }

        }

    }


    /**
     * Until this is called no key press reaches the view; both listeners feed setMoney(String).
     */
    public void setNumberKeyboard(NumberKeyboardView keyboard) {
        this.numberKeyboard = keyboard;

        this.numberKeyboard.setOnClickListener(digitClickListener);
        this.numberKeyboard.setOnBackSpaceClickListener(backspaceClickListener);
    }

    /**
     * The next setMoney outside edit mode sets amountText's color again from its tier and replaces
     * this color; unitText keeps it.
     */
    public void setColor(int color) {
        this.unitText.setTextColor(color);
        this.amountText.setTextColor(color);
    }
}
