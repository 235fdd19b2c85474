/*
 * Inserts dashes to group a string as 2, 2, 4, 2 and the rest: 0123456789AB becomes
 * 01-23-4567-89-AB.
 */
package app.payment;

public final class DashFormatter {
    public static String formatWithDashes(String value) {
        StringBuffer buffer = new StringBuffer(value);
        buffer.insert(2, "-");
        buffer.insert(5, "-");
        buffer.insert(10, "-");
        buffer.insert(13, "-");
        return buffer.toString();
    }
}
