/*
 * One address component with a long name, a short name and a type list; toString needs types to be
 * non-null, since it calls toString on it directly.
 */
package tw.com.quavazo.android.pi.geocode;

import java.util.ArrayList;

/**
 * 地址資訊
 */
public class AddressCustomer {

	private String long_name;

	private String short_name;

	/**
	 * 型態
	 */
	private ArrayList<String> types;

	@Override
	public String toString() {
		return "Address_components [long_name=" + long_name
				+ ", short_name=" + short_name + ", types="+types.toString()+"]";
	}

}
