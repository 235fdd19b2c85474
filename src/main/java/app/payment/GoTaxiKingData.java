package app.payment;

import java.io.Serializable;

/**
 * A GoTaxiKing taxi read from the driver's code: the fleet (detail), the driver's call number
 * (hint), and after the bill is created on the server its car number (code) and bill id. It rides
 * on a TransactionRow, so it is Serializable.
 */
public final class GoTaxiKingData implements Serializable {
    public int money;
    public String label;
    public String billId;
    public String hint;
    public String detail;
    public String code;
}
