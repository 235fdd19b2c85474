/*
 * Trial amounts as ints (original, discount and payable) with an activity title and a description.
 */
package tw.com.quavazo.android.pi.netdata.response.platform;

import java.io.Serializable;

public class PlatformAmount implements Serializable {
    public String description;
    public int trial_origin;
    public int trial_discount;
    public int trial_pay;
    public String active_title;
}
