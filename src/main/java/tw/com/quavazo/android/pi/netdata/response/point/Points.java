/*
 * Gson target for a points balance summary: an id, the total points and the amount expiring within
 * thirty days, plus a calibration timestamp.
 */
package tw.com.quavazo.android.pi.netdata.response.point;

import com.google.gson.annotations.SerializedName;

public class Points {

    @SerializedName("points_stats_id")
    public String points_stats_id;

    @SerializedName("total_points")
    public Integer total_points;

    @SerializedName("expire_in_30_days")
    public Integer expire_in_30_days;

    /**
     * Private with no accessor here; Gson still fills it by reflection.
     */
    @SerializedName("calibrated_at")
    private String calibrated_at;

}
