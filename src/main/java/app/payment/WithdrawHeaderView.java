package app.payment;

import android.content.Context;

import tw.com.quavazo.android.pi.rows.DateRow;

/**
 * Month header of the withdraw history: its DateRow and the amount withdrawn in that month.
 */
public final class WithdrawHeaderView extends BaseRowView {
    public int amount;

    public WithdrawHeaderView(Context context, DateRow dateRow) {
        super(context, R.layout.row_month_card, dateRow);
    }
}
