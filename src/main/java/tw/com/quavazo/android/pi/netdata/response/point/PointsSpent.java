/*
 * Gson target for one record of points spent, with id, sequence, type, title, creation time and
 * point total as a string.
 */
package tw.com.quavazo.android.pi.netdata.response.point;

import com.google.gson.annotations.SerializedName;

public class PointsSpent {

    @SerializedName("id")
    public String id;

    /**
     * Defaults to 0 when the key is missing from the JSON.
     */
    @SerializedName("sequence")
    public int sequence;

    @SerializedName("type")
    public String type;

    @SerializedName("created_at")
    public String createdAt;

    @SerializedName("total_points")
    public String totalPoints;

    @SerializedName("title")
    public String title;
}
