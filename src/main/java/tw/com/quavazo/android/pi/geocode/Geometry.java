/*
 * Position data for an address: a LatLngInfo point, its location type and two Bounds, viewport and
 * bounds.
 */
package tw.com.quavazo.android.pi.geocode;

public class Geometry {

	/**
	 * 經緯度
	 */
	private LatLngInfo location;

	/**
	 * 種類
	 */
	private String location_type;

	/**
	 * 地圖資訊1
	 */
	private Bounds viewport;

	/**
	 * 地圖資訊2
	 */
	private Bounds bounds;


	@Override
	public String toString() {
		// bounds is not part of the printed text.
		return "Geometry [location=" + location + ", location_type="
				+ location_type + ", viewport=" + viewport + "]";
	}

}
