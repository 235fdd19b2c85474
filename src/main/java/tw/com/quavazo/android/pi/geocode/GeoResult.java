/*
 * Top level of a geocode answer: a status and a list of AddressResult entries.
 */
package tw.com.quavazo.android.pi.geocode;

import java.util.ArrayList;

public class GeoResult {

	/**
	 * 狀態
	 */
	private String status;

	/**
	 * 結果
	 */
	public ArrayList<AddressResult> results;

	/**
	 * 結果
	 */
	private String result;

	@Override
	public String toString() {
		// Only status and results are printed; the result string is left out.
		return "GeoResult [status=" + status + ", results=" + results + "]";
	}

}
