/*
 * A custom layout that lets the user type a whole-number amount on an attached number keyboard and
 * shows it with US-style thousands separators. setNumberKeyboard wires the digit and backspace
 * listeners; each key press rebuilds a string from the text currently shown and sends it through
 * setMoney(String), which strips commas and parses it for setMoney(int). That method rejects
 * amounts above maxMoney, stores and formats the value, derives a fee, resizes the text by
 * magnitude and switches the attached button bar on or off. The displayed text is the shared
 * state: the listeners and updateMoneyTextStyle read it back rather than the money field.
 */
package app.payment;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

public class MoneyInputView extends RelativeLayout {

    /**
     * Notified at the end of every setMoney(int) call that passes the maxMoney check; it may stay
     * null, in which case button state is left alone.
     */
    public BottomButtonBar buttonStateListener;
    private NumberKeyboardView numberKeyboard;
    private TextView moneyText;
    private TextView unitText;
    public  int money;
    /**
     * Upper bound checked by setMoney(int); it is 1000 until setMaxMoney changes it.
     */
    private int maxMoney = 1000;
    private int feeAmount;
    /**
     * Top padding from the inflated layout, put back for amounts under 100 after a larger amount
     * has replaced it with a fixed value.
     */
    private int basePaddingTop;
    private final Context mContext;

    public MoneyInputView(Context context) {
        super(context);
        this.mContext = context;
        LayoutInflater.from(context).inflate(R.layout.component_money, this);
    }

    /**
     * Only this constructor looks up the two text views and records the base padding, and every
     * display method reads them.
     */
    public MoneyInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.component_money, this);

        moneyText = (TextView) findViewById(R.id.text_money);
        unitText = (TextView) findViewById(R.id.text_unit);
        basePaddingTop = moneyText.getPaddingTop();
    }

    public void setMaxMoney(int maxMoney) {
        this.maxMoney = maxMoney;
    }

    /**
     * Amounts above maxMoney return early and leave the shown text as it was, so a key press that
     * would go over is dropped: with maxMoney 1000 and 100 shown, pressing 5 builds 1005, which is
     * rejected, and 100 stays.
     */
    public void setMoney(int money) {

        if (money > maxMoney) {
            return;
        }

        this.money = money;

        moneyText.setText(String.format(Locale.US, "%,d", this.money));

        // The fee is 2% of the amount just shown, rounded, with a floor of 1: 1,000 gives 20, 30
        // gives round(0.6) = 1, and 0 still gives 1.
        feeAmount = (int) Math.max(1L, Math.round(Integer.parseInt(moneyText.getText().toString().replace(",", "")) * 0.02));

        updateMoneyTextStyle();

        // The button bar is enabled for 1 through 1000 inclusive, a bound written here apart from
        // maxMoney; 0 disables it.
        if (this.money > 0 && this.money <= 1000) {
            if (buttonStateListener != null) {
                buttonStateListener.enable();
            }
        } else {
            if (buttonStateListener != null) {
                buttonStateListener.disable();
            }
        }
    }

    /**
     * Displays and restyles a value without the maxMoney check, fee calculation or button bar
     * update, so it can show amounts setMoney(int) would refuse.
     */
    public void setPureMoney(int money) {
        this.money = money;

        moneyText.setText(String.format(Locale.US, "%,d", this.money));

        updateMoneyTextStyle();
    }

    /**
     * Commas are stripped before parsing, so text such as 1,0005 becomes 10005; a non-numeric or
     * out-of-int-range string throws NumberFormatException before the maxMoney check is reached.
     */
    public void setMoney(String text) {
        setMoney(Integer.parseInt(text.toString().replace(",", "")));
    }

    /**
     * Re-parses the shown text and picks a tier by magnitude, smaller amounts getting larger text:
     * 1,500 falls in the 1000 tier at 80dip with the unit at 36dip. Padding values go to
     * setPadding as pixels, while text sizes are in dip. Zero gets the disabled color; a negative
     * value matches no branch and is only reformatted.
     */
    private void updateMoneyTextStyle() {
        int moneyValue = Integer.parseInt(moneyText.getText().toString().replace(",", ""));
        if (moneyValue >= 100000) {
            moneyText.setTextColor(ContextCompat.getColor(AppUtil.getInstance(), R.color.secondary_text_dark));

            moneyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 60);
            moneyText.setPadding(0, 70, 0, 0);

            unitText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 32);
        } else if (moneyValue >= 1000) {
            moneyText.setTextColor(ContextCompat.getColor(AppUtil.getInstance(), R.color.secondary_text_dark));

            moneyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 80);
            moneyText.setPadding(0, 50, 0, 0);

            unitText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 36);
        } else if (moneyValue >= 100) {
            moneyText.setTextColor(ContextCompat.getColor(AppUtil.getInstance(), R.color.secondary_text_dark));

            moneyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 100);
            moneyText.setPadding(0, 30, 0, 0);

            unitText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40);
        } else if (moneyValue >= 10) {
            moneyText.setTextColor(ContextCompat.getColor(AppUtil.getInstance(), R.color.secondary_text_dark));

            moneyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 120);
            moneyText.setPadding(0, basePaddingTop, 0, 0);

            unitText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 44);
        } else if (moneyValue > 0) {
            moneyText.setTextColor(ContextCompat.getColor(AppUtil.getInstance(), R.color.secondary_text_dark));

            moneyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 140);
            moneyText.setPadding(0, basePaddingTop, 0, 0);

            unitText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 48);
        } else if (moneyValue == 0) {
            moneyText.setTextColor(ContextCompat.getColor(AppUtil.getInstance(), R.color.secondary_text_dark_disabled));

            moneyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 140);
            moneyText.setPadding(0, basePaddingTop, 0, 0);

            unitText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 48);
        }

        moneyText.setText(String.format(Locale.US, "%,d", moneyValue));
    }

    public void setNumberKeyboard(NumberKeyboardView numberKeyboard) {
        this.numberKeyboard = numberKeyboard;
        this.numberKeyboard.setOnClickListener(digitClickListener);
        this.numberKeyboard.setOnBackSpaceClickListener(backspaceClickListener);
    }

    /**
     * Appends the clicked key's text to the shown text, commas included: 1,000 plus 5 gives
     * 1,0005, parsed as 10005, and 0 plus 7 gives 07, parsed as 7. The clicked view must be a
     * TextView for the cast.
     */
    private View.OnClickListener digitClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            TextView textView = (TextView) view;
            String moneyString = moneyText.getText().toString();
            moneyString += textView.getText();
            MoneyInputView.this.setMoney(moneyString);
        }
    };

    private View.OnClickListener backspaceClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            String moneyString = moneyText.getText().toString();
            // Drops the last character, so 1,234 becomes 1,23 and parses to 123; a single digit
            // leaves an empty string, which is replaced by 0 so parsing succeeds.
            moneyString = moneyString.substring(0, moneyString.length() - 1);
            if (moneyString.length() == 0) {
                moneyString = "0";
            }
            MoneyInputView.this.setMoney(moneyString);
        }
    };
}
