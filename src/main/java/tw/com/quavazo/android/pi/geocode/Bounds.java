/*
 * A rectangle given by its northeast and southwest LatLngInfo corners, each printed through its
 * own toString.
 */
package tw.com.quavazo.android.pi.geocode;

public class Bounds {

	/**
	 * 東北經緯度
	 */
	private LatLngInfo northeast;

	/**
	 * 西南經緯度
	 */
	private LatLngInfo southwest;

	@Override
	public String toString() {
		return "Bounds [northeast=" + northeast + ", southwest="
				+ southwest + "]";
	}

}
