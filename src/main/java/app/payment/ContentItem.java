/*
 * Plain mutable holder for one displayable item; items start disabled.
 */
package app.payment;

public final class ContentItem {
    public String imageUrl;
    public boolean enabled = false;
    public String title;
    public String description;
    public String type;
    public String path;
}
