/*
 * Keeps carrier codes and display names in two parallel arrays, so an index found in one array
 * reads the matching entry in the other.
 */
package app.payment;

public final class CarrierNames {
	// 電信業者代號與名稱，索引相互對應
	public static String[] carrierCodes = {"CHT","TWM","FET","TWS"};
	public static String[] names = {"中華電信","台灣大哥大","遠傳電信","台灣之星"};

	public static int indexOfName(String name) {
		for (int i = 0; i < carrierCodes.length; i++) {
			if (names[i].equals(name)) {
				return i;
			}
		}

		// A name with no match, including null, returns 0, the same index as the first entry.
		return 0;
	}

  public static int indexOfCode(String code) {
    for (int i = 0; i < carrierCodes.length; i++) {
      if (carrierCodes[i].equals(code)) {
        return i;
      }
    }

    return 0;
  }
}
