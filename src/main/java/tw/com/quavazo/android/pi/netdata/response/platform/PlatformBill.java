/*
 * One platform bill with its parameters, ids, an int amount and an expiry string; bills sort by
 * amt, largest first.
 */
package tw.com.quavazo.android.pi.netdata.response.platform;

import java.io.Serializable;

/**
 * PlatForm帳單資訊
 */
public class PlatformBill implements Serializable, Comparable {

    public String parameter1;
    public String parameter2;
    public String parameter3;
    public String custom_id;
    private String bt_id;
    public String id;
    public int amt;
    private int special_price;
    public String expired_at;

    @Override
    public int compareTo(Object o) {
        // The cast throws ClassCastException for any other type; e.g. this.amt 100 against 300
        // returns 200, placing this bill after.
        int i = ((PlatformBill) o).amt;
        return i - this.amt;
    }
}
