/*
 * Holds one public static string key, declared without final.
 */
package app.payment;

public final class Constants2 {
    public static String youtubeMatchKey = "com_pi_android_match_youtube";
}
