/*
 * Builds one bank's row from a layout: the bank's code, then its name, centred vertically in a
 * horizontal line.
 */
package app.payment;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.KgiBankRow;

/**
 * One bank of the bank list: its code in a badge, then its name.
 */
public final class BankLogoView extends LinearLayout {

    public BankLogoView(Context context, KgiBankRow row) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Converts 12 dp of padding to pixels. At a density of 2.0 that is 24 px on each side.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        LayoutInflater.from(context).inflate(R.layout.view_bank_logo, this);
        ((TextView) findViewById(R.id.bank_logo_code)).setText(row.getCode());
        ((TextView) findViewById(R.id.bank_logo_name)).setText(row.getName());
    }
}
