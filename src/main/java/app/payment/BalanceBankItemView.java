/*
 * A list row view that inflates its own item layout and shows a name and a value in two text
 * views. The bank code, name, last code, id and row passed to the setters are only stored on the
 * view, not displayed by it.
 */
package app.payment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.BalanceBankRow;

public final class BalanceBankItemView extends LinearLayout {
    private TextView itemNameView;

    TextView itemValView;

    /**
     * These fields are package-visible so other classes in the package can read the stored bank
     * details directly; each stays null until its setter runs.
     */
    String bankCode, bankName,lastCode , bankId;
    BalanceBankRow bankRow;
    public BalanceBankItemView(Context context) {
        super(context);
        // Both constructors inflate the same layout into this view and look up the two text views.
        // setItemName and setItemVal depend on both lookups having found their views.
        LayoutInflater.from(context).inflate(R.layout.pi_balance_bank_item, this);
        this.itemNameView = (TextView)this.findViewById(R.id.balance_transfer_item_name);
        this.itemValView = (TextView)this.findViewById(R.id.balance_transfer_item_bank_ch);
    }

    public BalanceBankItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.pi_balance_bank_item, this);
        this.itemNameView = (TextView)this.findViewById(R.id.balance_transfer_item_name);
        this.itemValView = (TextView)this.findViewById(R.id.balance_transfer_item_bank_ch);
    }

    public final void setItemName(String text) {
        // Calling this or setItemVal before construction finishes is not possible, so the
        // looked-up text views are always in place here.
        this.itemNameView.setText(text);
    }

    public final void setItemVal(String text) {
        this.itemValView.setText(text);
    }

    public final void setBankCode(String code) {
        this.bankCode = code;
    }

    public final void setBankName(String code) {
        this.bankName = code;
    }

    public final void setLastCode(String code) {
        this.lastCode = code;
    }

    public final void setBankId(String bankId) {
        this.bankId = bankId;
    }
    public final void setBankRow(BalanceBankRow bankRow) {
        this.bankRow = bankRow;
    }
}
