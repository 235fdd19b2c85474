/*
 * Bottom-sheet dialog that shows the user's active bank accounts from BankRowRepository, one item
 * view per row with a divider after each. Every item view carries the row itself plus its code,
 * name, last four digits and id. A tap passes the tapped item view to selectListener, when set,
 * and then dismisses the sheet, so the listener reads the chosen account from that view.
 */
package app.payment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.BalanceBankRow;

public final class BankPickerDialog  extends BaseSheetDialog implements View.OnClickListener {
    private LinearLayout container;
    private final View.OnClickListener clickListener = this;

    public BankPickerDialog(final Context context) {
        super(context);
        this.setCancelable(true);
        this.container = this.contentView;
        this.titleView.setText("選擇銀行帳戶");

        ArrayList<BalanceBankRow> bankRows = new ArrayList<>();

        /* query active rows */
        BankRowRepository.getInstance();
        CopyOnWriteArrayList<BalanceBankRow> activeRows = BankRowRepository.getActiveRows();

        for(BalanceBankRow row : activeRows) {
            BalanceBankItemView balanceBankItemView = new BalanceBankItemView(context);
            // A row whose priority is the string "1" gets a suffix on its displayed name only.
            // setBankName below still receives the plain name.
            if ("1".equals(row.getPriority())) {
                balanceBankItemView.setItemName(row.getBankName() + "(預設)");
            } else {
                balanceBankItemView.setItemName(row.getBankName());
            }
            balanceBankItemView.setItemVal(row.getLast4Code());
            balanceBankItemView.setBankCode(row.getBankCode());
            // The name stored for the listener is "" rather than null when the row has no bank
            // name.
            balanceBankItemView.setBankName(row.getBankName() == null ? "" : row.getBankName());
            balanceBankItemView.setLastCode(row.getLast4Code());
            balanceBankItemView.setBankId(row.getId());
            balanceBankItemView.setBankRow(row);
            balanceBankItemView.setOnClickListener(this.clickListener);
            this.container.addView(balanceBankItemView);

            LinearLayout divider = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.horizontal_line, null);
            this.container.addView(divider);
        }
    }

    @Override
    public final void onClick(View view) {
        // The sheet closes on every tap, whether or not a listener is attached.
        if (this.selectListener != null) {
            this.selectListener.onSelected(view);
        }
        this.dismiss();
    }
}
