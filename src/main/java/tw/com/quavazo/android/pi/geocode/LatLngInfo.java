/*
 * A latitude and longitude pair held as doubles, printed as a LatLng string.
 */
package tw.com.quavazo.android.pi.geocode;

public class LatLngInfo {

	/**
	 * 緯度
	 */
	private double lat;

	/**
	 * 經度
	 */
	private double lng;

	@Override
	public String toString() {
		return "LatLng [latitude=" + lat + ", longitude=" + lng + "]";
	}

}
