/*
 * Serializable holder for one bill's id, creation time, status, title, description and amount, all
 * strings.
 */
package app.payment;

import java.io.Serializable;

public final class BillData implements Serializable {
    public String bill_id;
    public String created_at;
    public String status;
    public String description;
    public String title;
    public String amount;
}
