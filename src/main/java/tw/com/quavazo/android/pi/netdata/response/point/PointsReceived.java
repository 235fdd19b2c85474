/*
 * Gson target for one record of points received, with its type, title, timestamps kept as raw
 * strings, and a money amount.
 */
package tw.com.quavazo.android.pi.netdata.response.point;

import com.google.gson.annotations.SerializedName;

public class PointsReceived {
    @SerializedName("id")
    public String id;

    /**
     * Primitive, so it reads 0 when the key is absent, unlike the boxed and String fields, which
     * stay null.
     */
    @SerializedName("sequence")
    public int sequence;

    @SerializedName("type")
    public String type;

    @SerializedName("paid_at")
    public String paidAt;

    @SerializedName("created_at")
    public String createdAt;

    /**
     * Kept as a String here, while Points holds its total as an Integer.
     */
    @SerializedName("total_points")
    public String totalPoints;

    @SerializedName("expired_at")
    public String expiredAt;

    @SerializedName("title")
    public String title;

    @SerializedName("money")
    public Integer money;
}
