package app.payment;

import java.io.Serializable;

/**
 * A partner store's payment request read from its code: who is paid (partner_id, store_name,
 * extraDetail), the code to answer with (extraInfo), the amount (money, 0 when the user enters
 * it) and a remark (msg). Passed between screens as an intent extra.
 */
public final class StoreResult implements Serializable {
    public String partner_id;
    public String store_name;
    public String extraDetail;
    public String extraInfo;
    public int money;
    public String msg;
}
