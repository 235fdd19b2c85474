/*
 * Holds, in static state shared by the whole process, at most one pending item: either a URL or an
 * HTML string. Each setter marks its own kind as set and clears the other, and init clears both
 * back to empty.
 */
package app.payment;

public final class PendingContent {
    private static boolean urlSet = false;
    private static boolean htmlSet = false;
    private static String url = "";
    private static String html = "";

    public static boolean isUrlSet() {
        return urlSet;
    }

    public static boolean isHtmlSet() {
        return htmlSet;
    }

    public static String getUrl() {
        return url;
    }

    public static String getHtml() {
        return html;
    }

    public static void init() {
        urlSet = false;
        htmlSet = false;
        url = "";
        html = "";
    }

    public static void setUrl(String newUrl) {
        urlSet = true;
        url = newUrl;
        htmlSet = false;
        html = "";
    }

    public static void setHtml(String newHtml) {
        htmlSet = true;
        html = newHtml;
        urlSet = false;
        url = "";
    }
}
