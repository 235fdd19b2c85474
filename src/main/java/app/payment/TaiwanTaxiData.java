package app.payment;

import java.io.Serializable;

/**
 * A Taiwan taxi fare read from the driver's code. The fare travels in status and the driver's
 * member number in amount, as the payment screens read them. It rides on a TransactionRow, so it
 * is Serializable.
 */
public final class TaiwanTaxiData implements Serializable {
    public String status;
    public String bill_id;
    public String amount;
}
