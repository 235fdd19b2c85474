/*
 * A tappable field for picking a bank. It puts a grey placeholder label into the layout inherited
 * from FocusInputLayout, and a click or a touch release opens a BankCodeDialog. A
 * BankSelectListener handles the pick: it writes the label text, bankCode and bankName back into
 * this view, then forwards the event to the listener stored by setOnSelectListener.
 */
package app.payment;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BankAccountView extends FocusInputLayout {

    private LinearLayout container;
    TextView accountText;

    private Context mContext;
    /** The picked bank's code; empty until a bank is picked. */
    public String bankCode;
    public BankAccountView(Context context) {
        // Only the two-argument constructor builds the label and wires the listeners. This one
        // leaves mContext, accountText and both listeners unset.
        super(context);
    }

    public BankAccountView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;

        container = inputLayout;
        accountText = new TextView(context);
        accountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        // The placeholder stays grey until a pick, when BankSelectListener switches the label to
        // text_black2.
        accountText.setTextColor(ContextCompat.getColor(AppUtil.getInstance(), R.color.text_gray));
        accountText.setText("帳戶銀行");

        container.addView(accountText);

        bankCode = "";
        // clickListener and touchListener4 are field initializers, so they already exist when the
        // constructor body runs here.
        setOnClickListener(clickListener);
        setOnTouchListener(touchListener4);
    }
    public String bankName;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final BankCodeDialog categoryDialog = new BankCodeDialog(mContext);
            categoryDialog.setOnSelectListener(new BankSelectListener(BankAccountView.this));
            categoryDialog.show();

        }
    };
    BaseSheetDialog.OnSelectListener selectListener;
    private View.OnTouchListener touchListener4 = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final int action = event.getAction();

            switch (action) {
                case MotionEvent.ACTION_UP: {

                    final BankCodeDialog categoryDialog = new BankCodeDialog(mContext);
                    categoryDialog.setOnSelectListener(new BankSelectListener(BankAccountView.this));
                    categoryDialog.show();
                }
                break;
            }

            // Returning false leaves the event unconsumed, so the view's own touch handling still
            // runs after the dialog is shown.
            return false;
        }
    };

    public void setOnSelectListener(BaseSheetDialog.OnSelectListener selectListener) {
        this.selectListener = selectListener;
    }
}
