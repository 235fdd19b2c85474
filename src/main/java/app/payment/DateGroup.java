package app.payment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import tw.com.quavazo.android.pi.rows.BalanceWithdrawRow;
import tw.com.quavazo.android.pi.rows.DateRow;

/**
 * The withdrawals of one month on the withdraw history screen, with their summed amount.
 */
public final class DateGroup {
    public DateRow date;
    public ArrayList<BalanceWithdrawRow> rows = new ArrayList<>();
    public int total = 0;

    public DateGroup(DateRow date) {
        this.date = date;
    }

    /**
     * Orders the rows newest first and sums their money into total, from zero, so calling it
     * again never counts twice.
     */
    public final void sort() {
        Collections.sort(rows, new Comparator<BalanceWithdrawRow>() {
            @Override
            public int compare(BalanceWithdrawRow a, BalanceWithdrawRow b) {
                return b.getCreatedAt().compareTo(a.getCreatedAt());
            }
        });
        total = 0;
        for (BalanceWithdrawRow row : rows) {
            total += row.getMoney();
        }
    }
}
