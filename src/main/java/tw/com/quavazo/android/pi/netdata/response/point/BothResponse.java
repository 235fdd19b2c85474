/*
 * Gson target for the points payload: the balance summary, the lists of received and spent point
 * records, and a result string.
 */
package tw.com.quavazo.android.pi.netdata.response.point;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BothResponse {

    @SerializedName("points")
    public Points points;

    /**
     * Both record lists stay null when their key is absent from the JSON, so callers must check
     * before iterating.
     */
    @SerializedName("points_received")
    public List<PointsReceived> pointsReceived = null;

    @SerializedName("points_spent")
    public List<PointsSpent> pointsSpent = null;

    @SerializedName("result")
    public String result;

}
