/*
 * Keeps strings in one static map shared by the whole process; get returns an empty string for
 * absent keys.
 */
package app.payment;

import java.util.HashMap;

public final class StringCache {
    private static HashMap<String, String> map = new HashMap();

    public static void put(String key, String value) {
        map.put(key, value);
    }

    public static String get(String key) {
        return map.containsKey(key) ? map.get(key) : "";
    }

    public static void clear() {
        map.clear();
    }
}
