/*
 * Full-width payment-detail dialog that inflates dialog_payment_detail into the base dialog's root
 * layout and fills it from public string fields when show() runs. Callers must set the fields
 * before show(). A carrierCode of "kgi_telecom" shows the kgi rows filled from kgiValue1 and
 * kgiValue2. Any other value, or null, shows the standard rows with labelValue1 and labelValue2 as
 * titles. Both cases cap the amount picker, load it from amountText, and fill the four value
 * texts.
 */
package app.payment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import tw.com.quavazo.android.pi.R;

public final class PaymentDetailDialog extends BaseDialog {
    /**
     * itemValue1 through itemValue4 go to valueText1 through valueText4 by matching number, in
     * both carrier layouts.
     */
    public String itemValue1;
    public String itemValue2;
    public String itemValue3;
    public String carrierCode;
    public String amountText;
    public String itemValue4;
    public String kgiValue2;
    public String labelValue1;
    public String kgiValue1;
    public String labelValue2;
    private final LinearLayout container;
    private final LinearLayout contentView;
    private MoneyInputView amountPicker;
    private TextView titleText1;
    private TextView titleText2;
    private TextView valueText4;
    private TextView valueText2;
    private TextView valueText1;
    private TextView valueText3;
    private LinearLayout rowLayout1;
    private LinearLayout rowLayout2;
    private LinearLayout kgiRowLayout1;
    private LinearLayout kgiRowLayout2;
    private TextView kgiText1;
    private TextView kgiText2;

    public PaymentDetailDialog(Context context) {
        super(context);

        // Starts from a copy of the current window attributes and changes only the size, so the
        // dialog spans the screen width and is as tall as its content.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = getWindow();
        params.copyFrom(window.getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        this.container = super.rootLayout;
        // Inflated without a parent and then appended to the base root layout. Every findViewById
        // below searches only this inflated tree.
        this.contentView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_payment_detail, null);
        this.container.addView(contentView);

        this.amountPicker = (MoneyInputView) this.contentView.findViewById(R.id.amountPicker);
        this.titleText1 = (TextView) this.contentView.findViewById(R.id.titleText1);
        this.titleText2 = (TextView) this.contentView.findViewById(R.id.titleText2);
        this.valueText4 = (TextView) this.contentView.findViewById(R.id.valueText4);
        this.valueText2 = (TextView) this.contentView.findViewById(R.id.valueText2);
        this.valueText1 = (TextView) this.contentView.findViewById(R.id.valueText1);
        this.valueText3 = (TextView) this.contentView.findViewById(R.id.valueText3);
        this.rowLayout1 = (LinearLayout) this.contentView.findViewById(R.id.rowLayout1);
        this.rowLayout2 = (LinearLayout) this.contentView.findViewById(R.id.rowLayout2);
        this.kgiRowLayout1 = (LinearLayout) this.contentView.findViewById(R.id.kgiRowLayout1);
        this.kgiRowLayout2 = (LinearLayout) this.contentView.findViewById(R.id.kgiRowLayout2);
        this.kgiText1 = (TextView) this.contentView.findViewById(R.id.kgiText1);
        this.kgiText2 = (TextView) this.contentView.findViewById(R.id.kgiText2);
    }

    @Override
    public final void show() {
        // The null check comes first, so a missing carrierCode selects the standard layout instead
        // of throwing.
        if (this.carrierCode == null || !this.carrierCode.equals("kgi_telecom")) {
            this.rowLayout1.setVisibility(View.VISIBLE);
            this.rowLayout2.setVisibility(View.VISIBLE);
            this.kgiRowLayout1.setVisibility(View.GONE);
            this.kgiRowLayout2.setVisibility(View.GONE);
            this.amountPicker.setMaxMoney(9999999);
            // amountText must parse as a plain integer, as in "1200" giving 1200. A null, empty or
            // formatted value such as "1,200" throws NumberFormatException before super.show(),
            // and then the dialog does not appear.
            this.amountPicker.setMoney(Integer.valueOf(this.amountText).intValue());
            this.titleText1.setText(this.labelValue1);
            this.titleText2.setText(this.labelValue2);
            this.valueText4.setText(this.itemValue4);
            this.valueText2.setText(this.itemValue2);
            this.valueText1.setText(this.itemValue1);
            this.valueText3.setText(this.itemValue3);
        } else {
            // Only the kgi rows are visible in this branch. titleText1 and titleText2 are left as
            // they were.
            this.rowLayout1.setVisibility(View.GONE);
            this.rowLayout2.setVisibility(View.GONE);
            this.kgiRowLayout1.setVisibility(View.VISIBLE);
            this.kgiRowLayout2.setVisibility(View.VISIBLE);
            this.amountPicker.setMaxMoney(9999999);
            this.amountPicker.setMoney(Integer.valueOf(this.amountText).intValue());
            this.kgiText1.setText(this.kgiValue1);
            this.kgiText2.setText(this.kgiValue2);
            this.valueText4.setText(this.itemValue4);
            this.valueText2.setText(this.itemValue2);
            this.valueText1.setText(this.itemValue1);
            this.valueText3.setText(this.itemValue3);
        }
        // The base show runs last, so every view is filled before the dialog appears.
        super.show();
    }
}
