/*
 * Converts between Date and the fixed pattern yyyy-MM-dd HH:mm:ss, and substitutes 2001-01-01
 * 00:00:00 when the input is missing.
 */
package app.payment;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtil {

    private static Gson gson = new Gson();

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static Date parseDate(String dateString) {
        Date date = null;
        try {
            // Null or empty input yields the fallback date; an unparseable string logs the error
            // and returns null.
            if (TextUtils.isEmpty(dateString)) {
                dateString = "2001-01-01 " + "00:00:00";
                return dateFormat.parse(dateString);
            }
            date = dateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static String formatDate(Date date) {
        // A null date is formatted as the fallback date.
        if (date == null) {
            date = parseDate("2001-01-01 " + "00:00:00");
        }
        return dateFormat.format(date);
    }
}
