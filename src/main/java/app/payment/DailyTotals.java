/*
 * Holds the transactions listed under one date row and sums their money into separate income and
 * payment totals when asked.
 */
package app.payment;

import java.util.ArrayList;

import tw.com.quavazo.android.pi.rows.DateRow;
import tw.com.quavazo.android.pi.rows.TransactionRow;

public final class DailyTotals {
    public ArrayList<TransactionRow> transactions = new ArrayList<>();
    public int incomeTotal = 0;
    public int paymentTotal = 0;
    public DateRow dateRow;

    public DailyTotals(DateRow dateRow) {
        this.dateRow = dateRow;
    }

    /**
     * Both totals restart at zero, so calling this again after editing transactions gives fresh
     * sums. Rows not marked done add nothing, and payment rows whose purpose is "11" count
     * getPaymentMoney instead of getMoney.
     */
    public final void calculateTotals() {
        paymentTotal = 0;
        incomeTotal = 0;
        for (TransactionRow row : transactions) {
            if (row.isPayment()) {
                if ("11".equals(row.getPurpose()))
                    paymentTotal += (row.isDone()
                            ? row.getPaymentMoney() : 0);
                else
                    paymentTotal += (row.isDone()
                            ? row.getMoney() : 0);
            } else incomeTotal += (row.isDone() ? row.getMoney() : 0);
        }
    }

}
