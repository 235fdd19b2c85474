/*
 * One address result: a formatted address, a type array, its components, a place id and a Geometry
 * with the location and bounds.
 */
package tw.com.quavazo.android.pi.geocode;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 地址資訊
 */
public class AddressResult {

	/**
	 * 型態
	 */
	private String[] types;
	/**
	 * 地址
	 */
	public String formatted_address;
	/**
	 * 地址詳情
	 */
	private ArrayList<AddressCustomer> address_components;

	/**
	 * id
	 */
	private String place_id;

	/**
	 * 地圖讀圖
	 */
	private Geometry geometry;

	@Override
	public String toString() {
		// Arrays.toString prints the array element by element and gives "null" for a null array;
		// place_id is not printed.
		return "AddressResult [types=" + Arrays.toString(types)
				+ ", formatted_address=" + formatted_address
				+ ", address_components=" + address_components
				+ ", geometry=" + geometry + "]";
	}

}
