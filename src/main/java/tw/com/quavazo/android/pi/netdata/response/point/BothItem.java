/*
 * Gson-mapped wrapper for a points reply, pairing a status string with the nested points payload.
 */
package tw.com.quavazo.android.pi.netdata.response.point;

import com.google.gson.annotations.SerializedName;

public class BothItem {

    @SerializedName("response")
    public BothResponse response;

    @SerializedName("status")
    public String status;

}
