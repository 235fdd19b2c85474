/*
 * Holds one entry's identifier, status, url, thumbnail url, caption, primary flag and Dimensions,
 * all set only by the constructor; identifier and size are private, the rest public final.
 */
package app.payment;

public final class RequestInfo {
    private Dimensions size;
    public final String status;
    public final String thumbnailUrl;
    public final String url;
    public final String caption;
    public final boolean primary;
    private String identifier;


    public RequestInfo(String identifier, String status, String url, String thumbnailUrl, String caption, boolean primary, Dimensions dimensions) {
        this.identifier = identifier;
        this.status = status;
        this.url = url;
        this.thumbnailUrl = thumbnailUrl;
        this.caption = caption;
        this.primary = primary;
        size = dimensions;
    }
}
